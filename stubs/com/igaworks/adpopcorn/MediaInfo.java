// Stand-in for the offerwall SDK's MediaInfo: the app key, user id (usn) and advertising id that
// the game wrote to the PreferenceStore file "adpopcorn_parameter" (keys app_key, usn, adid).
package com.igaworks.adpopcorn;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {
    static final String FILE = "adpopcorn_parameter";
    private final Context context;

    MediaInfo(Context context) {
        this.context = context;
    }

    private String get(String key) {
        return PreferenceStore.getInstance().getString(context, FILE, key, "");
    }

    public String getAppKey() {
        return get("app_key");
    }

    public String getUsn() {
        return get("usn");
    }

    public String getAdid() {
        return get("adid");
    }

    public JSONObject getParameters(Context context) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("app_key", getAppKey());
        params.put("usn", getUsn());
        params.put("adid", getAdid());
        params.put("network", ApiUtil.getNetworkType(context));
        return params;
    }
}
