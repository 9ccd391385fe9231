/*
 * Drives WebViewAct with a WebView whose shadow also records postUrl. The tests call its
 * WebViewClient, WebChromeClient and HTMLOUT JavaScript interface by hand instead of loading real
 * pages. open() starts every test the same way: it passes the login address and end point, picks
 * up the shadows and the client, and reports the first page start. The tests cover the login POST,
 * progress and back handling, SSL prompts, file upload, restore-page retries, learning account
 * names, push-token registration, logout and the white cover toggle.
 */
package com.dalnono.mailapp.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnono.mailapp.android.R;
import com.dalnono.mailapp.android.UserAccount;
import com.dalnono.mailapp.android.data.DataKeeper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActTest.PostingWebView.class)
public class WebViewActTest {
    private static final String END_POINT = "https://mail.example.com";
    /**
     * The login address in the form Main builds it: end point, "/?", then the login query, passed
     * as the "server" extra.
     */
    private static final String SERVER = END_POINT + "/?username=bob&password=pw&SessionSkin=mCrystal";
    /**
     * A page inside session S42. The tests expect the session path taken from such an address to
     * prefix the setpushtoken and Bye addresses.
     */
    private static final String HELLO = END_POINT + "/Session/S42/Hello.wssp?x=1";
    /**
     * The query part of SERVER, which is expected as the POST body instead of being sent in the
     * URL.
     */
    private static final String LOGIN = "username=bob&password=pw&SessionSkin=mCrystal";
    /**
     * A page holding an input named restoreSessionPage, the field the restore tests feed to the
     * interface.
     */
    private static final String RESTORE_PAGE = "<html><input name=\"restoreSessionPage\" value=\"a.wssp\"></html>";

    /**
     * Set afresh by open() in every test.
     */
    private WebViewAct act;
    private ShadowWebView web;
    private PostingWebView posted;
    private WebViewClient client;

