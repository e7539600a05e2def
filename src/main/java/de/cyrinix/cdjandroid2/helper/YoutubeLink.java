package de.cyrinix.cdjandroid2.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a YouTube video link (youtube.com/watch?v=ID or youtu.be/ID) in a shared text.
 */
public class YoutubeLink {
    private static final Pattern LINK =
            Pattern.compile("(?:youtube\\.com/watch\\?(?:\\S*?&)?v=|youtu\\.be/)([A-Za-z0-9_-]+)");

    public static boolean LinkContained(String text) {
        return text != null && LINK.matcher(text).find();
    }

    public static String GetYoutubeID(String text) {
        Matcher matcher = LINK.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
