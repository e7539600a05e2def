package de.cyrinix.cdjandroid2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import de.cyrinix.cdjandroid2.helper.HttpPublisher;
import de.cyrinix.cdjandroid2.helper.MqttPublisher;
import de.cyrinix.cdjandroid2.helper.ServerInfo;
import de.cyrinix.cdjandroid2.helper.StoredSettings;

import java.util.UUID;

// The remote service is a Service that can be started and stopped by an Intent.
// Each remote session needs a session string, a username and a device id.
// The service creates a notification that displays the remote control and remove it once the service is stopped.
// Also the service handles connection to a Pebble smartwatch if available.
public class RemoteService extends Service {

    // Currently used notification display
    private Notification displayNotification;

    // Used to add the notification
    private NotificationManager notifyManager;

    // Needed to close notification later
    private final int REMOTE_NOTIFICATION_ID = 101;

    // Pebble app UUID
    private final String PEBBLE_APP_UUID = "f08ab653-5d4c-4b7e-a34c-c9cef5eeb517";
    /**
     * These keys and command values must match the ones used by the watch app with
     * PEBBLE_APP_UUID.
     */
    private final int PEBBLE_KEY_READY = 1;
    private final int PEBBLE_KEY_COMMAND = 2;
    private final int PEBBLE_KEY_SERVERNAME = 3;
    private final int PEBBLE_COMMAND_STOP = 1;
    private final int PEBBLE_COMMAND_PAUSE = 2;
    private final int PEBBLE_COMMAND_NEXT = 3;

    // Session data
    private ServerInfo CurrentSession = null;
    private String Username = "unknown";
    private String DeviceId = "unknown";

