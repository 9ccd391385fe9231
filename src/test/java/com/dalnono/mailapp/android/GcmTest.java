/*
 * Sends a GCM receive broadcast, runs the GcmIntentService that GcmBroadcastReceiver queues, and
 * reads back the notification the service posts. The tests check the title and text for a data
 * message, for missing fields and for the send-error and deleted message types. They also follow
 * the notification's tap intent into Main to see which account's mail opens.
 */
package com.dalnono.mailapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalnono.mailapp.android.activities.Main;
import com.dalnono.mailapp.android.activities.WebViewAct;
import com.dalnono.mailapp.android.data.DataKeeper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification push(Intent intent) {
        // The push is sent with the GCM receive action and the app's package as its category, the
        // form in which a GCM message reaches an app.
        app.sendOrderedBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()), null);
        // Idling the main looper delivers the broadcast, so the receiver has already started the
        // service when the next started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the notification exists once
        // this returns.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is read back under the one NOTIFICATION_ID, so each later push in a test is
        // checked through the same id.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // failed assertion still shows what was found.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void pushNotificationOpensTheAddressedAccount() {
        UserAccount bob = new UserAccount("bob", "pw", "mail.example.com", true);
        bob.addName("bob");
        DataKeeper.getInstance().setAccounts(new ArrayList<>(Arrays.asList(
                new UserAccount("ann", "secret", "mail.example.org", false), bob)));
        DataKeeper.getInstance().setLast(0);

        Notification n = push(new Intent().putExtra("title", "New mail")
                .putExtra("message", "Lunch?").putExtra("to", "bob@example.com"));
        assertEquals("New mail", text(n, Notification.EXTRA_TITLE));
        assertEquals("Lunch?", text(n, Notification.EXTRA_TEXT));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries "startFrom" as its own value, the same marker MainTest uses to
        // start Main from a push.
        assertEquals("startFrom", tap.getStringExtra("startFrom"));
        Main main = Robolectric.buildActivity(Main.class, tap).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), opened.getComponent().getClassName());
        // https because bob's ssl flag is true; opening ann's account would give an http address.
        assertEquals("https://mail.example.com", opened.getStringExtra("endPoint"));
    }

    @Test
    public void messageTypesAndDefaultText() {
        Notification n = push(new Intent().putExtra("title", "New mail"));
        // When a title comes without a message, the text falls back to the push_new_mess string.
        // Without a "to" extra, the tap intent carries no pushName.
        assertEquals(app.getString(R.string.push_new_mess), text(n, Notification.EXTRA_TEXT));
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushName"));

        // Here the message is present but the title is missing, and the default text is still
        // expected, so the message is shown only together with a title.
        n = push(new Intent().putExtra("message", "shown only with a title"));
        assertEquals(app.getString(R.string.push_new_mess), text(n, Notification.EXTRA_TEXT));

        // Error and deleted types get a fixed title naming the type, and a text that begins with a
        // fixed prefix.
        n = push(new Intent().putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR));
        assertEquals("TYPE_SEND_ERROR", text(n, Notification.EXTRA_TITLE));
        assertTrue(text(n, Notification.EXTRA_TEXT).startsWith("Send error: "));

        n = push(new Intent().putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED));
        assertEquals("TYPE_DELETED", text(n, Notification.EXTRA_TITLE));
        assertTrue(text(n, Notification.EXTRA_TEXT).startsWith("Deleted messages on server: "));
    }
}
