/*
 * Shows a mail server's web interface in a WebView and logs in by POSTing the query part of the
 * "server" extra. MyWebViewClient watches navigation: a Hello.wssp URL yields the session id and
 * schedules postRunn, which hides the loading indicators and tries once to send the GCM
 * registration id to a setpushtoken URL. The page loaded in response to that send is then stepped
 * back over. After each page finishes, its body goes through the HTMLOUT bridge to
 * MyJavaScriptInterface.processHTML, which records the account's display name in DataKeeper and,
 * when a restore-session form appears, posts the login again up to ten times in a row before
 * showing a closing dialog. At creation the registration id is read from shared preferences, or
 * fetched in the background and stored there, and a hidden triple tap toggles a white overlay that
 * covers pages while they load.
 */
package com.dalnono.mailapp.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnono.mailapp.android.R;
import com.dalnono.mailapp.android.UserAccount;
import com.dalnono.mailapp.android.data.DataKeeper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewAct extends AppCompatActivity{

    /**
     * Assigned by WebViewAct$$ViewBinder during ButterKnife.bind in onCreate; all five view fields
     * are null before that call.
     */
    @Bind(R.id.webView)
    WebView webView;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.imageUser)
    ImageView imageUser;
    @Bind(R.id.imageRefresh)
    ImageView imageRefresh;
    @Bind(R.id.whiteImage)
    ImageView whiteImage;
    private static final String TAG_test = "test";
    /**
     * Request codes that let onActivityResult tell the two file chooser paths apart.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int FILECHOOSER_RESULTCODE_LOLLIPOP = 2;
    /**
     * Pending file-chooser callbacks: openFileChooser fills the single-Uri one and
     * onShowFileChooser fills the array one. onActivityResult answers and clears whichever matches
     * the request code.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageLollipop;
    /**
     * Display name taken from the account page, empty until processHTML first finds it; once it is
     * non-empty, no further name search is made.
     */
    private String parseredName;
    String regId;
    /**
     * Set when the push-token URL is loaded, so the next onPageFinished steps back instead of
     * treating that response as a normal page.
     */
    boolean sending;
    MaterialDialog dialogOK;
    MaterialDialog dialogCatch;

    /**
     * Counts taps on sdbutton starting from 1; each tap schedules a reset to 1 one second later.
     */
    private int tapCounter = 1;

    private boolean push = false;

    /**
     * Used only for tapCounter resets; onDestroy removes postRunn from the other handler, which
     * leaves these resets alone.
     */
    final Handler handlerShow = new Handler();

    @OnClick(R.id.sdbutton)
    void turnOnShowAll(){

        // The toggle fires from the third tap onward: taps 1 and 2 raise the counter to 2 and 3,
        // tap 3 sees 3 and toggles, and tap 4 sees 4 and toggles back. Resets from earlier taps
        // are not cancelled, so the first tap's reset returns the counter to 1 one second after
        // it, and all three taps must fall within that second.
        if(tapCounter >= 3){
            if(DataKeeper.getInstance().getWhite()){
                DataKeeper.getInstance().setWhite(false);
                Toast.makeText(ctx, "white screen off", Toast.LENGTH_SHORT).show();
                whiteImage.setVisibility(View.GONE);
            }else {
                // Turning the flag on does not show the overlay at once; the next page start or
                // the next onCreate shows it while the flag is set.
                DataKeeper.getInstance().setWhite(true);
                Toast.makeText(ctx, "white screen on", Toast.LENGTH_SHORT).show();
            }
        }
        tapCounter++;

        handlerShow.postDelayed(new Runnable() {
            @Override
            public void run() {
                tapCounter = 1;
            }
        }, 1000);
    }
    @Override
    public void onBackPressed() {
        // Back steps through WebView history and schedules postRunn to clear the indicators after
        // 15 seconds. At the first history entry it never closes the screen; it only restores the
        // wide viewport and swaps the spinner for the refresh button.
        if(webView.copyBackForwardList().getCurrentIndex() > 0){
            webView.goBack();
            handler.postDelayed(postRunn, 15000);
        }else{
            webView.getSettings().setUseWideViewPort(true);
            imageRefresh.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    private void setVisibleImageRefresh(){
        // The refresh button is offered only on the first history entry, where back can go no
        // further.
        if(webView.copyBackForwardList().getCurrentIndex() == 0){
            imageRefresh.setVisibility(View.VISIBLE);
        }else {
            imageRefresh.setVisibility(View.GONE);
        }
    }
    /**
     * Set to this activity in onCreate and used for toasts and dialogs.
     */
    Context ctx;



    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);


        // Must follow setContentView and come before any view field is touched below.
        ButterKnife.bind(this);
        ctx = this;
        // Resets per-screen state: the retry count, the one-shot token flag, the parsed name and
        // the session id caught from Hello.wssp URLs.
        iCounter = 0;
        sendTokenForPush = false;
        parseredName = "";
        regId = "";
        sending = false;
        overloadUrlSessionID = "";
        // Reads the GCM registration id, or starts fetching it, before the first page loads; on a
        // device without supported Play Services it also finishes the screen.
        checkPLayServ();
        // Shown by processHTML once the restore-session retries run out; it cannot be dismissed
        // except by OK, which resets the count and ends the screen.
        dialogOK = new MaterialDialog.Builder(this)
                .content(R.string.str_try_later)
                .positiveText("OK")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        iCounter = 0;
                        finish();
                    }
                })
                .build();
        dialogCatch = new MaterialDialog.Builder(ctx)
                .content("Сессия истекла, засёк переадресацию")
                .positiveText("OK")
                .build();
        // Opens Main in every case. With a known session id, the server's Bye.wssp page is loaded
        // instead of finishing here; shouldOverrideUrlLoading finishes the screen when a Bye.wssp
        // URL passes through it. Without a session id, the screen finishes at once.
        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataKeeper.getInstance().startAct(ctx, Main.class);
                if(!overloadUrlSessionID.equals("")) {
                    String byeUrl = endPoint + "/Session/"+overloadUrlSessionID+"/Bye.wssp";
                    Log.d(TAG_test, "byeUrl=" + byeUrl);
                    webView.loadUrl(byeUrl);
                }
                else finish();
            }
        });

        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
                // As with back, postRunn clears the indicators 15 seconds later whether or not the
                // reload has finished.
                handler.postDelayed(postRunn, 15000);
            }
        });
        imageUser.setVisibility(View.VISIBLE);
        imageRefresh.setVisibility(View.GONE);
        if(DataKeeper.getInstance().getWhite()){
            whiteImage.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        serverString = "";
        try {
            serverString = intent.getStringExtra("server");
            Log.d("tag_", "serverString=" + serverString);

            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new MyWebChrome());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            Log.d("tag_", "userAgent String=" + webView.getSettings().getUserAgentString());
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            // The query (login and password) goes in a POST body, so it stays out of the URL.
            String[] login = serverString.split("\\?", 2);
            // Limit 2 splits only at the first "?": "srv/login?u=1&v=2" posts "u=1&v=2" to
            // "srv/login". A string without "?" leaves login one element long, so login[1] throws
            // into the catch below, which toasts and closes. A missing extra leaves serverString
            // null and fails the same way.
            webView.postUrl(login[0], login[1].getBytes());
            CookieManager.getInstance().setAcceptCookie(true);
        }
        catch (Exception e){
            Toast.makeText(ctx, "no server string", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // endPoint is read after the first post because only later callbacks use it.
        // String.valueOf turns a missing push extra into "null", so push becomes false instead of
        // throwing.
        try {
            endPoint = intent.getStringExtra("endPoint");
            if(String.valueOf(intent.getStringExtra("push")).equals("push")) push = true;
            else push = false;
            Log.d("tag_", "endPoint="+endPoint);
        }catch (Exception e){

        }

    }
    @Override
    protected void onResume() {
        DataKeeper.getInstance().setShowed(true);
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        // A pending postRunn would otherwise run on the closed screen.
        handler.removeCallbacks(postRunn);
        super.onDestroy();
    }
    boolean sendTokenForPush;
    /**
     * Runs at most once per screen, because sendTokenForPush is set before the load and later
     * calls only log. The session id comes from the current URL or, failing that, from the last
     * Hello.wssp URL seen. Nothing is sent until both that id and a stored registration id exist,
     * so postRunn and onPageFinished can keep calling this until then.
     */
    private void tryToSendPushToken(){
        if(!sendTokenForPush){
            Log.d("tag_", "trying sendind token");
            String sessionId = getSessionIdFromUrl(webView.getUrl());
            if(sessionId.equals("")) sessionId = overloadUrlSessionID;

            // Uses the application context saved by checkPLayServ; the result stays empty until
            // registerInBackground has stored an id for the current app version.
            regId = getRegistrationId(context);

            Log.d("tag_", "look for webView session id=" + sessionId +"token="+ regId);

            if(regId.length() != 0 && sessionId.length() != 0){

                sendTokenForPush = true;
                // sending makes the next onPageFinished step back over the token response;
                // clearing catched lets processHTML's OK branch act once.
                sending = true;
                String pushUrl = endPoint + "/Session/"+sessionId+"/setpushtoken.wcgp?token=" + regId + "&os=android";
                Log.d(TAG_test, "send push token");

                webView.loadUrl(pushUrl);
                catched = false;

                Log.d("tag_url",pushUrl);
            }
        }else Log.d("tag_", "already send");

    }
    private String getSessionIdFromUrl(String urlAll){
        String result = "";
        Log.d("tag_getSesID", "get SessionId from urlAll: " + urlAll);

        if(urlAll != null){
            if(!urlAll.contains("/Hello.wssp?")){
                Log.d("tag_getSesID", "url not contains Hello return empty ");
            }else{

                // The session id is the path segment just before the last one
                String[] parts = urlAll.split("/");
                result = parts[parts.length-2];

                if(result.length()>0)Log.d("tag_getSesID", "return sessonId from Path: " + result);
                else{
                    Log.d("tag_getSesID", "return no sessonId from Path: empty ");
                    result = "";
                }

            }
        }
        else Log.d("tag_getSesID", "url null ");

        return result;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data still answers the callback, with null, before the
        // callback is cleared so the page can request a file again.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_LOLLIPOP){
            // results stays null unless the pick succeeded with a data string; at most one file is
            // returned.
            Uri[] results = null;
            if(resultCode == RESULT_OK){
                String dataString = data.getDataString();
                if(dataString != null)
                    results = new Uri[]{ Uri.parse(dataString)};
            }
            mUploadMessageLollipop.onReceiveValue(results);
            mUploadMessageLollipop = null;
        }
    }

    /**
     * Assigned on registerInBackground's worker thread and logged by sendRegistrationIdToBackend;
     * tryToSendPushToken reads preferences into regId instead.
     */
    String regid;
    /**
     * Substitute your own GCM sender ID (project number) here.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    GoogleCloudMessaging gcm;

    /**
     * Static so the background registration task can reach it; checkPLayServ stores the
     * application context here rather than the activity.
     */
    private static Context context;

    /**
     * With Play Services present, a stored registration id is only logged. An empty one, including
     * one discarded after an app version change, triggers a background registration.
     */
    private void checkPLayServ(){

        context = getApplicationContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);

            regid = getRegistrationId(context);

            if (regid.isEmpty()) {
                registerInBackground();
            }else {
                sendRegistrationIdToBackend();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to resolve the problem
     * when possible, otherwise close the activity.
     */
    private boolean checkPlayServices() {
        // Returns false both when an error dialog is offered and when the device is unsupported;
        // only the unsupported case finishes the screen. The dialog uses request code 9000.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Gets the current registration ID for application on GCM service.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A registration ID stored by another app version is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The file is named after Main's simple class name rather than this activity's, so the
        // reads and writes in this class all share that file.
        return getSharedPreferences(Main.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // doInBackground runs off the main thread, where the blocking register call is made. On
        // IOException nothing is stored, so the next checkPLayServ call tries to register again.
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] objects) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
    /**
     * Logs the registration ID.
     */
    private void sendRegistrationIdToBackend() {
        Log.i(TAG, "regid="+regid);
    }



    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; when called from registerInBackground it runs on the worker
        // thread.
        editor.commit();
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // A missing package name becomes an unchecked exception that propagates out of
        // getRegistrationId and storeRegistrationId.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sends page file pickers to the system content chooser; the callbacks stored here are
     * answered in onActivityResult.
     */
    public class MyWebChrome extends WebChromeClient{

        // File chooser callback used by older WebView versions
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }




        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means this activity takes over the callback, which onActivityResult
            // must answer, with results or null, for request code 2.
            mUploadMessageLollipop = filePathCallback;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_LOLLIPOP);
            return true;
        }
    }



    /**
     * Exposed to page script as HTMLOUT. processHTML is called by the script injected in
     * onPageFinished and runs on a WebView thread, not the main thread, so its UI work is posted
     * through webView.post or runOnUiThread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Bodies from hosts other than those of serverString and endPoint are ignored; the
            // check uses the URL recorded by onPageStarted.
            if (!isServerPage(currentPageUrl)) {
                Log.d(TAG_test, "processHTML ignored for page: " + currentPageUrl);
                return;
            }
            Log.d(TAG_test, "html = " + html);
            // The bare OK body is the push-token response. It is acted on only after a token was
            // sent and while catched is false, and setting catched stops a second step back.
            if(html.equals("<html>OK</html>") && sendTokenForPush && !catched){
                Log.e("result", "cache");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("result", "post go back");
                        Log.d(TAG_test, "go back from OK after send push token");
                        if(DataKeeper.getInstance().getWhite()){
                            whiteImage.setVisibility(View.VISIBLE);
                        }
                        webView.goBack();
                    }
                });
                catched = true;
            }else {
                // The name is searched for until it is found. For <div
                // id="fullAccountName">ab@cd</div>, removing the opening tag and the six
                // characters of "</div>" leaves "ab@cd", which is cut at "@" to "ab"; a name
                // without "@" is kept whole. The non-greedy pattern stops at the first closing div
                // and, without DOTALL, does not span line breaks.
                if(parseredName.equals("")){
                    Pattern patternName = Pattern.compile("<div id=\"fullAccountName\">.*?</div>");
                    Matcher matcherName = patternName.matcher(html);
                    while (matcherName.find()) {

                        Log.d(TAG_test, " finded name ");
                        String sLink = matcherName.group();

                        Log.d(TAG_test, " sLink="+sLink);

                        sLink = sLink.replace("<div id=\"fullAccountName\">", "");
                        sLink = sLink.substring(0, sLink.length() - 6);

                        Log.d(TAG_test, " sLink after cut="+sLink);

                        int gavIndex = sLink.indexOf("@");
                        if(gavIndex == -1)
                            gavIndex = sLink.length();

                        parseredName = sLink.substring(0, gavIndex);

                        // Each match appends the name to the account at DataKeeper's last index
                        // and writes that account back, so several matches in one body add several
                        // names.
                        int last = DataKeeper.getInstance().getLast();
                        UserAccount accountLast = DataKeeper.getInstance().getAccounts().get(last);
                        accountLast.addName(parseredName);
                        DataKeeper.getInstance().editAccount(last,accountLast);

                    }
                }

                // A restoreSessionPage form triggers a fresh login post. The value read from the
                // form is only logged and then replaced by hello.wssp for the request.
                Pattern patternRestore = Pattern.compile("restoreSessionPage.*?value=\".*?\"");
                Matcher matcherLinkInside = patternRestore.matcher(html);
                boolean finded = false;
                Log.d(TAG_test, "start parse ");
                if (matcherLinkInside.find()) {
                    Log.d(TAG_test, " finded ");
                    Log.d(TAG_test, "indexOf(\"restoreSessionPage\")= " + html.indexOf("restoreSessionPage"));
                    String sLink = matcherLinkInside.group();
                    String valuePlus = sLink.substring(sLink.indexOf("=")+2,sLink.length()-1);
                    Log.e("result", "slinkRestore = " + sLink);
                    Log.e("result", "valuePlus = " + valuePlus);
                    Log.d(TAG_test, " value restoreSessionPage = " + valuePlus);
                    finded = true;
                    valuePlus = "hello.wssp";
                    final String finalValuePlus = valuePlus;
                    Log.d(TAG_test, " new val restoreSessionPage = " + valuePlus);
                    // iCounter counts consecutive restore pages: up to ten re-posts of the login,
                    // and on the eleventh such page in a row the OK dialog ends the screen. Any
                    // body without the marker resets the count to 0 below.
                    if (iCounter < 10) {
                        iCounter++;
                        Log.e("result", "server_string=" + serverString + "&restoreSessionPage=" + valuePlus);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("result", "run i:"+iCounter);
                                Log.d(TAG_test, "load server_string=" + serverString + "&restoreSessionPage=" + finalValuePlus);
                                webView.clearCache(true);
                                // Appended with "&", so serverString must already carry a query
                                // string. As at the start, the query goes in a POST body.
                                String[] login = (serverString + "&restoreSessionPage=" + finalValuePlus).split("\\?", 2);
                                webView.postUrl(login[0], login[1].getBytes());
                            }
                        });
                    } else {
                        WebViewAct.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                dialogOK.show();

                            }
                        });
                    }
                }
                Log.d(TAG_test, "stop parse");
                matcherLinkInside.reset();
                if (!finded)
                    iCounter = 0;
            }
        }
    }
    /**
     * Written both by processHTML on its WebView thread and by the dialog's OK handler on the main
     * thread.
     */
    int iCounter = 0;
    /**
     * Created with the activity on the main thread, so postRunn runs there.
     */
    final Handler handler = new Handler();
    /**
     * Scheduled 15 seconds after back, refresh, a Hello.wssp navigation or the token response, and
     * several may be pending at once. It hides the spinner and the white overlay, then retries the
     * token send.
     */
    Runnable postRunn = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                if(progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
            }
            whiteImage.setVisibility(View.GONE);

            Log.d("tag_", "post runnable GONE url="+webView.getUrl());
            tryToSendPushToken();
        }
    };
    String endPoint;
    String serverString;
    String lastLoadUrl = "";
    boolean catched = false;
    private String overloadUrlSessionID;
    /**
     * Volatile because onPageStarted writes it on the main thread while processHTML reads it on a
     * WebView thread.
     */
    private volatile String currentPageUrl;

    /**
     * Compares the URL's host, ignoring case, with the hosts of serverString and endPoint. A null
     * URL, a URL without a host, or null base hosts give no match.
     */
    private boolean isServerPage(String url) {
        if (url == null) return false;
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(hostOf(serverString)) || host.equalsIgnoreCase(hostOf(endPoint)));
    }

    private static String hostOf(String base) {
        return base == null ? null : Uri.parse(base).getHost();
    }
    class MyWebViewClient extends WebViewClient {

        /**
         * The user decides: yes proceeds, no cancels. The key listener also answers the handler
         * with cancel when back dismisses the dialog.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewAct.this);
            builder.setMessage(getString(R.string.str_ssl_error));
            builder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("tag_", "override url:" + url);
            Log.d(TAG_test, " override url:" + url);

            // A Hello.wssp URL supplies the session id used when the current URL carries none, and
            // schedules postRunn. A Bye.wssp URL closes the screen however it was reached.
            if (url.contains("/Hello.wssp?")) {
                overloadUrlSessionID = getSessionIdFromUrl(url);
                handler.postDelayed(postRunn, 15000);
            }
            lastLoadUrl = url;
            if(url.contains("Bye.wssp")) {
                finish();
            }
            // The default result lets the WebView load every URL itself; this method only observes
            // navigation.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.e("result", "will load url:" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded before this page's body can reach processHTML, whose host check depends on
            // it.
            currentPageUrl = url;
            Log.d("tag_url","on page started");
            progressBar.getIndeterminateDrawable().setColorFilter(Color.argb(255, 40, 163, 230), PorterDuff.Mode.SRC_ATOP);
            progressBar.setVisibility(View.VISIBLE);
            imageRefresh.setVisibility(View.GONE);
            if(DataKeeper.getInstance().getWhite()){
                whiteImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.d("tag_url","on page finished");

            // Hand the page body to MyJavaScriptInterface.processHTML
            webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.body.innerHTML+'</html>');");

            // The page that just finished is the push-token response. Stepping back returns to the
            // mail UI, and postRunn gets another chance after 15 s. catched keeps processHTML from
            // stepping back once more for the same OK body.
            if (sending){
                Log.d("tag_url","sending if");
                sending = false;
                catched = true;
                webView.goBack();
                handler.postDelayed(postRunn, 15000);
            }
            else{
                    // tryToSendPushToken does nothing here until both a session id and a
                    // registration id are known, so on ordinary pages this call is only a retry.
                    tryToSendPushToken();

                Log.d("tag_url","set visible GONE");
                progressBar.setVisibility(View.GONE);
                setVisibleImageRefresh();
                whiteImage.setVisibility(View.GONE);
            }

        }
    }
}
