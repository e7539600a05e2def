/*
 * Immutable record of one song in the server's local library. The constructor fixes id, title,
 * interpret and album, and each getter only reads its field back, with no checks on any value.
 */
package de.cyrinix.cdjandroid2.data;

/**
 * A song of the server's local library.
 */
public class LocalSong {
    private final int Id;
    private final String Title;
    private final String Interpret;
    private final String Album;

    public LocalSong(int id, String title, String interpret, String album) {
        Id = id;
        Title = title;
        Interpret = interpret;
        Album = album;
    }

    public int getId() { return Id; }
    public String getTitle() { return Title; }
    public String getInterpret() { return Interpret; }
    public String getAlbum() { return Album; }
}
