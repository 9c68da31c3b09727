// Stand-in for the offerwall SDK's CampaignParser: reads the page's campaign JSON, whose keys are
// the Campaign's property names. Bad JSON throws JSONException.
package com.igaworks.adpopcorn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CampaignParser {
    public static Campaign parse(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        Campaign campaign = new Campaign();
        campaign.auth = data.optString("auth");
        campaign.campaignKey = data.optString("campaignKey");
        campaign.packageName = data.optString("packageName");
        campaign.executePackageName = data.optString("executePackageName");
        campaign.landingUrl = data.optString("landingUrl");
        campaign.placementId = data.optString("placementId");
        campaign.contentsId = data.optString("contentsId");
        campaign.customParam = data.optString("customParam");
        campaign.rcpcParam = data.optString("rcpcParam");
        campaign.participationType = data.getInt("participationType");
        campaign.integrationType = data.optInt("integrationType");
        campaign.point = data.optLong("point");
        campaign.minViewSec = data.optInt("minViewSec");
        campaign.scrollThreshold = data.optInt("scrollThreshold");
        campaign.externalBrowser = data.optBoolean("externalBrowser");
        campaign.trackingUrls = new ArrayList<>();
        JSONArray urls = data.optJSONArray("trackingUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            campaign.trackingUrls.add(urls.getString(i));
        }
        return campaign;
    }
}
