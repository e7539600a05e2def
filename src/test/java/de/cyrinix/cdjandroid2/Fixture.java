package de.cyrinix.cdjandroid2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

/** Shared by the tests: a session intent and a wait that lets the app's threads finish. */
public class Fixture {

    public static Intent openSession(String serverString) {
        return new Intent("de.cyrinix.cdjandroid.OPEN_SESSION").putExtra("SERVER_STRING", serverString);
    }

    // Runs the main looper until the condition holds, for at most 10 s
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