    // Remote is active?
    private boolean isStarted = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is handled before first-time setup, so the first START_REMOTE sets
        // CurrentSession before the server name is sent to the Pebble.
        handleIntent(intent);
        // Later starts, such as notification button presses, only run handleIntent.
        if(!isStarted) {
            isStarted = true;
            // Add a notification for the remote control - only on the first start, not on subsequent commands
            displayNotification = createNotification();
            notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifyManager.notify(REMOTE_NOTIFICATION_ID, displayNotification);
            // Initialize connection to the Pebble app, if possible
            initPebbleConnection();
        }
        // If the process is killed, the service is not recreated, so the session is not restored.
        return START_NOT_STICKY;
    }

    // Service is started the first time: register handler for pebble events
    private void initPebbleConnection() {
        // Without a connected watch that supports app messages, no receiver is registered. A watch
        // connecting later is not picked up by this service instance.
        if (PebbleKit.isWatchConnected(this) && PebbleKit.areAppMessagesSupported(this)) {
            UUID pebbleAppUuid = UUID.fromString(PEBBLE_APP_UUID);

            // Send the session's server name
            sendServerNameToPebble(pebbleAppUuid);

            PebbleKit.registerReceivedDataHandler(this, new PebbleKit.PebbleDataReceiver(pebbleAppUuid) {
                @Override
                public void receiveData(Context context, int transactionId, PebbleDictionary data) {
                    // Sent data from Pebble to handler
                    PebbleKit.sendAckToPebble(RemoteService.this, transactionId);

                    if(data.contains(PEBBLE_KEY_READY)) {
                        // A READY value of 1 triggers a resend, so the name reaches the watch app
                        // even if the first send came before it was open.
                        if(data.getInteger(PEBBLE_KEY_READY) == 1)
                        {
                            // Pebble is ready: send server name again to make sure it SHOULD be displayed
                            sendServerNameToPebble(pebbleAppUuid);
                        }
                    }

                    if(data.contains(PEBBLE_KEY_COMMAND)) {
                        // Command values other than 1..3 are ignored. NEXT maps to the server
                        // command "skip".
                        int command = data.getInteger(PEBBLE_KEY_COMMAND).intValue();
                        switch(command) {
                            case PEBBLE_COMMAND_STOP: sendCommand("stop"); break;
                            case PEBBLE_COMMAND_PAUSE: sendCommand("pause"); break;
                            case PEBBLE_COMMAND_NEXT: sendCommand("skip"); break;
                            default: break;
                        }
                    }
                }
            });
        }
    }
    private void sendServerNameToPebble(UUID appUuid) {
        // Without a session, nothing is sent.
        if(CurrentSession != null) {
            PebbleDictionary dict = new PebbleDictionary();
            dict.addString(PEBBLE_KEY_SERVERNAME, CurrentSession.getServerName());
            PebbleKit.sendDataToPebble(this, appUuid, dict);
        }
    }

    private void closePebbleApp() {
        if (PebbleKit.isWatchConnected(this) && PebbleKit.areAppMessagesSupported(this)) {
            PebbleKit.closeAppOnPebble(this, UUID.fromString(PEBBLE_APP_UUID));
        }
    }

    // Extract session data and commands from intents
    private void handleIntent(Intent intent) {
        // Intents without an action are ignored.
        if(intent.getAction() != null) {
            switch (intent.getAction()) {
                case "de.cyrinix.cdjandroid.START_REMOTE":
                    String serverString = intent.getStringExtra("SERVER_STRING");
                    // Extract session string (mandatory)
                    if(serverString != null) {
                        // START_REMOTE without SERVER_STRING keeps the previous session. Missing
                        // USERNAME or DEVICE_ID extras set these fields to null, which sendCommand
                        // then writes as "null".
                        CurrentSession = new ServerInfo(serverString);
                        Username = intent.getStringExtra("USERNAME");
                        DeviceId = intent.getStringExtra("DEVICE_ID");
                    }
                    break;
                case "de.cyrinix.cdjandroid.SEND_COMMAND":
                    // Commands arriving before any session exists are dropped.
                    if(CurrentSession != null) {
                        String command = intent.getStringExtra("COMMAND");
                        sendCommand(command);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Close notification on destroy
        notifyManager.cancel(REMOTE_NOTIFICATION_ID);
        closePebbleApp();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound service have an implementation here, but we don't need it
        return null;
    }

    // Creates the notification that is displayed in the Android notification area
    private Notification createNotification()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.cdjandroid);
        builder.setContentTitle("CDJ Remote");
        builder.setContentText("Click here to open the remote control!");

        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_remotecontrol);

        Intent sendPlayIntent = new Intent(this, RemoteService.class);
        sendPlayIntent.setAction("de.cyrinix.cdjandroid.SEND_COMMAND");
        sendPlayIntent.putExtra("COMMAND", "pause");
        // The distinct request codes 0..3 keep the four PendingIntents apart. Intents that differ
        // only in extras would otherwise resolve to one PendingIntent, and every button would send
        // the same command.
        PendingIntent sendPlayPending = PendingIntent.getService(this, 0, sendPlayIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.btnRemotePlay, sendPlayPending);

        Intent sendSkipIntent = new Intent(this, RemoteService.class);
        sendSkipIntent.setAction("de.cyrinix.cdjandroid.SEND_COMMAND");
        sendSkipIntent.putExtra("COMMAND", "skip");
        PendingIntent sendSkipPending = PendingIntent.getService(this, 1, sendSkipIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.btnRemoteSkip, sendSkipPending);

        Intent sendStopIntent = new Intent(this, RemoteService.class);
        sendStopIntent.setAction("de.cyrinix.cdjandroid.SEND_COMMAND");
        sendStopIntent.putExtra("COMMAND", "stop");
        PendingIntent sendStopPending = PendingIntent.getService(this, 2, sendStopIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.btnRemoteStop, sendStopPending);

        Intent sendMuteIntent = new Intent(this, RemoteService.class);
        sendMuteIntent.setAction("de.cyrinix.cdjandroid.SEND_COMMAND");
        sendMuteIntent.putExtra("COMMAND", "mute");
        PendingIntent sendMutePending = PendingIntent.getService(this, 3, sendMuteIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.btnRemoteMute, sendMutePending);

        builder.setContent(notificationView);

        return builder.build();
    }

    // Helper method to call runOnUiThread
    private void runOnUiThread(Runnable r)
    {
        // Posting to the main looper lets worker threads show toasts from this service.
        Handler h = new Handler(getMainLooper());
        h.post(r);
    }

    // Communication with the server: Sending commands
    private void sendCommand(String command) {
        // For example, "Remote:skip:user1:dev42" for command skip, username user1 and device id
        // dev42.
        final String message = "Remote:" + command + ":" + Username + ":" + DeviceId;

        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The session is read once on the worker thread. Any exception in this block,
                    // including a missing session for a Pebble command, is shown as a toast.
                    ServerInfo info = CurrentSession;
                    String preferredMethod = StoredSettings.GetPreferredSendMethod(RemoteService.this);
                    String usedMethod;
                    // The preferred method is used if the server accepts it, otherwise the other
                    // method. For example, a preferred "MQTT" that is not enabled falls back to
                    // HTTP. Any preference other than "HTTP" falls back to HTTP.
                    if(info.isReceiveEnabled(preferredMethod)) usedMethod = preferredMethod;
                    else {
                        if (preferredMethod.equals("HTTP")) usedMethod = "MQTT";
                        else usedMethod = "HTTP";
                    }
                    if (usedMethod.equals("HTTP")) HttpPublisher.Publish(info.getHttpAddress(), message);
                    else MqttPublisher.Publish(info.getMqttAddress(), info.getMqttTopic(), message);
                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RemoteService.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        sendThread.start();
    }

}
