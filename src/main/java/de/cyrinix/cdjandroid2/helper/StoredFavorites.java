/*
 * Favorites are stored as one newline-joined string under the FAVORITES key. Each public method
 * loads that string into a fresh list, works on the list and, when it changes something, writes
 * the whole list back. A server counts as a favorite only when its session string matches exactly.
 */
package de.cyrinix.cdjandroid2.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The favorite servers' session strings, one per line, kept in the app's preferences.
 */
public class StoredFavorites {
    private static List<String> load(Context context) {
        String stored = StoredSettings.prefs(context).getString("FAVORITES", "");
        // An empty stored value gives an empty list, because splitting "" would give one empty
        // entry. Copying into an ArrayList makes the list changeable for add and remove.
        return stored.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(stored.split("\n")));
    }

    private static void save(Context context, List<String> favorites) {
        StoredSettings.prefs(context).edit().putString("FAVORITES", TextUtils.join("\n", favorites)).apply();
    }

    public static ServerInfo[] GetFavorites(Context context) {
        List<String> favorites = load(context);
        ServerInfo[] servers = new ServerInfo[favorites.size()];
        for (int i = 0; i < servers.length; i++) servers[i] = new ServerInfo(favorites.get(i));
        return servers;
    }

    public static boolean IsFavorite(Context context, ServerInfo server) {
        return load(context).contains(server.getServerString());
    }

    public static void AddFavorite(Context context, ServerInfo server) {
        List<String> favorites = load(context);
        // Adding a string that is already listed writes nothing, so the stored list never holds
        // duplicates.
        if (!favorites.contains(server.getServerString())) {
            favorites.add(server.getServerString());
            save(context, favorites);
        }
    }

    public static void RemoveFavorite(Context context, ServerInfo server) {
        List<String> favorites = load(context);
        // Removes only the first equal entry; a server that is not listed still causes an
        // unchanged write.
        favorites.remove(server.getServerString());
        save(context, favorites);
    }
}
