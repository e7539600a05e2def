/*
 * Robolectric tests that drive the home screen's jobs: connecting by QR scan or typed URL, saving
 * the profile, managing favorites and storing settings. Activities are not launched; the test
 * reads the intents the app starts from the shadow application and checks the session string each
 * one carries. Tests that need a server start a CdjServer through Fixture. The @After method stops
 * whatever server the field still holds, so a test that stops the server itself sets the field to
 * null.
 */
package de.cyrinix.cdjandroid2;

import static de.cyrinix.cdjandroid2.Fixture.click;
import static de.cyrinix.cdjandroid2.Fixture.show;
import static de.cyrinix.cdjandroid2.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cdj.CdjServer;
import de.cyrinix.cdjandroid2.home.FavoritesFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private CdjServer server;
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
    }

    /**
     * Pops the next started activity, asserts that it is the session screen and returns the
     * session string it carries.
     */
    private String openedSession() {
        Intent started = app.getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("SERVER_STRING");
    }

    @Test
    public void qrCodeOpensSessionOrIsRefused() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        // Registering a scanner activity with a matching filter, and then turning activity checks
        // on, makes the scan intent resolvable. The app then launches the scanner instead of
        // showing the not-found dialog.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.google.zxing.client.android", "Scan"));
        IntentFilter filter = new IntentFilter(scan.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.google.zxing.client.android", "Scan"), filter);
        app.checkActivities(true);
        click(home, R.id.btnQrConnect);
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        // Clears the recorded scan launch so that openedSession later sees only the session
        // launch.
        app.clearNextStartedActivities();
        assertEquals(scan.getAction(), started.getAction());
        assertEquals("QR_CODE_MODE", started.getStringExtra("SCAN_MODE"));
        assertEquals("Scan a CDJ QR Code", started.getStringExtra("PROMPT_MESSAGE"));
        String valid = "Party;127.0.0.1;8080;1883;cdj;Local;HTTP";
        // A well-formed seven-field string must open a session with exactly that string. A
        // malformed one must be refused with a toast and start nothing.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", valid));
        assertEquals(valid, openedSession());
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "nonsense"));
        assertEquals("Invalid session string: nonsense", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void withoutScannerTheDialogOffersTheStore() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // With checks on and no scanner registered, the scan intent cannot resolve. Checks are
        // turned off again so the store intent can be recorded when the dialog button is pressed.
        app.checkActivities(true);
        click(home, R.id.btnQrConnect);
        app.checkActivities(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZXing not found", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.google.zxing.client.android", store.getDataString());
    }

    /**
     * Opens the enter-URL dialog, types the address and confirms it; the confirming action is the
     * negative button.
     */
    private void enterUrl(HomeActivity home, String url) {
        click(home, R.id.btnEnterConnect);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(url);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void urlDownloadsSessionStringOrSaysItFailed() throws Exception {
        server = Fixture.server("HTTP");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        enterUrl(home, server.httpAddress());
        // The download finishes asynchronously, so the test polls until a started activity
        // appears.
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(server.serverString(), openedSession());
        String address = server.httpAddress();
        // After the server stops, the same address must fail with a toast and no launch. Nulling
        // the field keeps @After from stopping the server twice.
        server.stop();
        server = null;
        enterUrl(home, address);
        waitFor(() -> "Could not download session string!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.getNextStartedActivity());
    }

    /**
     * Shows drawer position 1, the profile screen, and returns its name field.
     */
    private static EditText profileName(HomeActivity home) {
        show(home, 1);
        return home.findViewById(R.id.txtProfileName);
    }

    @Test
    public void profileNameAndDeviceIdAreWhatASessionSends() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Saving an empty name must read back as unknown in a fresh activity.
        profileName(home).setText("");
        click(home, R.id.btnSaveProfile);
        assertEquals("unknown", profileName(Robolectric.setupActivity(HomeActivity.class)).getText().toString());
        profileName(home).setText("Alice");
        click(home, R.id.btnSaveProfile);
        click(home, R.id.btnShowDeviceId);
        // The device id is taken from the dialog so it can be compared with what the server
        // receives.
        String deviceId = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals("Alice", profileName(Robolectric.setupActivity(HomeActivity.class)).getText().toString());
        server = Fixture.server("HTTP");
        Activity session = Fixture.session(server).get();
        // Session drawer position 4 holds the YouTube id field. Sending must produce
        // Youtube:<id>:<name>:<device id>, e.g. Youtube:vid:Alice followed by the id from the
        // dialog.
        show(session, 4);
        ((EditText) session.findViewById(R.id.txtCurrentYoutubeId)).setText("vid");
        click(session, R.id.btnSend);
        waitFor(() -> server.LastMessage != null);
        assertEquals("Youtube:vid:Alice:" + deviceId, server.LastMessage);
    }

    /**
     * Builds a context menu item whose menu info points at the given list position, as a long
     * press on that row would.
     */
    private static RoboMenuItem menuItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void favoriteIsListedOpenedDetailedAndDeleted() throws Exception {
        server = Fixture.server("HTTP");
        // Toggling the favorite button in a session stores the server; a new home activity's
        // favorites screen must then list it.
        click(Fixture.session(server).get(), R.id.tglAddFavorites);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        show(home, 2);
        FavoritesFragment favorites = (FavoritesFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = favorites.getListView();
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.lblFavServername);
        // The row shows the server name, which is the first ';' field of the session string.
        assertEquals(server.serverString().split(";")[0], row.getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals(server.serverString(), openedSession());
        favorites.onContextItemSelected(menuItem(R.id.menu_fav_details, 0));
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // The details dialog must show the host:port address and a ticked transfer box for this
        // server.
        assertEquals(server.httpAddress(), ((TextView) details.findViewById(R.id.lblFavIpAdress)).getText().toString());
        assertTrue(((CheckBox) details.findViewById(R.id.chkTransferEnabled)).isChecked());
        favorites.onContextItemSelected(menuItem(R.id.menu_fav_delete, 0));
        assertEquals(0, favorites.getListView().getAdapter().getCount());
    }

    @Test
    public void settingsTurnRemoteAndAutoReloadOnBySessionStart() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        show(home, 3);
        // Both boxes start unticked by default, so each click ticks one, and saving stores both. A
        // session opened afterwards must start with remote and autoreload on.
        click(home, R.id.chkRemoteDefault);
        click(home, R.id.chkAutoreloadDefault);
        click(home, R.id.btnSaveSettings);
        server = Fixture.server("HTTP");
        Activity session = Fixture.session(server).get();
        assertTrue(((ToggleButton) session.findViewById(R.id.tglEnableRemote)).isChecked());
        // Session drawer position 1 holds the autoreload toggle.
        show(session, 1);
        assertTrue(((ToggleButton) session.findViewById(R.id.tglAutoReloadPlaylist)).isChecked());
        click(session, R.id.tglAutoReloadPlaylist); // stops the polling
    }
}
