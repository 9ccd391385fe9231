package com.dalnono.mailapp.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalnono.mailapp.android.activities.Main;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Turns incoming GCM intents into notifications. Each intent is handled on the IntentService
 * worker thread.
 */
public class GcmIntentService extends IntentService {
    /*
        Часть класса, которая отвечает за прием сообщений от сервера Google Cloud Messagine (GCM)
        и создание Notification на основе полученных данных
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * This is never changed, so each new notification replaces the previous one.
     */
    public int notificathionID = 1;
    private String message_show = "";
    private NotificationManager mNotificationManager;

    private static final String TAG="gcmIntent";

    public GcmIntentService() {super("GcmIntentService"); }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver
        String messageType = gcm.getMessageType(intent);

        // Calling isEmpty() also unparcels the Bundle, so the later reads see its contents.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message types
             * are ignored.
             *
             * possible message types are MESSAGE_TYPE_SEND_ERROR,
             * MESSAGE_TYPE_DELETED, and MESSAGE_TYPE_MESSAGE.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error and deleted types get a fixed title and no "pushName" extra.
                sendNotification("Send error: " + extras.toString(), "TYPE_SEND_ERROR","");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(),"TYPE_DELETED","");
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());

                /*
                 Экспериментальные свойства приходящего пуша
                */
                Log.i("push", "time_key = " + extras.getString("time_key"));
                Log.i("push", "from_key = " + extras.getString("from_key"));
                Log.i("push", "collapse_key = " + extras.getString("collapse_key"));
                /*
                 Пытаемся вычленить отдельно свойства "message" и "title" из пуша
                 и выводим соответствующее сообщение. Если таких свойств нет,
                 выводим сообщение по "умолчанию"
                */
                message_show = "";
                if (extras != null && (extras.getString("message") != null) &
                        (extras.getString("title") != null)) {
                    message_show = extras.getString("message");
                }

                // When no usable text is found, the generic new-message string is shown, but the
                // "title" and "to" values are still used.
                if (message_show != null && message_show.length() > 0)
                    sendNotification(message_show, extras.getString("title"), extras.getString("to"));
                else
                    sendNotification(getString(R.string.push_new_mess), extras.getString("title"), extras.getString("to"));

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    //Просто основной метод, кторый выводит notificathion с заданными параметрами
    private void sendNotification(String msg, String name, String pushName) {
        Log.i("push","msg = " + msg);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent startIntent = new Intent(this, Main.class);
        // Tells Main that it was opened from a notification.
        startIntent.putExtra("startFrom", "startFrom");

        if (pushName != null && pushName.length() > 0)
            startIntent.putExtra("pushName", pushName);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                startIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle shows the full message when expanded. Auto-cancel removes the notification
        // on tap.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle(name)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setSound(alarmSound)
                        .setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificathionID, mBuilder.build());
    }
}
