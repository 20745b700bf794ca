// Stand-in for the Tongdun risk-control SDK: init makes this device's token, onEvent hands it out.
package cn.tongdun.android.shell;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * init is synchronous here; in the real SDK onEvent may return an empty or partial token just
 * after init.
 */
public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    private static String blackBox = "";

    /** Builds the device token from the device's Android id, the app's package and the environment. */
    public static synchronized void init(Context context, String env) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + context.getPackageName() + "|" + env;
        blackBox = env + "-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    /** The device token, or "" before init. */
    public static synchronized String onEvent(Context context) {
        return blackBox;
    }
}
