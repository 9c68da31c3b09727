// Stand-in for the offerwall SDK's CampaignCallback: told when a campaign's page has been viewed.
package com.igaworks.adpopcorn;

public class CampaignCallback {
    public void onComplete() {
    }
}
