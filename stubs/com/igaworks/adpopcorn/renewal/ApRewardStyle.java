// Stand-in for the offerwall SDK's ApRewardStyle: the offerwall's look, which the game may change.
package com.igaworks.adpopcorn.renewal;

import android.graphics.Color;

public class ApRewardStyle {
    public static String offerwallTitle = "Offerwall";
    public static int mainOfferwallColor = Color.rgb(33, 150, 243);
    public static int startTabIndex = 0;
}
