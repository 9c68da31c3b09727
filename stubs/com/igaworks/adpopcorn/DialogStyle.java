// Stand-in for the offerwall SDK's DialogStyle: the dialog theme and the loading dialog.
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class DialogStyle {
    public static int getTheme(Context context) {
        return android.R.style.Theme_DeviceDefault_Light_Dialog;
    }

    /** A dialog with a progress indicator. */
    public static class LoadingDialog extends Dialog {
        public LoadingDialog(Context context, int theme) {
            super(context, theme);
            setContentView(new ProgressBar(context));
        }
    }
}
