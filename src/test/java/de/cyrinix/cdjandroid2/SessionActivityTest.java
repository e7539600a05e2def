/*
 * Tests how SessionActivity starts, using Robolectric. Opened with a session string from
 * Fixture.openSession, its overview shows the server name, ticks the services that string lists
 * and shows no alert dialog. Opened without one, while the remote-control default is on, it shows
 * a "No session active" dialog.
 */
package de.cyrinix.cdjandroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.helper.StoredSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    @Test
    public void openSessionShowsServerOnOverview() {
        // The sixth field, "Local,Youtube", drives the three checkboxes below: Transfer is not in
        // it, so only that box stays clear.
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class,
                Fixture.openSession("Party;127.0.0.1;8080;1883;cdj;Local,Youtube;HTTP")).setup().get();
        assertEquals("Party", ((TextView) session.findViewById(R.id.lblServerName)).getText().toString());
        assertTrue(((CheckBox) session.findViewById(R.id.chkLocalEnabled)).isChecked());
        assertFalse(((CheckBox) session.findViewById(R.id.chkTransferEnabled)).isChecked());
        assertTrue(((CheckBox) session.findViewById(R.id.chkYoutubeEnabled)).isChecked());
        // Null means that setup showed no AlertDialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noSessionShowsDialog() {
        // The remote control is on by default, yet there is no session to start it for.
        StoredSettings.SetRemoteDefault(RuntimeEnvironment.getApplication(), true);
        // Unlike the first test, no session intent is given here.
        Robolectric.setupActivity(SessionActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No session active", shadowOf(dialog).getTitle().toString());
    }
}
