// Stand-in for the offerwall SDK's Campaign: one campaign of the page, as CampaignParser reads it.
package com.igaworks.adpopcorn;

import java.util.List;

public class Campaign {
    String auth;
    String serverAuth;
    String campaignKey;
    String packageName;
    String executePackageName;
    String landingUrl;
    String redirectUrl;
    String placementId;
    String contentsId;
    String customParam;
    String rcpcParam;
    String scriptId;
    int participationType;
    int integrationType;
    long point;
    int minViewSec;
    int scrollThreshold;
    boolean externalBrowser;
    boolean completed;
    List<String> trackingUrls;

    public String getAuth() { return auth; }
    public String getServerAuth() { return serverAuth; }
    public void setServerAuth(String serverAuth) { this.serverAuth = serverAuth; }
    public String getCampaignKey() { return campaignKey; }
    public String getPackageName() { return packageName; }
    public String getExecutePackageName() { return executePackageName; }
    public String getLandingUrl() { return landingUrl; }
    public String getRedirectUrl() { return redirectUrl; }
    public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
    public String getPlacementId() { return placementId; }
    public String getContentsId() { return contentsId; }
    public String getCustomParam() { return customParam; }
    public String getRcpcParam() { return rcpcParam; }
    public void setScriptId(String scriptId) { this.scriptId = scriptId; }
    public int getParticipationType() { return participationType; }
    public int getIntegrationType() { return integrationType; }
    public long getPoint() { return point; }
    public int getMinViewSec() { return minViewSec; }
    public void setMinViewSec(int minViewSec) { this.minViewSec = minViewSec; }
    public int getScrollThreshold() { return scrollThreshold; }
    public void setScrollThreshold(int scrollThreshold) { this.scrollThreshold = scrollThreshold; }
    public boolean isExternalBrowser() { return externalBrowser; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public List<String> getTrackingUrls() { return trackingUrls; }
}
