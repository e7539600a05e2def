package de.cyrinix.cdjandroid2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cdj.CdjServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Shared by the tests: a CDJ stand-in on a broker, a session with it, and waits for the app's threads. */
public class Fixture {
    private static int brokerPort, servers;

    /** A new CDJ stand-in that accepts the given receive methods; stop it after the test. */
    public static CdjServer server(String receive) throws Exception {
        if (brokerPort == 0) brokerPort = CdjServer.startBroker();
        return new CdjServer("Party" + ++servers, receive, brokerPort);
    }

    public static Intent openSession(String serverString) {
        return new Intent("de.cyrinix.cdjandroid.OPEN_SESSION").putExtra("SERVER_STRING", serverString);
    }

    public static ActivityController<SessionActivity> session(CdjServer server) {
        return Robolectric.buildActivity(SessionActivity.class, openSession(server.serverString())).setup();
    }

    /** Picks the drawer entry at this position. */
    public static void show(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int count(Activity activity, int listId) {
        View list = activity.findViewById(listId);
        return list.getVisibility() == View.VISIBLE && ((ListView) list).getAdapter() != null
                ? ((ListView) list).getAdapter().getCount() : -1;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
