/*
 * Handles incoming push messages on a background worker thread and turns them into a system
 * notification. onHandleIntent sorts each intent by its push message type, picks the text and
 * title, and passes them to sendNotification. sendNotification builds a notification that opens
 * Main with a marker extra, which Main checks to reopen the last used account. After handling, the
 * wake lock held by the broadcast receiver is released for every intent, including ones with empty
 * extras.
 */
package com.obnenor.dalnono;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalnono.mailapp.android.GcmBroadcastReceiver;
import com.obnenor.dalnono.activities.Main;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_ID_call = 2;
    public static final int NOTIFICATION_ID_newUser = 3;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Every notification is posted under this same id, so a new push replaces the one still shown
     * rather than adding another.
     */
    public int notificathionID = 1;
    private static final String TAG = "gcmIntent";

    private String message_show = "";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message types
             * are ignored.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors and server-side deletions are also shown as notifications, with the
                // bundle contents as text and the type label as title.
                sendNotification("Send error: " + extras.toString(), "TYPE_SEND_ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(), "TYPE_DELETED");
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                Log.i("push", "time_key = " + extras.getString("time_key"));
                Log.i("push", "from_key = " + extras.getString("from_key"));
                Log.i("push", "collapse_key = " + extras.getString("collapse_key"));

                // Reset for each intent because the field outlives a single message in the service
                // instance.
                message_show = "";
                // The message is used only when both message and title are present; if either is
                // missing, the fallback text below is shown instead.
                if (extras != null && extras.getString("message") != null & extras.getString("title") != null) {
                    message_show = extras.getString("message");
                }
                // An empty message also falls back to the push_new_mess string, shown under the
                // title from the bundle, which may be null.
                if (message_show != null && message_show.length() > 0)
                    sendNotification(message_show, extras.getString("title"));
                else
                    sendNotification(getString(R.string.push_new_mess), extras.getString("title"));

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private String showString(String stringWithPlaceHolder, String arg) {

        return stringWithPlaceHolder.replaceAll("%@", " " + arg + " ");
    }


    // Put the message into a notification and post it.
    private void sendNotification(String msg, String title) {
        Log.i("push", "msg = " + msg);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, Main.class);
        // Main compares this extra with the same literal to set its flag_push and open the last
        // account.
        intent.putExtra("startFrom", "startFrom");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, Intent.FLAG_ACTIVITY_NEW_TASK);


        // Uses the device's default notification sound.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle lets the full message expand past one line, setContentText gives the
        // collapsed text, and setAutoCancel removes the notification when it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setSound(soundUri)
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificathionID, mBuilder.build());
    }

    private void vibration(long millisec) {
        Vibrator vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millisec);
    }

}
