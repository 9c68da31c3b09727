// Stand-in for the offerwall SDK's ColorUtil.
package com.igaworks.adpopcorn;

public class ColorUtil {
    /** The colour as RRGGBBAA hex (no '#', it goes into a URL), alpha given in percent. */
    public static String toColorString(int color, int alphaPercent) {
        return String.format("%06X%02X", color & 0xFFFFFF, Math.round(alphaPercent * 255 / 100f));
    }
}
