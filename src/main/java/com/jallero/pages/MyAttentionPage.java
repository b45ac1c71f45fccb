/*
 * Requests the attention page and maps each response section into resources. The banner and
 * categoryName arrays become lists of maps with imgSrc, showText, targetURL and an optional
 * targetType. The mallImg and clubImg objects each become one-item lists with isDefault and
 * imgSrc, and welcomeImage is kept as a plain string for getWelcomeImg. Sections are checked one
 * by one, but a JSONException in any of them skips all later ones while earlier ones stay stored.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.ServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 * 
 */
public class MyAttentionPage extends Page implements Page.BindResource<String> {

	/**
	 * Null until a response containing welcomeImage has been bound.
	 */
	private String welcomeImage;

	public MyAttentionPage() {
		super();
	}

	public MyAttentionPage(Context context) {
		setPageID(Page.MYATTENTION_PAGE);
		ServiceRequest request = new ServiceRequest();
		request.setScope("myAttention");
		request.setNewWay(true);
		System.out.println("=========我的关注请求参数===========" + request.getParam());
		this.setRequestInstance(request);
	}

	@Override
	public void bindPageResource(String Json) {
		try {
			System.out.println("=========我的关注===========" + Json);
			JSONObject jo = new JSONObject(Json).getJSONObject(RESOURCE_KEY);
			if (jo.has("banner")) {
				// 轮播图
				List<Resource> topBanner_list = new ArrayList<Resource>();
				JSONArray topBanner = jo.getJSONArray("banner");
				// Each entry needs imgSrc, showText and targetURL; one missing throws before the
				// put below, so banner is not stored and every later section is skipped.
				for (int i = 0; i < topBanner.length(); i++) {
					JSONObject o = topBanner.getJSONObject(i);
					// This local shadows the resource field, which is why the list is stored
					// through this.resource.
					Resource resource = new Resource();
					T t_banner = new T();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("imgSrc", o.getString("imgSrc"));
					map.put("showText", o.getString("showText"));
					map.put("targetURL", o.getString("targetURL"));
					if (o.has("targetType")) {
						// Without targetType the key is absent from the map, so readers must
						// handle it being missing.
						map.put("targetType", o.getInt("targetType"));
					}
					t_banner.setM(map);
					resource.setProperty(t_banner);
					topBanner_list.add(resource);
				}
				this.resource.put("banner", topBanner_list);
			}

			if (jo.has("categoryName")) {
				// 商品类目
				List<Resource> category_list = new ArrayList<Resource>();
				JSONArray category = jo.getJSONArray("categoryName");
				for (int i = 0; i < category.length(); i++) {
					JSONObject o = category.getJSONObject(i);
					Resource resource = new Resource();
					T t_category = new T();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("imgSrc", o.getString("imgSrc"));
					map.put("showText", o.getString("showText"));
					map.put("targetURL", o.getString("targetURL"));
					if (o.has("targetType")) {
						map.put("targetType", o.getInt("targetType"));
					}
					t_category.setM(map);
					resource.setProperty(t_category);
					category_list.add(resource);
				}
				this.resource.put("categoryName", category_list);
			}

			if (jo.has("welcomeImage")) {
				this.welcomeImage = jo.getString("welcomeImage");
			}

			if (jo.has("mallImg")) {
				// 主站图片
				JSONObject mallImgJson = jo.getJSONObject("mallImg");
				List<Resource> mallImg_list = new ArrayList<Resource>();
				Resource resource = new Resource();
				T t_mallImg = new T();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("isDefault", mallImgJson.getString("isDefault"));
				map.put("imgSrc", mallImgJson.getString("imgSrc"));
				t_mallImg.setM(map);
				resource.setProperty(t_mallImg);
				mallImg_list.add(resource);
				this.resource.put("mallImg", mallImg_list);
			}
			if (jo.has("clubImg")) {
				// 俱乐部图片
				JSONObject mallImgJson = jo.getJSONObject("clubImg");
				List<Resource> mallImg_list = new ArrayList<Resource>();
				Resource resource = new Resource();
				T t_mallImg = new T();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("isDefault", mallImgJson.getString("isDefault"));
				map.put("imgSrc", mallImgJson.getString("imgSrc"));
				t_mallImg.setM(map);
				resource.setProperty(t_mallImg);
				mallImg_list.add(resource);
				this.resource.put("clubImg", mallImg_list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getWelcomeImg() {
		return welcomeImage;
	}
}
