// Stand-in for the offerwall SDK's entry point: opens the offerwall screen.
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;

public class Adpopcorn {
    public static void openOfferwall(Context context) {
        Intent intent = new Intent(context, ApRewardWebOfferWallActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
