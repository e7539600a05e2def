package de.cyrinix.cdjandroid2.helper;

import android.content.Context;

import java.util.UUID;

/**
 * The user's name and this device's ID, kept in the app's preferences.
 */
public class StoredProfile {
    public static String GetName(Context context) {
        return StoredSettings.prefs(context).getString("NAME", "unknown");
    }

    public static void SetName(Context context, String name) {
        StoredSettings.prefs(context).edit().putString("NAME", name).apply();
    }

    // Made once at random, then kept
    public static String GetCdjId(Context context) {
        String id = StoredSettings.prefs(context).getString("CDJ_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            StoredSettings.prefs(context).edit().putString("CDJ_ID", id).apply();
        }
        return id;
    }
}
