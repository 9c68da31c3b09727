// Stand-in for the offerwall SDK's SplashRewardDialog: shows the reward waiting in the offerwall.
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class SplashRewardDialog extends Dialog {
    public SplashRewardDialog(Context context, long reward, String unit, int theme) {
        super(context, theme);
        TextView text = new TextView(context);
        text.setText(reward + " " + unit);
        setContentView(text);
    }
}
