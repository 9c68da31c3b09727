// Stand-in for the offerwall SDK's screen that hosts ApRewardWebOfferWallLayout: type 0 is the
// offerwall list, type 2 an in-app browser on "offerwallOpenURL".
package com.igaworks.adpopcorn.renewal;

import android.app.Activity;
import android.os.Bundle;

import com.igaworks.adpopcorn.renewal.layout.web.ApRewardWebOfferWallLayout;

public class ApRewardWebOfferWallActivity extends Activity {
    private ApRewardWebOfferWallLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new ApRewardWebOfferWallLayout(this);
        setContentView(layout);
        layout.setOfferwallActivity(this, this);
        layout.initOfferwallLayout(getIntent().getIntExtra("offerwallWebPageType", 0),
                getIntent().getStringExtra("offerwallOpenURL"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        layout.onResume();
    }

    @Override
    public void onBackPressed() {
        if (layout.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
