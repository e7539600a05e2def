/*
 * Static getters and setters over one private preferences file named CDJ. Each setter writes its
 * key with apply, which returns at once while the write is saved in the background. Until
 * something is saved, the defaults apply: HTTP for the send method and false for both remote and
 * autoreload.
 */
package de.cyrinix.cdjandroid2.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in the app's preferences (which StoredProfile and StoredFavorites share).
 */
public class StoredSettings {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("CDJ", Context.MODE_PRIVATE);
    }

    // "HTTP" or "MQTT"
    public static String GetPreferredSendMethod(Context context) {
        // Returns whatever string is stored; the settings screen only ever writes HTTP or MQTT.
        return prefs(context).getString("SEND_METHOD", "HTTP");
    }

    public static void SetPreferredSendMethod(Context context, String method) {
        prefs(context).edit().putString("SEND_METHOD", method).apply();
    }

    public static boolean IsRemoteDefault(Context context) {
        return prefs(context).getBoolean("REMOTE_DEFAULT", false);
    }

    public static void SetRemoteDefault(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("REMOTE_DEFAULT", enabled).apply();
    }

    public static boolean IsAutoreloadDefault(Context context) {
        return prefs(context).getBoolean("AUTORELOAD_DEFAULT", false);
    }

    public static void SetAutoreloadDefault(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("AUTORELOAD_DEFAULT", enabled).apply();
    }
}
