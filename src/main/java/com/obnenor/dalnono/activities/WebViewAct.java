/*
 * Shows a server's web session in a WebView and, once a session id is known, sends this device's
 * push registration id to that session. onCreate binds the views, starts push registration, and
 * POSTs the query of the "server" extra to its base URL. After that, MyWebViewClient tracks page
 * loads, and every finished page's body is passed through the HTMLOUT bridge to
 * MyJavaScriptInterface.processHTML. Sending the token is a detour: tryToSendPushToken loads the
 * setpushtoken URL and sets sending, so the next onPageFinished goes back instead of running the
 * normal finish steps. postRunn, posted with a 15 second delay after back, refresh, Hello.wssp
 * redirects and the token detour, clears the loading indicators and retries the send.
 */
package com.obnenor.dalnono.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.obnenor.dalnono.R;
import com.obnenor.dalnono.data.DataKeeper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewAct extends AppCompatActivity {
    /**
     * ButterKnife.bind in onCreate fills these through WebViewAct$$ViewBinder, which assigns them
     * directly, so they can't be private.
     */
    @Bind(R.id.webView) WebView webView;
    @Bind(R.id.progressBar) ProgressBar progressBar;
    @Bind(R.id.imageUser) ImageView imageUser;
    @Bind(R.id.imageRefresh) ImageView imageRefresh;
    @Bind(R.id.whiteImage)
    ImageView whiteImage;

    // Three quick taps toggle the white cover screen shown while pages load
    @OnClick(R.id.sdbutton) void turnOnShowAll(){
        // tapCounter starts at 1 and each tap adds one, so the first two taps only count and the
        // third finds 3. Any further tap before the reset toggles again.
        if(tapCounter >= 3) {
            // Turning the cover on only sets the flag, and whiteImage appears from the next
            // onPageStarted. Turning it off hides it at once.
            if(DataKeeper.getInstance().getWhite()){
                DataKeeper.getInstance().setWhite(false);
                Toast.makeText(ctx, "white screen off", Toast.LENGTH_SHORT).show();
                whiteImage.setVisibility(View.GONE);
            }else {
                DataKeeper.getInstance().setWhite(true);
                Toast.makeText(ctx, "white screen on", Toast.LENGTH_SHORT).show();
            }
        }
        tapCounter++;
        // Every tap queues its own reset to 1. The reset queued by the first tap fires first, so
        // the third tap must come within about a second of the first.
        handlerShow.postDelayed(new Runnable() {
            @Override
            public void run() {
                tapCounter = 1;
            }
        }, 1000);
    }
    private int tapCounter = 1;

    /**
     * Application context set in checkPLayServ. getRegistrationId calls from tryToSendPushToken
     * and the background registration read it, so it is null until onCreate has run checkPLayServ.
     */
    private static Context context;
    private boolean push = false;
    /**
     * Carries only the tap-counter resets, apart from handler and its postRunn timeouts.
     */
    final Handler handlerShow = new Handler();
    Context ctx;
    /**
     * Shown when session restores hit their limit. Its OK button zeroes iCounter and closes the
     * activity.
     */
    MaterialDialog dialogOK;
    MaterialDialog dialogCatch;
    /**
     * The "server" extra, holding a base URL and a query. It is split at the first '?' into POST
     * target and body, both at start and on every session restore.
     */
    String serverString;

    /**
     * Counts consecutive session restores. processHTML raises it for each restore and zeroes it on
     * a page without the restoreSessionPage marker, so the limit of 10 counts only an unbroken
     * run.
     */
    int iCounter=0;
    /**
     * Created with the activity on the main thread; it delays postRunn by 15 seconds.
     */
    final Handler handler = new Handler();
    // Hides the loading indicators if the page never reports completion, then retries sending the push token
    Runnable postRunn = new Runnable() {
        @Override
        public void run() {
            if (progressBar!=null && progressBar.getVisibility()==View.VISIBLE) progressBar.setVisibility(View.GONE);
            whiteImage.setVisibility(View.GONE);
            Log.d("tag_", "post runnable GONE url=" + webView.getUrl());
            // tryToSendPushToken does nothing once sendTokenForPush is true, so repeated runs of
            // postRunn send the token at most once per onCreate.
            tryToSendPushToken();
        }
    };

    String lastLoadUrl = "";

    @Override
    public void onBackPressed() {
        // An index above 0 means there is an earlier page. The delayed postRunn hides the spinner
        // if going back never reaches onPageFinished.
        if (webView.copyBackForwardList().getCurrentIndex() > 0) {
            webView.goBack();
            handler.postDelayed(postRunn,15000);
        } else {
            // On the first page, back does not leave the activity: it offers the refresh button
            // and hides the spinner instead.
            webView.getSettings().setUseWideViewPort(true);
            imageRefresh.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Refresh is offered only on the first history entry, where back has nothing to go to.
     */
    private void setVisibleImageRefresh(){
        if (webView.copyBackForwardList().getCurrentIndex() == 0) imageRefresh.setVisibility(View.VISIBLE);
        else imageRefresh.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        ctx = this;

        // Token state is reset on every create, so each new activity tries the send again.
        iCounter = 0;
        sendTokenForPush = false;
        regId = "";

        sending = false;
        overloadUrlSessionID = "";

        // Starts background registration when no id is stored for this app version.
        // tryToSendPushToken later reads the stored id back from SharedPreferences.
        checkPLayServ();

        dialogOK =
                new MaterialDialog.Builder(this)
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
        dialogCatch =
                new MaterialDialog.Builder(ctx)
                        .content("Сессия истекла, засёк переадресацию")
                        .positiveText("OK")
                        .build();
        // The user icon opens Main and finishes this activity, so the session page doesn't stay
        // under it.
        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataKeeper.getInstance().startAct(ctx, Main.class);
                finish();
            }
        });
        // The delayed postRunn hides the spinner and retries the token send if the reload never
        // finishes.
        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                handler.postDelayed(postRunn,15000);
            }
        });
        imageUser.setVisibility(View.VISIBLE);
        imageRefresh.setVisibility(View.GONE);
        // With the flag on, the cover starts visible and hides the first load.
        if(DataKeeper.getInstance().getWhite()) whiteImage.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        serverString = "";
        // A missing "server" extra makes split throw on null, and a string without '?' leaves
        // login[1] out of range. Either way the catch shows a toast and finishes before anything
        // else is set up.
        try{
            serverString = intent.getStringExtra("server");
            Log.d("tag_", "serverString=" + serverString);

            // The client and bridge are installed before the first load, so even the first page
            // reaches onPageFinished and processHTML.
            webView.setWebViewClient(new MyWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);

            // The name HTMLOUT must match window.HTMLOUT in the script that onPageFinished loads.
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            Log.d("tag_", "userAgent String=" + webView.getSettings().getUserAgentString());

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);


            // With no cache and a cleared cache, every page, restores included, comes from the
            // server.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);

            // The query (login and password) goes in a POST body, so it stays out of the URL.
            String[] login = serverString.split("\\?", 2);
            webView.postUrl(login[0], login[1].getBytes());
            CookieManager.getInstance().setAcceptCookie(true);
        }catch (Exception e){
            Toast.makeText(ctx, "no server string", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try{
            // endPoint is the base of the setpushtoken URL built in tryToSendPushToken.
            endPoint = intent.getStringExtra("endPoint");
            // String.valueOf turns a missing extra into "null", so a missing extra gives false
            // instead of throwing.
            if( String.valueOf(intent.getStringExtra("push")).equals("push")) push = true;
            else push = false;

            Log.d("tag_", "endPoint=" + endPoint);
        }catch (Exception e){}

    }

    @Override
    protected void onResume() {
        // Marks in DataKeeper that this screen has been shown; this runs on every resume, not only
        // the first.
        DataKeeper.getInstance().setShowed(true);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A pending postRunn would otherwise run on the closed screen.
        handler.removeCallbacks(postRunn);
        super.onDestroy();
    }

    /**
     * Drives the spinner, refresh button and cover from the WebView's navigation callbacks, which
     * the WebView calls on the main thread.
     */
    class MyWebViewClient extends WebViewClient {
        // Lets the user decide whether to continue despite a certificate problem
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewAct.this);
            builder.setMessage(getString(R.string.str_ssl_error));
            builder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // proceed loads the page despite the certificate error; cancel stops the load.
                    handler.proceed();
                }
            });
            builder.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            // Back on the dialog counts as No: it cancels the load as well as dismissing, so the
            // handler still gets an answer.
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
            Log.d("test", " override url:" + url);
            // A Hello.wssp redirect carries the session id in its path. It is saved because
            // tryToSendPushToken falls back to it when webView.getUrl yields no id. postRunn
            // retries the send 15 seconds later.
            if(url.contains("/Hello.wssp?")){
                overloadUrlSessionID = getSessionIdFromUrl(url);
                handler.postDelayed(postRunn,15000);

            }
            lastLoadUrl = url;
            // Reaching Bye.wssp ends the session screen by finishing the activity.
            if(url.contains("Bye.wssp")){
                finish();
            }
            // The base WebViewClient returns false, which lets the WebView load the URL itself.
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
            Log.d("tag_url", "on page started");
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(Color.argb(255, 40, 163, 230), PorterDuff.Mode.SRC_ATOP);
            progressBar.setVisibility(View.VISIBLE);
            imageRefresh.setVisibility(View.GONE);

            // This only shows the cover. Hiding it is left to onPageFinished, postRunn and the tap
            // toggle.
            if (DataKeeper.getInstance().getWhite())
                whiteImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("tag_url", "on page finished");
            // Hand the page body to MyJavaScriptInterface.processHTML
            webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.body.innerHTML+'</html>');");
            // sending is set when the token URL was loaded, so the page that just finished is the
            // token reply. Go back to the session page instead of treating it as a normal page;
            // catched keeps processHTML from going back once more for the same reply.
            if(sending) {
                Log.d("tag_url", "sending if");
                sending = false;
                catched = true;
                webView.goBack();
                handler.postDelayed(postRunn,15000);
            }
            else {
                // Every normal page finish retries the send. The token goes out from the first
                // finished page that has a session id, from its URL or the saved redirect, once a
                // registration id is stored.
                tryToSendPushToken();
                Log.d("tag_url", "set visible GONE");
                progressBar.setVisibility(View.GONE);
                setVisibleImageRefresh();
                whiteImage.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Set when the token URL is loaded. It blocks further sends and lets processHTML react to the
     * OK reply.
     */
    boolean sendTokenForPush;
    String regId;

    private static final String TAG_test = "test";

    /**
     * True from loading the token URL until the next onPageFinished.
     */
    boolean sending;
    /**
     * Session id from the last Hello.wssp redirect, used when the current URL gives none.
     */
    private String overloadUrlSessionID;

    private void tryToSendPushToken(){
        if (sendTokenForPush == false) {
            Log.d("tag_", "trying sendind token");

            String sessionID = getSessionIdFromUrl(webView.getUrl());
            if (sessionID.equals("")) sessionID = overloadUrlSessionID;

            // The stored id is read each time, so one saved by the background registration after
            // onCreate is picked up here.
            regId = getRegistrationId(context);

            Log.d("tag_", "look for webView session id=" + sessionID + "token=" + regId);
            String url = "";
            // A registration id and a session id are both needed. If either is empty, no flag is
            // set, and a later page finish or postRunn tries again.
            if (regId.length() != 0) {
                if (sessionID.length() != 0) {
                    sendTokenForPush = true;
                    sending = true;
                    url = endPoint + "/Session/" + sessionID + "/setpushtoken.wcgp?token=" + regId + "&os=android";
                    Log.d(TAG_test, "send push token");
                    webView.loadUrl(url);
                    // loadUrl returns before the reply arrives, so catched is cleared first. That
                    // lets the reply's handling in onPageFinished or processHTML set it again.
                    catched = false;
                    Log.d("tag_url", url);
                }
            }
        }else{
            Log.d("tag_", "already send");
        }
    }

    String endPoint;
    // The session id is the path segment right before the Hello.wssp page
    private String getSessionIdFromUrl(String urlAll){
        String sessionID_local = "";

        Log.d("tag_getSesID", "get SessionId from urlAll: " + urlAll);
        // Returns "" rather than null for null or non-Hello URLs, so callers only test for an
        // empty id.
        if(urlAll == null) {
            Log.d("tag_getSesID", "url null ");
            return sessionID_local;
        }else if(!urlAll.contains("/Hello.wssp?")){
            Log.d("tag_getSesID", "url not contains Hello " + "return empty ");
            return sessionID_local;
        }

        String[] parts = urlAll.split("/");
        sessionID_local = parts[parts.length - 2];
        if (sessionID_local.length() > 0) {
            Log.d("tag_getSesID", "return sessonId from Path: " + sessionID_local);
        } else{
            Log.d("tag_getSesID", "return no sessonId from Path: "+ "empty ");
            sessionID_local = "";
        }
        return sessionID_local;
    }

    /**
     * Keys for the id and the versionCode it was stored under, in the preferences file opened by
     * getGCMPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "GCMDemo";


    GoogleCloudMessaging gcm;
    /**
     * regid holds the id found in checkPLayServ or returned by the background registration.
     * tryToSendPushToken reads the stored copy into regId instead.
     */
    String regid;

    private void checkPLayServ(){
        // context must be set before getRegistrationId and the background task use it.
        context = getApplicationContext();

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            // An empty id means none is stored or it was stored under another versionCode, so
            // registration runs again.
            if (regid.isEmpty()) {
                registerInBackground();
            } else {
                sendRegistrationIdToBackend();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // Returns false whenever Play Services isn't ready: a fixable problem shows Play Services'
        // dialog, anything else finishes the activity, and either way no registration starts.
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

    // A stored registration id is only valid for the app version it was registered with
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A missing version reads as Integer.MIN_VALUE, so it counts as changed. An id stored
        // under versionCode 5 is dropped once the app is at 6, and checkPLayServ then registers
        // again.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Opens the activity's private preferences file named by Main's simple class name; the context
     * argument isn't used.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(Main.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * gcm.register blocks on the network, so it runs in doInBackground. Storing the result is what
     * lets later getRegistrationId calls, including those in tryToSendPushToken, find it.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        }.execute(null, null, null);
    }


    private void sendRegistrationIdToBackend() {
        Log.i(TAG, "regid=" + regid);
    }
    /**
     * Stores the id together with the current versionCode, the pair getRegistrationId checks.
     * commit writes synchronously on the calling background thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }




    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is rethrown unchecked, so the caller gets no fallback version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Set once the reply to the token request has been handled, by onPageFinished's sending branch
     * or by processHTML. The other of the two then doesn't go back a second time.
     */
    boolean catched = false;

    /**
     * The WebView calls these methods on a background thread, so every view change here goes
     * through webView.post or runOnUiThread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            Log.d("test", "html = " + html);

            // The injected script wraps the body in <html> tags, so only a body of exactly "OK"
            // matches.
            if(html.equals("<html>OK</html>") && sendTokenForPush && !catched){
                // The push token request answered OK: return to the previous page
                Log.e("result", "cache");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("result", "post go back");
                        Log.d("test", "go back from OK after send push token");
                        if(DataKeeper.getInstance().getWhite()) whiteImage.setVisibility(View.VISIBLE);
                        webView.goBack();
                        catched = true;
                    }
                });
            } else {
                // A restoreSessionPage field means the session expired: reload the start page, at most 10 times in a row
                Pattern patternRestore = Pattern.compile("restoreSessionPage.*?value=\".*?\"");
                Matcher matcherLinkInside = patternRestore.matcher(html);

                boolean finded = false;
                String valuePlus;

                Log.d("test", "start parse ");
                if (matcherLinkInside.find())
                {
                    Log.d("test"," finded ");

                    Log.d("test", "indexOf(\"restoreSessionPage\")= " + html.indexOf("restoreSessionPage"));

                    String sLink = matcherLinkInside.group();
                    // Cuts from two characters past the first '=' to just before the last quote,
                    // so the example gives abc. The result is only logged, because it is replaced
                    // with hello.wssp below.
                    valuePlus = sLink.substring(sLink.indexOf("=") + 2, sLink.length() - 1);

                    Log.e("result", "slinkRestore = " +sLink);
                    Log.e("result", "valuePlus = " + valuePlus);

                    Log.d("test", " value restoreSessionPage = " + valuePlus);

                    finded = true;
                    valuePlus = "hello.wssp";

                    final String finalValuePlus = valuePlus;

                    Log.d("test"," new val restoreSessionPage = " + valuePlus);

                    // Below 10 the start request is posted again with restoreSessionPage added, so
                    // the eleventh marked page in a row shows dialogOK instead.
                    if(iCounter < 10) {
                        iCounter++;

                        Log.e("result","server_string="+serverString+"&restoreSessionPage="+valuePlus);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("result", "run i:"+iCounter);
                                Log.d("test", "load server_string=" + serverString + "&restoreSessionPage=" + finalValuePlus);
                                webView.clearCache(true);
                                // Appends with '&', so serverString must already carry a query
                                // string. As at the start, the query goes in a POST body.
                                String[] login = (serverString + "&restoreSessionPage=" + finalValuePlus).split("\\?", 2);
                                webView.postUrl(login[0], login[1].getBytes());
                            }
                        });
                    } else{
                        // Dialogs must be shown on the main thread, not the bridge thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogOK.show();
                            }
                        });
                    }
                }
                Log.d("test","stop parse");
                matcherLinkInside.reset();
                // Only a page without the marker ends the run. The OK branch above leaves iCounter
                // as it is.
                if(!finded) iCounter = 0;
            }
        }
    }

}
