/*
 * Uploads one file to an HTTP address per start request on its own thread, while a notification
 * shows progress and then success or failure. Each start passes the address, data URI, token and
 * extension as intent extras. A started upload builds its own notification with its own id and
 * stops the service by its start id when the upload ends.
 */
package de.cyrinix.cdjandroid2;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.cyrinix.cdjandroid2.http.TransferUpload;

public class TransferService extends Service {
    private static int NotificationIdCounter = 0;

    private NotificationManager notifyManager;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each upload has its own builder, so one upload's notification is not built from another's.
        final NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this);

        final String HttpAddress = intent.getStringExtra("ADDRESS");
        final Uri DataUri = Uri.parse(intent.getStringExtra("DATA_URI"));
        final String Token = intent.getStringExtra("TOKEN");
        final String Extension = intent.getStringExtra("EXTENSION");

        // Each upload gets its own id (0, 1, 2, ...), so notifications for separate uploads do not
        // replace each other. The counter lasts as long as the app's process.
        final int notificationId = NotificationIdCounter++;
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startNotification(notifyBuilder, notificationId);
                try {
                    TransferUpload.Upload(TransferService.this, DataUri, HttpAddress, Token, Extension);
                    successfulNotification(notifyBuilder, notificationId);
                }
                catch(Exception e){
                    Log.e("CDJ", e.toString());
                    errorNotification(notifyBuilder, notificationId);
                }
                // Stops the service once the latest upload has ended.
                stopSelf(startId);
            }
        });

        uploadThread.start();
        // Not restarted if its process is killed, so an interrupted upload is not retried.
        return START_NOT_STICKY;
    }

    private void startNotification(NotificationCompat.Builder notifyBuilder, int id){
        notifyBuilder.setOngoing(true);
        notifyBuilder.setContentTitle("CDJ Transfer");
        notifyBuilder.setContentText("Uploading file ...");
        notifyBuilder.setSmallIcon(R.drawable.cdjandroid);
        // Indeterminate bar, since no upload progress is reported.
        notifyBuilder.setProgress(100, 0, true);
        notifyManager.notify(id, notifyBuilder.build());
    }

    private void successfulNotification(NotificationCompat.Builder notifyBuilder, int id){
        // Zero values remove the bar; setOngoing(false) lets the user dismiss the final
        // notification.
        notifyBuilder.setProgress(0,0,false);
        notifyBuilder.setContentText("Upload successful!");
        notifyBuilder.setColor(Color.GREEN);
        notifyBuilder.setOngoing(false);
        notifyManager.notify(id, notifyBuilder.build());
    }

    private void errorNotification(NotificationCompat.Builder notifyBuilder, int id){
        notifyBuilder.setProgress(0,0,false);
        notifyBuilder.setContentText("Upload failed!");
        notifyBuilder.setColor(Color.RED);
        notifyBuilder.setOngoing(false);
        notifyManager.notify(id, notifyBuilder.build());
    }

    private void runOnUiThread(Runnable r){
        // Posts the runnable to the main thread's looper.
        Handler h = new Handler( getMainLooper() );
        h.post(r);
    }
}
