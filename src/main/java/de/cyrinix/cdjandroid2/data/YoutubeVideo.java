/*
 * Holds one search result's id, title and channel, which are fixed at construction. Its thumbnail
 * stays null until downloadThumbnail fetches it over the network; after that, getThumbnail returns
 * whatever that download produced.
 */
package de.cyrinix.cdjandroid2.data;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * A video found by the Youtube search, with its thumbnail once downloaded.
 */
public class YoutubeVideo {
    private final String Id;
    private final String Title;
    private final String Channel;
    private final String ThumbnailAddress;
    private Drawable Thumbnail;

    public YoutubeVideo(String id, String title, String channel, String thumbnailAddress) {
        Id = id;
        Title = title;
        Channel = channel;
        ThumbnailAddress = thumbnailAddress;
    }

    // Loads the thumbnail address into getThumbnail(); false if that failed
    public boolean downloadThumbnail() {
        // try-with-resources closes the stream whether decoding succeeds or not. A bad address, a
        // failed connection or an image that cannot be decoded is only logged, and the thumbnail
        // keeps the value it had.
        try (InputStream input = new URL(ThumbnailAddress).openStream()) {
            Thumbnail = Drawable.createFromStream(input, ThumbnailAddress);
        } catch (Exception e) {
            Log.e("CDJ", e.toString());
        }
        return Thumbnail != null;
    }

    public String getId() { return Id; }
    public String getTitle() { return Title; }
    public String getChannel() { return Channel; }
    public Drawable getThumbnail() { return Thumbnail; }
}
