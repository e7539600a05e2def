package de.cyrinix.cdjandroid2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.cyrinix.cdjandroid2.helper.ServerInfo;
import de.cyrinix.cdjandroid2.home.AboutFragment;
import de.cyrinix.cdjandroid2.home.FavoritesFragment;
import de.cyrinix.cdjandroid2.home.HomeFragment;
import de.cyrinix.cdjandroid2.home.ProfileFragment;
import de.cyrinix.cdjandroid2.home.SettingsFragment;
import de.cyrinix.cdjandroid2.http.ServerStringDownload;

import java.util.Timer;
import java.util.TimerTask;

// This is the main activity of the app. It simply allows the user to choose between the various fragments.
// On first opening the app, the home fragment is shown, which allows entering QR Codes or start a connection string download.
public class HomeActivity extends AppCompatActivity {

    // Drawer Layout used as a "navigation bar" at the left of the window
    private DrawerLayout DrawerLayout;

    // List View used inside the drawer layout
    private ListView DrawerList;

    // Fragments that can be selected from
    private Fragment[] MainFragments;
    /**
     * These indexes are also positions in DrawerEntries and MainFragments, and the drawer's click
     * position goes straight to switchFragment, so all three must keep the same order.
     */
    final int Home = 0, Profile = 1, Favorites = 2, Settings = 3, About = 4;

    // Drawer list elements
    private String[] DrawerEntries = new String[]{"Home", "Profile", "Favorites", "Settings", "About"};

    // Variables used for handling Back button
    private Toast closeToast = null;
    /**
     * closeMode is true only during the 2-second window after the first back press on Home; a
     * second press inside that window finishes the activity.
     */
    private boolean closeMode = false;

    // Dialog for session string download
    private ProgressDialog connStringProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register generic error handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        // Show the layout: FrameLayout containing the fragments, DrawerLayout containing ListView
        setContentView(R.layout.activity_home);

        // Initialize fragments
        createFragments();

