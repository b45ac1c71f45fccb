/*
 * Requests a product's comments, using the product id as page identifier, and parses the response
 * into a fresh resource map. pageCount is stored with pageIndex. The high, medium, low and aveSore
 * figures each become a one-item list holding the value as text in L, and comments become a list
 * of maps. A JSONException is swallowed, so sections parsed before it stay and later ones are
 * missing.
 */
package com.jallero.pages;

import com.jallero.core.ServiceRequest;
import com.jallero.trade.ProductComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计产品评论的Page
 *
 *
 */
public class ProductCommentsPage extends Page implements Page.BindResource<String> {

    public ProductCommentsPage() {
    }

    public ProductCommentsPage(ProductComment pc) {
        this.setPageID(Page.PRODUCTCOMMENTS_PAGE);
        // The product id as decimal text; for example 1024 gives "1024".
        this.setPageIdentifer(Integer.toString(pc.getProductId()));
        ServiceRequest request = new ServiceRequest();
        request.setScope("comments");
        request.putParams("param", pc.toString());
        request.setCachable(false);
        this.setRequestInstance(request);
    }

    @Override
    public void bindPageResource(String json) {
        // The whole map is replaced on every bind, so earlier responses and anything added through
        // putResource are dropped, even if this parse fails.
        this.resource = new HashMap<String, List<Resource>>();
        JSONObject jo;
        try {
            jo = new JSONObject(json).getJSONObject(RESOURCE_KEY);
            if (jo.has("pageCount")) {
                int counts = jo.getInt("pageCount");
                List<Resource> countlist = new ArrayList<Resource>();
                Resource countRes = new Resource();
                T t_countList = new T();
                // An int prints without decimals: 5 gives "5".
                t_countList.setL(counts + "");
                // pageIndex must accompany pageCount; if it is absent, the throw comes before the
                // put, so pageCount is not stored and all later sections are skipped.
                t_countList.setT(jo.getString("pageIndex"));
                countRes.setProperty(t_countList);
                countlist.add(countRes);
                this.resource.put("pageCount", countlist);
            }
            if (jo.has("high")) {
                float counts = (float) jo.getDouble("high");
                List<Resource> countlist = new ArrayList<Resource>();
                Resource countRes = new Resource();
                T t_countList = new T();
                // Concatenating a float adds a decimal part, so a value of 3 is stored as "3.0",
                // unlike the int pageCount.
                t_countList.setL(counts + "");
                countRes.setProperty(t_countList);
                countlist.add(countRes);
                this.resource.put("high", countlist);
            }
            if (jo.has("medium")) {
                float counts = (float) jo.getDouble("medium");
                List<Resource> countlist = new ArrayList<Resource>();
                Resource countRes = new Resource();
                T t_countList = new T();
                t_countList.setL(counts + "");
                countRes.setProperty(t_countList);
                countlist.add(countRes);
                this.resource.put("medium", countlist);
            }
            if (jo.has("low")) {
                float counts = (float) jo.getDouble("low");
                List<Resource> countlist = new ArrayList<Resource>();
                Resource countRes = new Resource();
                T t_countList = new T();
                t_countList.setL(counts + "");
                countRes.setProperty(t_countList);
                countlist.add(countRes);
                this.resource.put("low", countlist);
            }
            // Read and stored under the same key, aveSore.
            if (jo.has("aveSore")) {
                float counts = (float) jo.getDouble("aveSore");
                List<Resource> countlist = new ArrayList<Resource>();
                Resource countRes = new Resource();
                T t_countList = new T();
                t_countList.setL(counts + "");
                countRes.setProperty(t_countList);
                countlist.add(countRes);
                this.resource.put("aveSore", countlist);
            }

            if (jo.has("comments")) {
                JSONArray commentsInfo = jo.getJSONArray("comments");
                List<Resource> commentsList = new ArrayList<Resource>();
                Resource commentRes;
                T t_comment;
                Map<String, Object> commentMap;
                JSONObject commentJson;
                // Every comment needs all seven fields; one missing throws before the put, leaving
                // no comments entry.
                for (int i = 0, len = commentsInfo.length(); i < len; i++) {
                    commentRes = new Resource();
                    t_comment = new T();
                    commentMap = new HashMap<String, Object>();
                    commentJson = commentsInfo.getJSONObject(i);
                    // The userId field is stored under pcustId, so readers look it up by that
                    // name.
                    commentMap.put("pcustId", commentJson.getString("userId"));
                    commentMap.put("userName", commentJson.getString("userName"));
                    commentMap.put("commentInfo", commentJson.getString("commentInfo"));
                    // score is stored as a Double and rankId as an Integer; the other values are
                    // strings.
                    commentMap.put("score", commentJson.getDouble("score"));
                    commentMap.put("time", commentJson.getString("time"));
                    commentMap.put("rankId", commentJson.getInt("rankId"));
                    commentMap.put("rankName", commentJson.getString("rankName"));
                    t_comment.setM(commentMap);
                    commentRes.setProperty(t_comment);
                    commentsList.add(commentRes);
                }
                this.resource.put("comments", commentsList);
            }

        } catch (JSONException e) {
        }

    }
}
