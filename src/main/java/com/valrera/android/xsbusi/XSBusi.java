package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrera.android.sdk.view.CDRedPacketView;

public class XSBusi {
    /** The application context; set by the Application at start. */
    public static Context context;

    /** Lays one CD red packet over the activity's content, at the right edge. */
    public static void addCDRedPacket(Activity activity) {
        // The view tree may be changed only on the UI thread.
        activity.runOnUiThread(() -> {
            FrameLayout content = activity.findViewById(android.R.id.content);
            // At most one CDRedPacketView is added. A call when one is already present does
            // nothing.
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i) instanceof CDRedPacketView) {
                    return;
                }
            }
            content.addView(new CDRedPacketView(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));
        });
    }
}
