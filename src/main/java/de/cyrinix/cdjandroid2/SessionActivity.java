/*
 * Hosts five session screens in one fragment container chosen from a side drawer, and holds the
 * current server session. Intents for opening a session, viewing a file or sharing text, and
 * results from file pickers, become ExternalAction objects. Those arriving after creation are
 * stored in newExtAction and applied and cleared in onResume, which runs after onNewIntent and
 * onActivityResult. sendMessage publishes a request to the session's server over HTTP or MQTT on a
 * worker thread, then reports back on the UI thread to dismiss the progress dialog and let the
 * sending fragment post-process.
 */
package de.cyrinix.cdjandroid2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.cyrinix.cdjandroid2.helper.HttpPublisher;
import de.cyrinix.cdjandroid2.helper.MqttPublisher;
import de.cyrinix.cdjandroid2.helper.ServerInfo;
import de.cyrinix.cdjandroid2.helper.StoredProfile;
import de.cyrinix.cdjandroid2.helper.StoredSettings;
import de.cyrinix.cdjandroid2.helper.YoutubeLink;
import de.cyrinix.cdjandroid2.session.LocalFragment;
import de.cyrinix.cdjandroid2.session.OverviewFragment;
import de.cyrinix.cdjandroid2.session.PlaylistFragment;
import de.cyrinix.cdjandroid2.session.TransferFragment;
import de.cyrinix.cdjandroid2.session.YoutubeFragment;
import de.cyrinix.cdjandroid2.session.action.ExternalAction;
import de.cyrinix.cdjandroid2.session.action.SessionAction;
import de.cyrinix.cdjandroid2.session.action.TransferAction;
import de.cyrinix.cdjandroid2.session.action.YoutubeAction;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SessionActivity extends AppCompatActivity {
    //Fragments
    private Fragment[] SessionFragments;

    /**
     * Indices into SessionFragments, in the same order as DrawerEntries, so a drawer click
     * position can be passed straight to switchFragment.
     */
    final int Overview = 0;
    final int Playlist = 1;
    final int Local = 2;
    final int Transfer = 3;
    final int Youtube = 4;

    //Drawer
    private DrawerLayout DrawerLayout;
    private ListView DrawerList;
    private String[] DrawerEntries = new String[] { "Overview", "Playlist", "Local", "Transfer", "Youtube" };

    //Session Data
    public ServerInfo CurrentSession;

    //Dialogs
    private ProgressDialog sendMessageProgress;

    //Back-Button
    private Toast closeToast = null;
    /**
     * True for 2000 ms after a first back press on Overview; a second press in that window
     * finishes the activity.
     */
    private boolean closeMode = false;

    /**
     * Pending action from onNewIntent or onActivityResult, applied by onResume and then reset to
     * null.
     */
    private ExternalAction newExtAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);

        //Setup Fagments
        createFragments();

        //Setup Drawer
        DrawerLayout = (DrawerLayout) findViewById(R.id.activity_session);
        DrawerList = (ListView) findViewById(R.id.left_drawer);
        // Each entry's list position equals its fragment index (e.g. "Transfer" is at position 3,
        // which is Transfer).
        DrawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_element, DrawerEntries));
        DrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchFragment(position);
                DrawerLayout.closeDrawers();
            }
        });

        //Save new Session
         ExternalAction startAction = handleNewIntent(getIntent());
         // Only a session action from the starting intent sets CurrentSession. Any other result,
         // including a transfer or YouTube action or null, shows the no-session dialog and is not
         // applied.
         if(startAction instanceof SessionAction){
             SessionAction sessionAction = (SessionAction)startAction;
             CurrentSession = new ServerInfo(sessionAction.getServerString());
         }
         else {
            //No new Session -> show message
             showNoSessionActive();
         }

        // After recreation the fragment index saved in onSaveInstanceState is restored; a fresh
        // start shows Overview.
        if(savedInstanceState == null) {
            switchFragment(Overview);
        }
        else{
            switchFragment(savedInstanceState.getInt("CURRENT_FRAGMENT", Overview));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(newExtAction != null){
            // The type checks are independent, so each matching branch runs. A transfer or YouTube
            // action hands its data to the fragment before showing it, so the fragment has the
            // data when displayed.
            if(newExtAction instanceof SessionAction){
                SessionAction newSession = (SessionAction)newExtAction;
                CurrentSession = new ServerInfo(newSession.getServerString());
            }

            if(newExtAction instanceof TransferAction){
                TransferAction newTransfer = (TransferAction)newExtAction;
                ((TransferFragment)SessionFragments[Transfer]).SetTransferData
                        (newTransfer.getData(), newTransfer.getDisplayName());
                switchFragment(Transfer);
            }

            if(newExtAction instanceof YoutubeAction){
                YoutubeAction newYoutube = (YoutubeAction)newExtAction;
                ((YoutubeFragment)SessionFragments[Youtube]).SetYoutubeData(newYoutube.getYoutubeID());
                switchFragment(Youtube);
            }

            // Cleared so a later resume does not apply the same action again.
            newExtAction = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stored here; onResume, which follows onNewIntent, applies it.
        newExtAction = handleNewIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The index comes from the type of the fragment currently in the container, not from a
        // stored field.
        outState.putInt("CURRENT_FRAGMENT", getCurrentFragment());
        super.onSaveInstanceState(outState);
    }

    private void createFragments(){
        // One instance per index, built on each onCreate. switchFragment reuses these instances,
        // so data set through their setters stays with the fragment shown later.
        SessionFragments = new Fragment[5];
        SessionFragments[Overview] = new OverviewFragment();
        SessionFragments[Playlist] = new PlaylistFragment();
        SessionFragments[Local] = new LocalFragment();
        SessionFragments[Transfer] = new TransferFragment();
        SessionFragments[Youtube] = new YoutubeFragment();
    }

    private int getCurrentFragment(){
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Overview is also the result when the container is empty or holds a type not checked
        // below.
        int fragment = Overview;
        if(currFragment instanceof PlaylistFragment)
            fragment = Playlist;
        else if(currFragment instanceof LocalFragment)
            fragment = Local;
        else if(currFragment instanceof TransferFragment)
            fragment = Transfer;
        else if(currFragment instanceof  YoutubeFragment)
            fragment = Youtube;

        return fragment;
    }

    private void switchFragment(int position) {
        // Without a fragment_container view in the layout, no switch happens.
        if (findViewById(R.id.fragment_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SessionFragments[position]).commit();
        }
    }

    private ExternalAction handleNewIntent(Intent intent){
        // Returns null when there is no action, the action is unknown, OPEN_SESSION lacks
        // SERVER_STRING, or shared text holds no YouTube link.
        if(intent.getAction() != null)
        {
            switch(intent.getAction()){
                case "de.cyrinix.cdjandroid.OPEN_SESSION": {
                    String serverString = intent.getStringExtra("SERVER_STRING");
                    if (serverString != null)
                        return new SessionAction(serverString);
                    break;
                }
                case Intent.ACTION_VIEW: {
                    Uri transferUri = intent.getData();
                    // The display name is the last segment of the URI path, e.g. a path ending in
                    // /music/song.mp3 gives "song.mp3".
                    File file = new File(intent.getData().getPath());
                    String transferDisplayName = file.getName();

                    return new TransferAction(transferUri, transferDisplayName);
                }
                case Intent.ACTION_SEND: {
                    String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // A toast is shown only when no link is found; on success the ID becomes a
                    // YoutubeAction.
                    if(YoutubeLink.LinkContained(extraText)){
                        String youtubeId = YoutubeLink.GetYoutubeID(extraText);
                        return new YoutubeAction(youtubeId);
                    }
                    else{
                        Toast.makeText(this, "Could not find youtube link", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, such as a cancelled picker, are ignored; other request codes pass
        // straight to the superclass.
        if (data != null) {
            switch (requestCode) {
                // Request code 0 is a picked song and 1 a browsed file for transfer. Its name comes
                // from the provider's DISPLAY_NAME column. The action is applied in onResume, which
                // follows onActivityResult.
                case 0:
                case 1:
                    String transferDisplayName;
                    Cursor returnCursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // The name is read from the cursor's first row.
                    returnCursor.moveToFirst();
                    transferDisplayName = returnCursor.getString(nameIndex);
                    returnCursor.close();

                    Uri transferUri = data.getData();
                    // Stored, not applied, so onResume does the fragment update.
                    newExtAction = new TransferAction(transferUri, transferDisplayName);

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On any fragment other than Overview, back returns to Overview. On Overview two presses
        // within 2000 ms are needed to finish.
        int currFragment = getCurrentFragment();
        if(currFragment == Overview) {
            if (!closeMode) {
                closeMode = true;
                closeToast = Toast.makeText(this, "Click 'back' again to stop this session!", Toast.LENGTH_SHORT);
                closeToast.show();

                Timer timer = new Timer("closeTimer");
                // The timer runs on its own thread; the reset is posted to the UI thread so
                // closeMode is only written there.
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
                }, 2000);
            } else {
                // closeToast is set whenever closeMode became true, so it exists here.
                closeToast.cancel();
                finish();
            }
        }
        else
        {
            switchFragment(Overview);
        }
    }

    private void showNoSessionActive(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No session active")
                .setMessage("It it neccessary to start a CDJ session before sending a song. Do you want to start a CDJ session?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startMainActivity();
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Not cancelable, so the user must choose: "Yes" goes to HomeActivity via
        // startMainActivity, "No" finishes this activity.
        builder.setCancelable(false);
        builder.create().show();
    }

    public void startMainActivity(){
        Intent mainActivityIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward and removes activities above it in the
        // task; this activity then finishes itself.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);
        finish();
    }

    public void sendMessage(final String service, final String serviceID){
        // The progress dialog cannot be cancelled and stays until sendMessageSuccessful or
        // sendMessageFailed dismisses it.
        sendMessageProgress = new ProgressDialog(this);
        sendMessageProgress.setTitle("Sending message ...");
        sendMessageProgress.setCancelable(false);
        sendMessageProgress.show();

        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fields are joined with colons, e.g. service "Youtube", ID "abc", name "DJ" and
                // CDJ ID "7" give "Youtube:abc:DJ:7".
                final String message = service + ":" + serviceID + ":"
                        + StoredProfile.GetName(SessionActivity.this) + ":"
                        + StoredProfile.GetCdjId(SessionActivity.this);
                try {
                    ServerInfo info = CurrentSession;
                    String usedMethod = "HTTP";

                    String preferredMethod = StoredSettings.GetPreferredSendMethod(SessionActivity.this);
                    // The preferred method is used if the server accepts it, otherwise the other
                    // one. E.g. preferred "MQTT" on a server without MQTT falls back to "HTTP";
                    // any preferred value other than "HTTP" falls back to "HTTP".
                    if(info.isReceiveEnabled(preferredMethod)){
                        usedMethod = preferredMethod;
                    }
                    else{
                        if(preferredMethod.equals("HTTP"))
                            usedMethod = "MQTT";
                        else
                            usedMethod = "HTTP";
                    }

                    if(usedMethod.equals("HTTP")){
                        //TODO: Check if Address is valid
                        HttpPublisher.Publish(info.getHttpAddress(), message);
                    }
                    else{
                        MqttPublisher.Publish(info.getMqttAddress(), info.getMqttTopic(), message);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessageSuccessful(service);
                        }
                    });
                }
                catch (final Exception ex){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessageFailed(ex.getMessage());
                        }
                    });
                }
            }
        });
        sendThread.start();
    }

    private void sendMessageSuccessful(String service){
        sendMessageProgress.dismiss();
        Toast.makeText(this, "Request successfully sent!", Toast.LENGTH_SHORT).show();

        int fragment;
        // Service names without a matching fragment map to -1, so the second switch runs no
        // post-processing.
        switch(service){
            case "Local":
                fragment = Local;
                break;
            case "Transfer":
                fragment = Transfer;
                break;
            case "Youtube":
                fragment = Youtube;
                break;
            default:
                fragment = -1;
                break;
        }

        switch(fragment){
            case Local:
                LocalFragment localFrag = (LocalFragment)SessionFragments[Local];
                localFrag.messagePostProcess();
                break;
            case Transfer:
                TransferFragment transferFrag = (TransferFragment)SessionFragments[Transfer];
                transferFrag.messagePostProcess();
                break;
            case Youtube:
                YoutubeFragment youtubeFrag = (YoutubeFragment)SessionFragments[Youtube];
                youtubeFrag.messagePostProcess();
                break;
        }
    }

    private void sendMessageFailed(String error){
        sendMessageProgress.dismiss();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // onDestroy also runs when the activity is recreated, e.g. on rotation, so the remote
        // service is stopped then as well.
        OverviewFragment.stopRemoteService(this);

        super.onDestroy();
    }
}
