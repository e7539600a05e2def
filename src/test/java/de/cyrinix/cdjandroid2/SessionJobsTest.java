/*
 * Drives SessionActivity end to end against a CdjServer that each test starts through
 * Fixture.server. It covers searching and queueing a local song, reloading the playlist by button
 * and by auto reload, and picking or browsing a file and uploading it through TransferService. It
 * also covers sending a YouTube id by the preferred method, toggling a favorite, stopping the
 * session and failing to send. Results are read back from the server's titles() and Uploads and
 * from the activity's views. The server field is the only state the tests share: the @After method
 * stops whatever it holds, so a test that stops its server itself either sets the field to null or
 * puts a new server in it.
 */
package de.cyrinix.cdjandroid2;

import static de.cyrinix.cdjandroid2.Fixture.click;
import static de.cyrinix.cdjandroid2.Fixture.count;
import static de.cyrinix.cdjandroid2.Fixture.show;
import static de.cyrinix.cdjandroid2.Fixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cdj.CdjServer;
import de.cyrinix.cdjandroid2.helper.ServerInfo;
import de.cyrinix.cdjandroid2.helper.StoredFavorites;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * Holds the server that is still running, or null, because stopServer acts on whatever is left
     * here.
     */
    private CdjServer server;

    @After
    public void stopServer() throws Exception {
        // Null when a test already stopped its server, so that server is not stopped a second
        // time.
        if (server != null) server.stop();
    }

    /** The picker's provider: answers DISPLAY_NAME for each uri. */
    public static class Files extends ContentProvider {
        /**
         * Returning true tells Android the provider loaded; the tests only query it, so insert,
         * delete and update do nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment() + ".mp3"});
            return cursor;
        }
        public String getType(Uri uri) { return "audio/mpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void localListIsSearchedAndSongIsQueued() throws Exception {
        server = Fixture.server("HTTP");
        final Activity session = Fixture.session(server).get();
        show(session, 2);
        // Waits for the full, unfiltered list of five entries before typing, so the search below
        // filters a loaded list.
        waitFor(() -> count(session, R.id.listLocalItems) == 5);
        ((EditText) session.findViewById(R.id.txtLocalSearch)).setText("neon");
        // The wait lets the list update after the text change; "neon" leaves two rows.
        waitFor(() -> count(session, R.id.listLocalItems) == 2);
        ListView list = session.findViewById(R.id.listLocalItems);
        // Taps position 1, the second match, which fills the current-song field with "Slow Tide -
        // Neon Avenue"; only "Slow Tide" reaches the server as the title.
        list.performItemClick(null, 1, 1);
        final TextView current = session.findViewById(R.id.txtCurrentLocalSong);
        assertEquals("Slow Tide - Neon Avenue", current.getText().toString());
        click(session, R.id.btnSend);
        // The test takes the cleared field as the sign that sending has finished.
        waitFor(() -> current.getText().length() == 0);
        // titles() starts with the current entry, so this single-element list means the song
        // became current on an empty playlist.
        assertEquals(Arrays.asList("Slow Tide"), server.titles());
    }

    /**
     * Builds the adapter's view for the position directly, so any row can be read whether or not
     * the ListView has laid it out.
     */
    private static String row(Activity session, int position, int id) {
        ListView list = session.findViewById(R.id.listPlaylist);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void playlistReloadsByButtonAndByItself() throws Exception {
        server = Fixture.server("HTTP");
        // Queued through handle before the activity starts ("service:id:name:device"), so the
        // first load already shows one entry.
        server.handle("Local:1:Ann:a");
        final Activity session = Fixture.session(server).get();
        show(session, 1);
        waitFor(() -> count(session, R.id.listPlaylist) == 1);
        // Added after the first load; the test waits for the two rows only after the reload click.
        server.handle("Local:2:Bob:b");
        click(session, R.id.btnReloadPlaylist);
        waitFor(() -> count(session, R.id.listPlaylist) == 2);
        // Row 1 is Bob's entry: local id 2 resolves through the server's library to "Night Drive",
        // and its duration is shown as "03:07".
        assertEquals("Night Drive", row(session, 1, R.id.lblEntryTitle));
        assertEquals("03:07", row(session, 1, R.id.lblEntryDuration));
        assertEquals("Bob", row(session, 1, R.id.lblEntryUser));
        assertEquals("Local", row(session, 1, R.id.lblEntryService));
        // The first click turns auto reload on, so the YouTube message after it must reach the
        // list with no reload click; the second click at the end turns it off.
        click(session, R.id.tglAutoReloadPlaylist);
        server.handle("Youtube:abc:Cid:c");
        waitFor(() -> count(session, R.id.listPlaylist) == 3);
        click(session, R.id.tglAutoReloadPlaylist);
    }

    /** Picks a file as the picker hands it back with this request code, sends it and runs the upload. */
    private Notification transfer(ActivityController<SessionActivity> controller, int requestCode, String name,
                                  String token) throws Exception {
        // Request code 0 goes through the choose-song button and must send ACTION_PICK; 1 goes
        // through the browse button and must send ACTION_GET_CONTENT.
        SessionActivity session = controller.get();
        show(session, 3);
        click(session, requestCode == 0 ? R.id.btnChooseSong : R.id.btnBrowseFiles);
        Intent picker = shadowOf(session).getNextStartedActivityForResult().intent;
        assertEquals(requestCode == 0 ? Intent.ACTION_PICK : Intent.ACTION_GET_CONTENT, picker.getAction());
        // The browse intent resolves only because pickedAndBrowsedFilesAreUploaded registers a
        // file manager with a matching filter; refusedUploadEndsInFailure only uses code 0, so it
        // needs none.
        if (requestCode == 1) assertNotNull(session.getPackageManager().resolveActivity(picker, 0));
        Uri uri = Uri.parse("content://files/" + name);
        // The file's content is its own name, so the bytes of "song" are what the server should
        // later hold for that upload.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(name.getBytes()));
        // Returns the picked uri to the activity as the picker's OK result.
        shadowOf(session).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        controller.pause().resume();
        final TextView file = session.findViewById(R.id.txtCurrentTransferFile);
        assertEquals(name + ".mp3", file.getText().toString());
        click(session, R.id.btnSend);
        waitFor(() -> file.getText().length() == 0);
        // Sending only starts a service; the test takes that intent and runs TransferService
        // itself.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Overrides the token the app put in the intent, so the server finds no announced Transfer
        // for it and refuses the upload.
        if (token != null) upload.putExtra("TOKEN", token);
        NotificationManager notifications = (NotificationManager) session.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications from an earlier call in the same test, so that index 0 below
        // belongs to this upload.
        notifications.cancelAll();
        // Flags 0 and start id 1.
        Robolectric.buildService(TransferService.class, upload).create().startCommand(0, 1);
        // Waits until a notification exists and is no longer ongoing, which the test takes as the
        // upload having ended, whether it succeeded or failed.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && (shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void pickedAndBrowsedFilesAreUploaded() throws Exception {
        server = Fixture.server("HTTP");
        Robolectric.setupContentProvider(Files.class, "files");
        // A file manager that offers audio files to open
        ComponentName browser = new ComponentName("files.app", "files.app.Browse");
        IntentFilter opens = new IntentFilter(Intent.ACTION_GET_CONTENT);
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        opens.addCategory(Intent.CATEGORY_OPENABLE);
        opens.addDataType("audio/*");
        // Without this activity and its filter, the browse intent would not resolve, and
        // transfer's assertNotNull would fail.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, opens);
        ActivityController<SessionActivity> controller = Fixture.session(server);
        Notification picked = transfer(controller, 0, "song", null);
        assertEquals("Upload successful!", picked.extras.getString(Notification.EXTRA_TEXT));
        // The server queues an upload as "token.extension", so stripping ".mp3" from the first
        // title gives back the token the app chose.
        String token = server.titles().get(0).replace(".mp3", "");
        // Uploads is keyed by that same file name and holds the bytes the content resolver
        // supplied.
        assertArrayEquals("song".getBytes(), server.Uploads.get(token + ".mp3"));
        transfer(controller, 1, "browsed", null);
        List<String> titles = server.titles();
        // The first upload stays current and the second follows it, hence two titles and index 1
        // for the browsed file.
        assertEquals(2, titles.size());
        assertArrayEquals("browsed".getBytes(), server.Uploads.get(titles.get(1)));
    }

    @Test
    public void refusedUploadEndsInFailure() throws Exception {
        server = Fixture.server("HTTP");
        Robolectric.setupContentProvider(Files.class, "files");
        // "unknown" was never announced through a Transfer message, so the server answers the
        // upload with an error.
        Notification refused = transfer(Fixture.session(server), 0, "song", "unknown");
        assertEquals("Upload failed!", refused.extras.getString(Notification.EXTRA_TEXT));
        // Nothing was queued: the list holds only the null that stands for no current entry.
        assertEquals(Arrays.asList((String) null), server.titles());
    }

    private void sendYoutube(Activity session, String id) throws Exception {
        show(session, 4);
        ((EditText) session.findViewById(R.id.txtCurrentYoutubeId)).setText(id);
        click(session, R.id.btnSend);
        // The closing of the latest dialog is taken as the send having ended, with or without
        // success.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void preferredMethodIsUsedWhenAcceptedElseTheOther() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        show(home, 3);
        // Saves MQTT as the preferred method before any session is opened.
        click(home, R.id.rbSendMqtt);
        click(home, R.id.btnSaveSettings);
        // This server accepts only MQTT and answers HTTP sends with an error, so the id can reach
        // it only over MQTT.
        server = Fixture.server("MQTT");
        sendYoutube(Fixture.session(server).get(), "viaMqtt");
        // The server hears MQTT messages in its subscription callback, so the test waits on its
        // title list.
        waitFor(() -> server.titles().contains("viaMqtt"));
        server.stop();
        // This server accepts only HTTP, so with MQTT still preferred the id must go over HTTP;
        // its arrival shows the session fell back to it.
        server = Fixture.server("HTTP");
        sendYoutube(Fixture.session(server).get(), "viaHttp");
        assertEquals(Arrays.asList("viaHttp"), server.titles());
    }

    @Test
    public void overviewTogglesFavoriteAndStops() throws Exception {
        server = Fixture.server("HTTP");
        Activity session = Fixture.session(server).get();
        // Built from the server's session string, so IsFavorite checks for this server.
        ServerInfo info = new ServerInfo(server.serverString());
        click(session, R.id.tglAddFavorites);
        assertTrue(StoredFavorites.IsFavorite(session, info));
        // A second click removes the favorite again.
        click(session, R.id.tglAddFavorites);
        assertFalse(StoredFavorites.IsFavorite(session, info));
        click(session, R.id.btnStopSession);
        // The stop button finishes the activity.
        assertTrue(session.isFinishing());
    }

    @Test
    public void sendingToStoppedServerShowsTheError() throws Exception {
        server = Fixture.server("HTTP");
        Activity session = Fixture.session(server).get();
        server.stop();
        // Cleared so that stopServer does not stop it again.
        server = null;
        sendYoutube(session, "lost");
        // The toast carries the connection error, which for the closed loopback port contains
        // "refused"; the toast text is also the assertion's failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
    }
}
