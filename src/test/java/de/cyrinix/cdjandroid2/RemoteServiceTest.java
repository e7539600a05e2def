/*
 * Robolectric tests of the remote-control service. Commands from the notification buttons and from
 * watch messages must reach the test server as Remote:<command>:<name>:<device id>. A failed send
 * must show the error without closing the session. The service is driven by hand through
 * startCommand with the intents the app recorded.
 */
package de.cyrinix.cdjandroid2;

import static de.cyrinix.cdjandroid2.Fixture.click;
import static de.cyrinix.cdjandroid2.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import cdj.CdjServer;
import com.getpebble.android.kit.util.PebbleDictionary;
import de.cyrinix.cdjandroid2.helper.StoredProfile;
import pebble.PebbleApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    /**
     * Put into every simulated watch message as its uuid extra.
     */
    private static final UUID WATCH_APP = UUID.fromString("f08ab653-5d4c-4b7e-a34c-c9cef5eeb517");
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private CdjServer server;
    private ActivityController<SessionActivity> session;
    private ServiceController<RemoteService> remote;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
    }

    /** Opens a session, turns the remote on and runs the service as the app started it. */
    private void startRemote() throws Exception {
        server = Fixture.server("HTTP");
        server.handle("Local:1:Ann:a");
        server.handle("Local:2:Ann:a");
        session = Fixture.session(server);
        click(session.get(), R.id.tglEnableRemote);
        // The service is built from the intent that the remote toggle started, with start id 1.
        // Later commands reuse this controller with new intents.
        remote = Robolectric.buildService(RemoteService.class, app.getNextStartedService()).create().startCommand(0, 1);
    }

    /** Sends what the app would have sent, and waits until the server took it. */
    private void expect(String command, Runnable send) throws Exception {
        // Clearing the server's last message first lets waitFor detect only the reply to this
        // trigger. The profile name stays at its default, so the message reads e.g.
        // Remote:skip:unknown followed by the stored device id.
        server.LastMessage = null;
        send.run();
        waitFor(() -> server.LastMessage != null);
        assertEquals("Remote:" + command + ":unknown:" + StoredProfile.GetCdjId(context), server.LastMessage);
    }

    @Test
    public void notificationButtonsReachTheServer() throws Exception {
        startRemote();
        // Notification 101 is inflated from its RemoteViews into a real parent so its buttons can
        // be clicked.
        Notification notification = shadowOf(notifications).getNotification(101);
        final FrameLayout parent = new FrameLayout(context);
        parent.addView(notification.contentView.apply(context, parent));
        int[] buttons = {R.id.btnRemotePlay, R.id.btnRemoteSkip, R.id.btnRemoteStop, R.id.btnRemoteMute};
        // Buttons and commands pair up by index, so the play button must send pause.
        String[] commands = {"pause", "skip", "stop", "mute"};
        for (int i = 0; i < buttons.length; i++) {
            final int button = buttons[i];
            expect(commands[i], () -> {
                parent.findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // A button click only records a service intent; delivering that intent with a new
                // start id is what makes the service send.
                remote.withIntent(app.getNextStartedService()).startCommand(0, 2);
            });
        }
        // Pause and mute must have set the server's flags, and the titles list must end as a
        // single null.
        assertTrue(server.Paused && server.Muted);
        assertEquals(Arrays.asList((String) null), server.titles());
        // Turning the remote off must stop the service. Destroying the service removes the
        // notification, and destroying the session stops the service again.
        click(session.get(), R.id.tglEnableRemote);
        assertEquals(RemoteService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        remote.destroy();
        assertNull(shadowOf(notifications).getNotification(101));
        session.destroy();
        assertEquals(RemoteService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Builds a receive broadcast carrying one 8-bit entry under the given key, plus the app UUID
     * and a transaction id.
     */
    private Intent watchSays(int key, int value) {
        PebbleDictionary data = new PebbleDictionary();
        data.addInt8(key, (byte) value);
        return new Intent("com.getpebble.action.app.RECEIVE").putExtra("uuid", WATCH_APP)
                .putExtra("transaction_id", 7).putExtra("msg_data", data.toJsonString());
    }

    /**
     * Counts send broadcasts whose data contains the server name.
     */
    private int namesSent() {
        int sent = 0;
        for (Intent broadcast : app.getBroadcastIntents()) {
            if ("com.getpebble.action.app.SEND".equals(broadcast.getAction())
                    && broadcast.getStringExtra("msg_data").contains(server.serverString().split(";")[0])) sent++;
        }
        return sent;
    }

    @Test
    public void pebbleGetsTheNameAndSendsCommands() throws Exception {
        Robolectric.setupContentProvider(PebbleApp.class, "com.getpebble.android.provider.basalt");
        startRemote();
        // Starting the remote must send the name exactly once.
        assertEquals(1, namesSent());
        String[] commands = {"stop", "pause", "skip"};
        for (int i = 0; i < commands.length; i++) {
            // Key 2 carries commands: values 1, 2 and 3 must map to stop, pause and skip.
            final Intent message = watchSays(2, i + 1);
            expect(commands[i], () -> context.sendBroadcast(message));
        }
        // Key 1 with value 1 must make the service send the name again, so the count reaches 2.
        context.sendBroadcast(watchSays(1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, namesSent());
        server.LastMessage = null;
        // Unknown value 9 must send nothing. The short sleep gives a wrongly started send time to
        // arrive before the test asserts that none did.
        context.sendBroadcast(watchSays(2, 9));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertNull(server.LastMessage);
    }

    @Test
    public void commandWithServerDownShowsTheError() throws Exception {
        startRemote();
        server.stop();
        server = null;
        // With the server stopped, a direct SEND_COMMAND intent must end in a toast containing
        // refused, while the session stays open.
        remote.withIntent(new Intent(context, RemoteService.class).setAction("de.cyrinix.cdjandroid.SEND_COMMAND")
                .putExtra("COMMAND", "skip")).startCommand(0, 2);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        assertFalse(session.get().isFinishing());
    }
}
