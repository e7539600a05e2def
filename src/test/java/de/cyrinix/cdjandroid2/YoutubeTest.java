/*
 * Tests the session's YouTube page. It searches a local YoutubeApi whose root URL is passed in the
 * youtube.rootUrl system property and queues a tapped video. It takes the video id from a shared
 * link and refuses other shared text. It starts the YouTube app when a launcher for it is
 * registered and toasts when it is not. The @After method stops the server and api if a test set
 * them.
 */
package de.cyrinix.cdjandroid2;

import static de.cyrinix.cdjandroid2.Fixture.click;
import static de.cyrinix.cdjandroid2.Fixture.count;
import static de.cyrinix.cdjandroid2.Fixture.show;
import static de.cyrinix.cdjandroid2.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cdj.CdjServer;
import youtube.YoutubeApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    private CdjServer server;
    /**
     * Only the search test starts an api; it stays null in the others, which stopServers allows.
     */
    private YoutubeApi api;

    @After
    public void stopServers() throws Exception {
        if (server != null) server.stop();
        if (api != null) api.stop();
    }

    /**
     * Looks the id up inside the given view, so the same method reads adapter rows and the
     * activity's content view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void search(final Activity session, String query) throws Exception {
        ((EditText) session.findViewById(R.id.txtYoutubeSearch)).setText(query);
        click(session, R.id.btnYoutubeSearch);
        waitFor(() -> count(session, R.id.listYoutubeItems) >= 0);
    }

    @Test
    public void searchListsVideosAndTappedOneIsQueued() throws Exception {
        api = new YoutubeApi();
        // Set before the session is built, so the session's searches go to this api.
        System.setProperty("youtube.rootUrl", api.rootUrl());
        server = Fixture.server("HTTP");
        final Activity session = Fixture.session(server).get();
        show(session, 4);
        search(session, "neon");
        ListView list = session.findViewById(R.id.listYoutubeItems);
        // "neon" gives two videos; for row 1 the title and channel are checked, and the thumbnail
        // only for being present.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Slow Tide (Acoustic)", text(row, R.id.lblVideoTitle));
        assertEquals("Neon Avenue", text(row, R.id.lblVideoChannel));
        assertNotNull(((ImageView) row.findViewById(R.id.imgThumbnail)).getDrawable());
        list.performItemClick(null, 1, 1);
        // Tapping the row puts its video id into the id field.
        assertEquals("tT7SlowTide", text(session.findViewById(android.R.id.content), R.id.txtCurrentYoutubeId));
        click(session, R.id.btnSend);
        // An empty id field marks the send as done.
        waitFor(() -> text(session.findViewById(android.R.id.content), R.id.txtCurrentYoutubeId).isEmpty());
        assertEquals(Arrays.asList("tT7SlowTide"), server.titles());
        // The same ListView is reused: a search with no hits empties its adapter and shows
        // txtNoVideosFound.
        search(session, "polka");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, session.findViewById(R.id.txtNoVideosFound).getVisibility());
    }

    @Test
    public void sharedLinkFillsTheIdAndOtherTextIsRefused() throws Exception {
        server = Fixture.server("HTTP");
        ActivityController<SessionActivity> controller = Fixture.session(server);
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Listen: https://www.youtube.com/watch?v=kX2NightDrv&t=3");
        // Delivers the share to the running activity through newIntent, between a pause and a
        // resume.
        controller.pause().newIntent(share).resume();
        // Runs pending main-looper work so the id is in the field before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the value of the v parameter is kept; "Listen: " and "&t=3" are dropped.
        assertEquals("kX2NightDrv", text(controller.get().findViewById(android.R.id.content), R.id.txtCurrentYoutubeId));
        controller.pause().newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "no link here")).resume();
        assertEquals("Could not find youtube link", ShadowToast.getTextOfLatestToast());
        // A share with no link only shows the toast and leaves the earlier id in place.
        assertEquals("kX2NightDrv", text(controller.get().findViewById(android.R.id.content), R.id.txtCurrentYoutubeId));
    }

    @Test
    public void startYoutubeOpensTheAppOrSaysItIsMissing() throws Exception {
        server = Fixture.server("HTTP");
        Activity session = Fixture.session(server).get();
        show(session, 4);
        click(session, R.id.btnStartYoutube);
        // With nothing registered for the YouTube package, the button only toasts and starts no
        // activity.
        assertEquals("Youtube app not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(session).getNextStartedActivity());
        // Registers a launcher activity in the YouTube app's package, which the second click must
        // start with FLAG_ACTIVITY_NEW_TASK.
        ComponentName youtubeApp = new ComponentName("com.google.android.youtube", "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(session.getPackageManager()).addActivityIfNotPresent(youtubeApp);
        shadowOf(session.getPackageManager()).addIntentFilterForActivity(youtubeApp, launcher);
        click(session, R.id.btnStartYoutube);
        Intent started = shadowOf(session).getNextStartedActivity();
        assertEquals(youtubeApp, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
