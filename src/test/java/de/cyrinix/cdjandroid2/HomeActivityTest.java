package de.cyrinix.cdjandroid2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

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
    public void drawerShowsEachScreenAndBackReturnsHome() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Class<?>[] screens = {HomeFragment.class, ProfileFragment.class, FavoritesFragment.class,
                SettingsFragment.class, AboutFragment.class};
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[i].isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        }
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }
}
