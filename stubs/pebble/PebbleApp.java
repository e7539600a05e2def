package pebble;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the Pebble phone app's state provider, which PebbleKit asks whether a watch is
 * connected. It answers: a watch is connected and takes app messages. Register it under
 * "com.getpebble.android.provider.basalt" (Robolectric.setupContentProvider); the watch's own
 * messages are the com.getpebble.action.app.RECEIVE broadcast.
 */
public class PebbleApp extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // connected, app messages, data logging, firmware major, minor, point, tag
        MatrixCursor state = new MatrixCursor(new String[]{"connected", "app_msg", "datalogging",
                "major", "minor", "point", "tag"});
        state.addRow(new Object[]{1, 1, 1, 4, 0, 0, ""});
        return state;
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
