/*
 * Exercises Main's account list with two accounts set up before each test: bob on an SSL server
 * and ann on a plain one, with the showed flag already true. The tests cover the row text, the
 * swipe menu's edit and delete items, tapping a row online and offline, and which account a start
 * from a push opens. Results are read from the intents Main starts and from DataKeeper's stored
 * accounts.
 */
package com.dalnono.mailapp.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnono.mailapp.android.R;
import com.dalnono.mailapp.android.UserAccount;
import com.dalnono.mailapp.android.data.DataKeeper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void twoAccountsAlreadyShown() {
        // The password holds &, a space and #, so the tap test can see it percent-encoded in the
        // login address.
        UserAccount bob = new UserAccount("bob", "p&w d#1", "mail.example.com", true);
        bob.addName("bob");
        DataKeeper.getInstance().setAccounts(new ArrayList<>(Arrays.asList(
                bob, new UserAccount("ann", "secret", "mail.example.org", false))));
        // With showed true, starting Main queues no screen, so the first started activity a test
        // reads comes from its own action. Tests that need the automatic opening reset the flag to
        // false.
        DataKeeper.getInstance().setShowed(true);
    }

    private static Main start(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    /**
     * Swipes the row to the left at its vertical middle to open its swipe menu, then returns the
     * first view in the row with the given text. If the menu did not open or the title differs,
     * found is empty and get(0) throws.
     */
    private static View swipeMenuItem(ListView list, int row, String title) {
        View rowView = list.getChildAt(row);
        // Top plus half the height, so the touch lands inside the wanted row and not on a
        // neighbour.
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, a move to x 100 and up there, ten milliseconds apart, make one 200-pixel
        // leftward swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        ArrayList<View> found = new ArrayList<>();
        rowView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void listShowsEachAccountsLoginAndServer() {
        Main main = start(null);
        assertEquals(2, main.listView.getAdapter().getCount());
        View row = main.listView.getChildAt(1);
        assertEquals("ann", ((TextView) row.findViewById(R.id.textLogin)).getText().toString());
        assertEquals("mail.example.org", ((TextView) row.findViewById(R.id.textServer)).getText().toString());
    }

    @Test
    public void swipeEditOpensFilledFormThatReplacesTheAccount() {
        Main main = start(null);
        swipeMenuItem(main.listView, 1, main.getString(R.string.title_edit_short)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The position goes in as a string extra: "1" for the second row.
        assertEquals("1", intent.getStringExtra("position"));

        AddAccount edit = Robolectric.buildActivity(AddAccount.class, intent).setup().get();
        assertEquals("ann", edit.loginEdit.getText().toString());
        assertEquals("secret", edit.passwordEdit.getText().toString());
        assertEquals("mail.example.org", edit.serverEdit.getText().toString());
        assertEquals(edit.getString(R.string.btn_account_edit), edit.addButton.getText().toString());
        assertEquals(edit.getString(R.string.title_account_edit), edit.titleAccount.getText().toString());
        // Only the server changes. The count stays 2 and index 1 now holds the new server, so
        // saving the edit replaces the account in place instead of adding one.
        edit.serverEdit.setText("mail.example.net");
        edit.addButton.performClick();

        ArrayList<UserAccount> accounts = DataKeeper.getInstance().getAccounts();
        assertEquals(2, accounts.size());
        assertEquals("mail.example.net", accounts.get(1).getServer());
    }

    @Test
    public void swipeDeleteAsksThenRemovesTheAccount() {
        // last points at ann, the row about to be deleted.
        DataKeeper.getInstance().setLast(1);
        Main main = start(null);
        swipeMenuItem(main.listView, 1, main.getString(R.string.title_delete_short)).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_delete_account), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling the looper runs whatever the dialog's button left queued before the list and the
        // store are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, main.listView.getAdapter().getCount());
        assertEquals("bob", DataKeeper.getInstance().getAccounts().get(0).getLogin());

        DataKeeper.getInstance().setShowed(false);
        Intent opened = shadowOf(start(null)).getNextStartedActivity();
        // With ann removed, a fresh automatic start is expected to open bob's https mail, the only
        // account left.
        assertEquals("https://mail.example.com", opened.getStringExtra("endPoint"));
    }

    @Test
    public void tapOpensMailOnlineAndAsksForConnectionOffline() {
        Main main = start(null);
        main.listView.performItemClick(main.listView.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), intent.getComponent().getClassName());
        // The login goes as query parameters with SessionSkin appended. The password is
        // percent-encoded (& as %26, space as %20, # as %23), so it cannot break up the query.
        assertEquals("https://mail.example.com/?username=bob&password=p%26w%20d%231&SessionSkin=mCrystal",
                intent.getStringExtra("server"));
        // endPoint is the scheme and host alone, which WebViewActTest uses as the base for its
        // POST and session addresses.
        assertEquals("https://mail.example.com", intent.getStringExtra("endPoint"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.listView.performItemClick(main.listView.getChildAt(1), 1, 1);
        // Offline, no screen opens; a dialog asking the user to check the connection is shown
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.str_check_connection), dialog.getContentView().getText().toString());
    }

    @Test
    public void pushOpensTheAccountNamedBeforeTheAtElseTheLastOne() {
        // The push name is matched by its part before the @ against the names stored on each
        // account, and bob holds "bob".
        Intent push = new Intent().putExtra("startFrom", "startFrom").putExtra("pushName", "bob@example.com");
        DataKeeper.getInstance().setLast(1);
        Intent opened = shadowOf(start(push)).getNextStartedActivity();
        assertEquals("https://mail.example.com", opened.getStringExtra("endPoint"));
        // The opened screen gets a "push" extra, so it knows it was started from a notification.
        assertEquals("push", opened.getStringExtra("push"));

        DataKeeper.getInstance().setShowed(false);
        DataKeeper.getInstance().setLast(1);
        // carol matches no stored name, so Main falls back to the last index, 1, which is ann's
        // plain-http server.
        push.putExtra("pushName", "carol@example.com");
        opened = shadowOf(start(push)).getNextStartedActivity();
        assertEquals("http://mail.example.org", opened.getStringExtra("endPoint"));
    }
}