    // ShadowWebView keeps no record of postUrl; this one keeps the last POST.
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * url and body of the latest postUrl call. Tests set body to null beforehand to see
         * whether another POST happened.
         */
        String url;
        String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            // new String uses the platform charset; the bodies here are plain ASCII, so they read
            // back unchanged.
            body = new String(postData);
        }
    }

    private void open() {
        // The same two extras that Main puts into the intent it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewAct.class)
                .putExtra("server", SERVER).putExtra("endPoint", END_POINT);
        act = Robolectric.buildActivity(WebViewAct.class, intent).setup().get();
        web = shadowOf(act.webView);
        // Shadow.extract gives the same shadow as shadowOf, but typed as PostingWebView so the
        // recorded POST can be read.
        posted = Shadow.extract(act.webView);
        client = web.getWebViewClient();
        // Reports the login page as started, so the activity sees a page on the account's own
        // host. The name test shows that page content from another host is ignored.
        client.onPageStarted(act.webView, SERVER, null);
    }

    private void page(String html) {
        ((WebViewAct.MyJavaScriptInterface) web.getJavascriptInterface("HTMLOUT")).processHTML(html);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsServerWithProgressBackAndRefresh() {
        open();
        // the login goes in a POST body, not in the URL
        assertEquals(END_POINT + "/", posted.url);
        assertEquals(LOGIN, posted.body);
        // Nothing loaded by address may carry the password; only the POST body holds the login.
        assertFalse(String.valueOf(web.getLastLoadedUrl()).contains("password"));
        assertTrue(act.webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, act.progressBar.getVisibility());

        // ShadowWebView keeps no real history, so two entries are pushed to give going back
        // somewhere to go.
        web.pushEntryToHistory(SERVER);
        web.pushEntryToHistory(HELLO);
        client.onPageFinished(act.webView, HELLO);
        assertEquals(View.GONE, act.progressBar.getVisibility());
        assertEquals(View.GONE, act.imageRefresh.getVisibility());
        // The first back steps back to SERVER. The second, with no history left, keeps the
        // activity open and shows the refresh image.
        act.onBackPressed();
        assertEquals(SERVER, act.webView.getUrl());
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(View.VISIBLE, act.imageRefresh.getVisibility());
        act.imageRefresh.performClick();
        // The refresh image reloads the current page.
        assertEquals(1, web.getReloadInvocations());
    }

    /**
     * Records whether the activity chose proceed or cancel. answer starts empty, so an untouched
     * handler fails both checks.
     */
    private static class Handler extends SslErrorHandler {
        String answer = "";

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    private Handler sslError() {
        Handler handler = new Handler();
        // The SslError argument is null; only the dialog and the handler's answer are checked.
        client.onReceivedSslError(act.webView, handler, null);
        return handler;
    }

    @Test
    public void sslErrorAsksTheUser() {
        open();
        Handler yes = sslError();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(act.getString(R.string.str_ssl_error), message.getText().toString());
        // The positive button proceeds and the negative one cancels. Idling lets the button's
        // click handler run before answer is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("proceed", yes.answer);

        Handler no = sslError();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel", no.answer);

        Handler back = sslError();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back dismisses the dialog and also cancels, so the load is not left waiting on an
        // answer.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel", back.answer);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fileInputGetsThePickedFile() {
        open();
        // A one-element array lets the anonymous callback hand its result out.
        final Uri[][] picked = new Uri[1][];
        web.getWebChromeClient().onShowFileChooser(act.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        // Picking a file starts a chooser for a result. Feeding back RESULT_OK with a data Uri
        // gives the callback a one-element array holding that Uri.
        Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/report.pdf");
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void restorePageReloadsTenTimesThenTryLaterClosesTheScreen() {
        open();
        // Each of the first ten restore pages posts the login again with
        // restoreSessionPage=hello.wssp appended, not the a.wssp value the page holds.
        for (int i = 0; i < 10; i++) {
            posted.body = null;
            page(RESTORE_PAGE);
            assertEquals(LOGIN + "&restoreSessionPage=hello.wssp", posted.body);
        }
        posted.body = null;
        // The eleventh restore page in a row sends no POST. Instead it shows a try-later dialog
        // whose button closes the screen.
        page(RESTORE_PAGE);
        assertNull(posted.body);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.str_try_later), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void pageWithoutRestoreFieldResetsTheCount() {
        open();
        for (int i = 0; i < 10; i++) page(RESTORE_PAGE);
        // A page without the field resets the count. The next restore page posts again, and no
        // try-later dialog is the latest dialog.
        page("<html>inbox</html>");
        posted.body = null;
        page(RESTORE_PAGE);
        assertEquals(LOGIN + "&restoreSessionPage=hello.wssp", posted.body);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void accountNameInPageIsAddedToTheLastAccount() {
        DataKeeper.getInstance().setAccounts(new ArrayList<>(Arrays.asList(
                new UserAccount("ann", "secret", "mail.example.org", false),
                new UserAccount("bob", "pw", "mail.example.com", true))));
        // Index 1 is bob, whose server is the end point's host.
        DataKeeper.getInstance().setLast(1);
        open();
        // The fullAccountName element holds an address; the part before the @ is stored as a name.
        String body = "<html><div id=\"fullAccountName\">robert@example.com</div></html>";
        // A page started on another host, so its content adds no name.
        client.onPageStarted(act.webView, "https://elsewhere.example.net/", null);
        page(body);
        assertFalse(DataKeeper.getInstance().getAccounts().get(1).isInclude("robert"));
        client.onPageStarted(act.webView, SERVER, null);
        page(body);
        assertTrue(DataKeeper.getInstance().getAccounts().get(1).isInclude("robert"));
        // Only the account at the last index gains the name.
        assertFalse(DataKeeper.getInstance().getAccounts().get(0).isInclude("robert"));
    }

    /**
     * Registration finishes off the test thread, so this polls the "Main" preferences every 50 ms,
     * up to 100 times (about five seconds), until an id appears. It also checks that app version 1
     * was stored, and returns "" if no id arrived.
     */
    private String registrationId() throws InterruptedException {
        SharedPreferences prefs = act.getSharedPreferences("Main", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && prefs.getString(WebViewAct.PROPERTY_REG_ID, "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, prefs.getInt("appVersion", 0));
        return prefs.getString(WebViewAct.PROPERTY_REG_ID, "");
    }

    @Test
    public void registersAndSendsTokenOnceTheSessionIsKnown() throws InterruptedException {
        open();
        String regId = registrationId();
        assertFalse(regId.isEmpty());

        String pushUrl = END_POINT + "/Session/S42/setpushtoken.wcgp?token=" + regId + "&os=android";
        // A session address through shouldOverrideUrlLoading gives the activity session S42. The
        // next finished page then loads setpushtoken with the id and os=android.
        client.shouldOverrideUrlLoading(act.webView, HELLO);
        web.pushEntryToHistory(SERVER);
        web.pushEntryToHistory(HELLO);
        client.onPageFinished(act.webView, HELLO);
        assertEquals(pushUrl, web.getLastLoadedUrl());

        // The token request is pushed into history like a real load, so the step back from it can
        // be seen.
        web.pushEntryToHistory(pushUrl);
        client.onPageFinished(act.webView, pushUrl);
        // its OK body does not step back a second time
        page("<html>OK</html>");
        assertEquals(HELLO, act.webView.getUrl());
    }

    @Test
    public void tokenWaitsForTheSessionAndIsSentOnce() throws InterruptedException {
        open();
        registrationId();
        // Before any session is known, a finished page only gets a javascript: load, with no token
        // request.
        client.onPageFinished(act.webView, SERVER);
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));

        client.shouldOverrideUrlLoading(act.webView, HELLO);
        client.onPageFinished(act.webView, HELLO);
        assertTrue(web.getLastLoadedUrl().contains("/Session/S42/setpushtoken.wcgp"));
        // Later finishes load javascript: again rather than the token, so the token is sent only
        // once.
        client.onPageFinished(act.webView, HELLO);
        client.onPageFinished(act.webView, HELLO);
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void userImageLogsOutThroughByeAndClosesWithoutSession() {
        open();
        // With no session known, the user image goes back to Main and closes the screen.
        act.imageUser.performClick();
        assertEquals(Main.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        open();
        client.shouldOverrideUrlLoading(act.webView, HELLO);
        act.imageUser.performClick();
        // With session S42 known, the user image first loads that session's Bye.wssp. The screen
        // closes only when the WebView is sent to that Bye address.
        assertEquals(END_POINT + "/Session/S42/Bye.wssp", web.getLastLoadedUrl());
        assertFalse(act.isFinishing());
        client.shouldOverrideUrlLoading(act.webView, END_POINT + "/Session/S42/Bye.wssp");
        assertTrue(act.isFinishing());
    }

    /**
     * Three taps on sdbutton, idling after each, all at the same moment of Robolectric's paused
     * clock.
     */
    private void tapThreeTimes() {
        for (int i = 0; i < 3; i++) {
            act.findViewById(R.id.sdbutton).performClick();
            idle();
        }
    }

    @Test
    public void threeQuickTapsToggleTheWhiteCover() {
        // White starts on, so the cover image is shown once the screen opens.
        DataKeeper.getInstance().setWhite(true);
        open();
        assertEquals(View.VISIBLE, act.whiteImage.getVisibility());
        tapThreeTimes();
        assertFalse(DataKeeper.getInstance().getWhite());
        assertEquals("white screen off", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.whiteImage.getVisibility());

        // After one second only two taps come, and the flag stays off. After another second three
        // quick taps switch it on, so the earlier two taps no longer count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.findViewById(R.id.sdbutton).performClick();
        idle();
        act.findViewById(R.id.sdbutton).performClick();
        assertFalse(DataKeeper.getInstance().getWhite());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapThreeTimes();
        assertTrue(DataKeeper.getInstance().getWhite());
        assertEquals("white screen on", ShadowToast.getTextOfLatestToast());
    }
}
