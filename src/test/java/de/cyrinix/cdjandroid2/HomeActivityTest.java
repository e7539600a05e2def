/*
 * Robolectric test of the home screen's navigation. Picking each drawer position in turn must
 * place the matching fragment in the container. The about screen's library text must carry three
 * links. The first back press must return to home, and only a later one may close the activity.
 */
package de.cyrinix.cdjandroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.home.AboutFragment;
import de.cyrinix.cdjandroid2.home.FavoritesFragment;
import de.cyrinix.cdjandroid2.home.HomeFragment;
import de.cyrinix.cdjandroid2.home.ProfileFragment;
import de.cyrinix.cdjandroid2.home.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void drawerShowsEachScreenAndBackReturnsHomeThenCloses() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Class<?>[] screens = {HomeFragment.class, ProfileFragment.class, FavoritesFragment.class,
                SettingsFragment.class, AboutFragment.class};
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer position i maps to screens[i]. Idling the main looper runs the pending fragment
        // transaction before the container is checked.
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[i].isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        }
        // The about screen was shown last, so its library label is in the view tree; the first
        // link span must point to the Paho client page.
        TextView libraries = home.findViewById(R.id.lblLibraryLinks);
        URLSpan[] links = ((Spanned) libraries.getText()).getSpans(0, libraries.length(), URLSpan.class);
        assertEquals(3, links.length);
        assertEquals("https://www.eclipse.org/paho/clients/java/", links[0].getURL());
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // At home, the first back press leaves the activity running and only the second one
        // finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
