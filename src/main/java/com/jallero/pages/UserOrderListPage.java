/*
 * Builds the user's order-list page. The constructor sets page ID 13 and attaches an uncached
 * "userorderlist" service request whose "param" is the order object's string form.
 * bindPageResource later turns the service's JSON reply into the inherited resource map under two
 * keys. "orders" holds one Resource per order object, each wrapping that order's fields as a map,
 * and "orderCount" holds a single Resource with the paging numbers. Fields only defines string
 * constants.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.ServiceRequest;
import com.jallero.trade.UserOrder;
import com.jallero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderListPage extends Page implements Page.BindResource<String> {

    public final static class Fields {
        public final static String ORDER_ID = "orderID";
        public final static String ORDER_SUM = "sum";
        public final static String ORDER_STATUS = "status";
        public final static String ORDER_TIME = "createTime";
        public final static String ORDER_USER = "consignee";
    }

    public UserOrderListPage() {
    }

    public UserOrderListPage(Context ctx, UserOrder userOrder) {
        this.setPageID(13);
        ServiceRequest request = new ServiceRequest();
        request.setScope("userorderlist");
        request.setCachable(false);
        request.putParams("param", userOrder.toString());
        this.setRequestInstance(request);
    }

    @Override
    public void bindPageResource(String json) {
        // A fresh map replaces the old one on each bind. If parsing fails partway, it keeps only
        // the keys already put.
        this.resource = new HashMap<String, List<Resource>>();
        try {
            List<Resource> orderList = new ArrayList<Resource>();
            JSONObject obj1 = new JSONObject(json);
            JSONObject obj2 = obj1.getJSONObject("data");
            // getString returns a JSON null as the text "null", so a null "orders" field skips the
            // loop and leaves an empty list. A missing "orders" key throws and lands in the catch.
            String t = obj2.getString("orders");
            if (!t.equals("null")) {
                JSONArray orders = obj2.getJSONArray("orders");
                int orderLen = orders.length();
                for (int i = 0; i < orderLen; i++) {
                    Resource orderRes = new Resource();
                    T t_order = new T();
                    Map<String, Object> orderMap = JsonUtil
                            .JSONObjectToMap(orders.getJSONObject(i));
                    t_order.setM(orderMap);
                    orderRes.setProperty(t_order);
                    orderList.add(orderRes);
                }
            }
            // The key is stored even when the list is empty, so readers find "orders" whenever
            // "data" parsed this far.
            resource.put("orders", orderList);

            List<Resource> orderCountList = new ArrayList<Resource>();
            T t_ordercount = new T();
            Map<String, Object> orderCounts = new HashMap<String, Object>();
            // getInt throws if any paging key is absent or not numeric; "orders" is then present
            // but "orderCount" is not.
            orderCounts.put("pageIndex", obj2.getInt("pageIndex"));
            orderCounts.put("pageCount", obj2.getInt("pageCount"));
            orderCounts.put("records", obj2.getInt("records"));
            t_ordercount.setM(orderCounts);
            Resource orderCountRes = new Resource();
            orderCountRes.setProperty(t_ordercount);
            orderCountList.add(orderCountRes);
            resource.put("orderCount", orderCountList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
