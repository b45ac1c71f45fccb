/*
 * Fetches the welcome screen's image address. The constructor attaches an uncached "welcomePage"
 * request built the new way. bindPageResource copies data.welcomeImage from the reply into a
 * field, and getWelcomeUrl returns it.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePage extends Page implements Page.BindResource<String> {
    private String  welcomeUrl;
    public WelcomePage(){}
    public WelcomePage(Context ctx) {
        this.setPageID(36);
        this.setPageIdentifer("HomePage");
        // backend data request begins
        ServiceRequest request = new ServiceRequest();
        request.setScope("welcomePage");
        request.setNewWay(true);
        request.setCachable(false);
        // backend data request end
        this.setRequestInstance(request);
    }

    @Override
    public void bindPageResource(String Json) {
        try {
            JSONObject obj1 = new JSONObject(Json);
            JSONObject data = obj1.getJSONObject("data");
            // Without the key the field keeps its earlier value, which is null if nothing was ever
            // bound.
            if(data.has("welcomeImage")){
                welcomeUrl = data.getString("welcomeImage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getWelcomeUrl() {
        return welcomeUrl;
    }
}
