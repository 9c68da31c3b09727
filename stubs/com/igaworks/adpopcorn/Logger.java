// Stand-in for the offerwall SDK's Logger: writes to android.util.Log at the given level.
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

public class Logger {
    public static void log(Context context, String tag, String message, int level) {
        Log.println(level, tag, message);
    }
}