        // Initialize drawer layout
        DrawerLayout = (DrawerLayout) findViewById(R.id.activity_home);
        // The cast relies on R.id.left_drawer being a ListView in activity_home.
        DrawerList = (ListView)findViewById(R.id.left_drawer);
        DrawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_element, DrawerEntries));

        // Switch fragments if another entry was selected, then close the drawer
        DrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is 0..4 because the list shows exactly the five DrawerEntries.
                switchFragment(position);
                DrawerLayout.closeDrawers();
            }
        });

        // First start: display home fragment
        // Start from status bundle: Use last saved fragment's index
        if(savedInstanceState == null)
            switchFragment(Home);
        else
            switchFragment(savedInstanceState.getInt("CURRENT_FRAGMENT", Home));

    }

    // When another activity triggers recreating of this, we need to remember the current fragment
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stored index is read back in onCreate, with Home as the default when the key is
        // absent.
        outState.putInt("CURRENT_FRAGMENT", getCurrentFragment());
        super.onSaveInstanceState(outState);
    }

    // Initialize fragment objects
    private void createFragments() {
        // The size 5 matches the index constants. Adding a fragment needs a constant, an array
        // slot, a drawer entry and an instanceof check in getCurrentFragment.
        MainFragments = new Fragment[5];
        MainFragments[Home] = new HomeFragment();
        MainFragments[Profile] = new ProfileFragment();
        MainFragments[Favorites] = new FavoritesFragment();
        MainFragments[Settings] = new SettingsFragment();
        MainFragments[About] = new AboutFragment();
    }

    // Return the index of the currently active fragment
    private int getCurrentFragment() {
        // This matches by type rather than by array reference, because after recreation the
        // manager can hold restored instances that are not the ones in MainFragments.
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(currFragment instanceof HomeFragment) return Home;
        if(currFragment instanceof ProfileFragment) return Profile;
        if(currFragment instanceof FavoritesFragment) return Favorites;
        if(currFragment instanceof SettingsFragment) return Settings;
        if(currFragment instanceof AboutFragment) return About;
        // An empty container or an unknown fragment type counts as Home, so a back press then
        // takes the close path.
        return Home;
    }

    // Switch to another fragment
    private void switchFragment(int position) {
        // The transaction is skipped when the layout has no fragment_container. The position must
        // be 0..4, or the array access throws.
        if (findViewById(R.id.fragment_container) != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, MainFragments[position]).commit();
    }

    // This handles an "elegant" way of closing the app:
    // When the back button is pressed, a hint is shown. If the user presses it again while the hint is shown, the app gets closed.
    @Override
    public void onBackPressed() {
        // Back from any other fragment returns to Home instead of closing.
        if(getCurrentFragment() == Home) {
            if(!closeMode) {
                // Fragment is Home: use elegant close technique
                closeMode = true;
                closeToast = Toast.makeText(this, "Click 'back' again to close this app!", Toast.LENGTH_SHORT);
                closeToast.show();
                // The timer thread only posts the reset to the UI thread, so closeMode is written
                // from one thread only.
                Timer timer = new Timer("closeTimer");
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeMode = false;
                            }
                        });
                    }
                }, 2000L);
            } else {
                // closeToast is non-null here, because closeMode is only set in the same branch
                // that creates it.
                closeToast.cancel();
                finish();
            }
        } else {
            // Fragment is not Home: show home fragment instead
            switchFragment(Home);
        }
    }

    // QR Code reading: Start ZXing Activity
    public void startQRScanIntent() {
        try {
            // This is an implicit intent handled by the ZXing app. If nothing handles it,
            // startActivityForResult throws, and the catch below offers the download.
            Intent qrScanIntent = new Intent("com.google.zxing.client.android.SCAN");

            qrScanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            // These extras are read by the scanner app: an 800 x 800 px scan area and 200 ms for
            // showing the result.
            qrScanIntent.putExtra("SCAN_WIDTH", 800);
            qrScanIntent.putExtra("SCAN_HEIGHT", 800);
            qrScanIntent.putExtra("RESULT_DISPLAY_DURATION_MS", 200L);
            qrScanIntent.putExtra("PROMPT_MESSAGE", "Scan a CDJ QR Code");
            // Request code 0 is the one matched in onActivityResult.
            startActivityForResult(qrScanIntent, 0);
        } catch (Exception e) {
            // ZXing not installed: show download dialog instead
            startZXingDownloadDialog();
        }
    }

    // Show a dialog that asks the user whether to download ZXing or not
    public void startZXingDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ZXing not found").setMessage("The ZXing app is not installed, but required for QR Code reading. Do you want to download it?");
        builder.setNegativeButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startZXingDownloadIntent();
            }
        });
        builder.setPositiveButton("Cancel", null);
        // The dialog can only be closed through one of its two buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Start an intent that goes to the ZXing page in the Google Play Store
    public void startZXingDownloadIntent() {
        Uri zxingUri = Uri.parse("market://details?id=com.google.zxing.client.android");
        Intent zxingIntent = new Intent(Intent.ACTION_VIEW, zxingUri);
        startActivity(zxingIntent);
    }

    // Start SessionActivity with the given connection string
    public void startSessionActivity(String sessionString) {
        // An invalid string is echoed in the toast, and no session is opened.
        if(!ServerInfo.isValid(sessionString)) {
            Toast.makeText(this, "Invalid session string: " + sessionString, Toast.LENGTH_LONG).show();
        } else {
            // Open a session for the server
            Intent connActivityIntent = new Intent(this, SessionActivity.class);
            connActivityIntent.setAction("de.cyrinix.cdjandroid.OPEN_SESSION");
            connActivityIntent.putExtra("SERVER_STRING", sessionString);
            startActivity(connActivityIntent);
        }
    }

    // This handles intent results:
    // QR Code Reading: The result is the connection string (request code 0)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan can return no data. Any result other than RESULT_OK is ignored below.
        if (data == null) return;
        switch (requestCode) {
            case 0:
                if(resultCode == RESULT_OK){
                    String result = data.getStringExtra("SCAN_RESULT");
                    startSessionActivity(result);
                }
                break;
            default:
                break;
        }
    }

    // Session String download: Ask the user for the connection URL and download the session string in a background thread
    // If the download was successful, call startSessionActivity
    public void startSessionStringDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter connection URL");

        final EditText txtConnString = new EditText(this);
        txtConnString.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setCancelable(false);
        builder.setView(txtConnString);

        builder.setNegativeButton("Connect", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed exactly as typed and may be empty.
                startSessionStringDownload(txtConnString.getText().toString());
            }
        });
        builder.setPositiveButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startSessionStringDownload(final String entered) {
        // The non-cancelable dialog stays up until stopSessionStringDownload runs on the UI
        // thread. This also prevents a second download from starting meanwhile.
        connStringProgress = new ProgressDialog(this);
        connStringProgress.setCancelable(false);
        connStringProgress.setTitle("Please wait");
        connStringProgress.setMessage("Loading connection string ...");
        connStringProgress.show();

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs off the UI thread. Its result is handed back through
                // runOnUiThread, because the dialog and the toast must be touched on the UI
                // thread.
                final String sessionString = ServerStringDownload.Download(entered);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopSessionStringDownload(sessionString);
                    }
                });
            }
        });
        downloadThread.start();
    }

    private void stopSessionStringDownload(String sessionString) {
        connStringProgress.dismiss();
        // A null result is treated as a failed download.
        if(sessionString != null) {
            startSessionActivity(sessionString);
        } else {
            Toast.makeText(this, "Could not download session string!", Toast.LENGTH_SHORT).show();
        }
    }

}
