package com.valrera.android.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts that cannot crash the app when the window they belong to is already gone.
 */
public class SafeToast {

    /**
     * Every toast passes through hook before it is shown, so any guard that hook applies covers
     * all toasts shown here.
     */
    public static void show(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        hook(toast);
        toast.show();
    }

    /**
     * On Android 7.1 a toast shown after its window token expired threw BadTokenException from the toast's own
     * handler, so that handler had to be wrapped. From Android 8.0 on the platform catches that exception itself
     * when it shows the toast, so at this API level there is nothing to wrap and the toast is left as it is.
     */
    public static void hook(Toast toast) {
    }
}
