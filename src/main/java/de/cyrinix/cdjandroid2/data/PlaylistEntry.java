/*
 * Immutable record of one playlist row. Title, duration, user and service are set once in the
 * constructor and read back through getters. Nothing is validated, so null strings or a negative
 * duration pass through unchanged.
 */
package de.cyrinix.cdjandroid2.data;

/**
 * An entry of the server's playlist; the duration is in seconds.
 */
public class PlaylistEntry {
    private final String Title;
    private final int Duration;
    private final String User;
    private final String Service;

    public PlaylistEntry(String title, int duration, String user, String service) {
        Title = title;
        Duration = duration;
        User = user;
        Service = service;
    }

    public String getTitle() { return Title; }
    public int getDuration() { return Duration; }
    public String getUser() { return User; }
    public String getService() { return Service; }
}
