package com.qualetra.app.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import cloud.shoplive.sdk.ShopLive;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualetra.app.BarcodeHelper;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.MainActivity;
import com.qualetra.app.ServerConfig;
import com.qualetra.app.UrlConst;
import com.qualetra.app.barcode.SearchBarcodeActivity;
import com.qualetra.app.crop.CropActivity;
import com.qualetra.app.imagesearch.gallery.PreviewSelectActivity;
import com.qualetra.app.network.data.popup.DspPopupList;
import com.qualetra.app.network.data.popup.NativePopup;
import com.qualetra.app.network.data.search.SearchTabForApp;
import com.qualetra.app.photoediting.EditImageActivity;
import com.qualetra.app.push.SsfPushApi;
import com.qualetra.app.utils.AnalyticsTracker;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.FileUtil;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.NetManager;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.utils.PermissionUtil;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.utils.UrlUtils;
import com.qualetra.app.webview.OnWebTouchListener;
import com.qualetra.app.webview.WebChromeClientBase;
import com.qualetra.app.webview.WebViewScrollListener;
import com.qualetra.app.webview.util.WebConfig;
import com.qualetra.app.webview.util.MWebview;
import com.qualetra.app.widgets.bottompopup.BottomPopupFragment;
import com.qualetra.app.widgets.contentspopup.ContentsPopupFragment;
import com.qualetra.app.widgets.fullpopup.FullPopupFragment;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import events.BarcodeEvent;
import events.WebViewEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the three abstract hooks that get first say over app schemes, redirects and
 * URL overrides. The webView, currentPageUrl, hostActivity, fnbLayout and referrer fields it uses
 * are inherited from BaseGnbActivity.
 */
public abstract class BaseWebviewActivity extends BaseGnbActivity implements View.OnClickListener {
    
    private String logTag = "BaseWebViewActivity";
    /**
     * Set again in every onPageStarted. shouldOverrideUrlLoading compares it with the time of the
     * request to tell automatic redirects from user navigation, and the field initializer gives it
     * a value before the first page starts.
     */
    private long pageLoadStartTime = System.currentTimeMillis();
    /**
     * Set true when a page starts and cleared once progress passes 50.
     */
    private boolean isPageLoading = false;

    /**
     * Updated by the touch listener. A URL request within 150 ms of this time counts as a tap in
     * the redirect checks of shouldOverrideUrlLoading.
     */
    private long lastTouchTime;
    /**
     * While true, onPageStarted on a BrandMainTabActivity host skips requestData for one page
     * start. It is reset to false after every page start.
     */
    public boolean isFirstDataRequest = false;
    /**
     * Keeps the last event handed to EventBus by postWebViewEvent.
     */
    public WebViewEvent webViewEvent;

    /**
     * Looked up in initLayout. May stay null if the layout has no app bar, which setVisibleGnb
     * checks.
     */
    private AppBarLayout appBarLayout;

    /**
     * The "prefs" file holds the pending-push marker "pushYn" and its target "url", which onResume
     * consumes.
     */
    private SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused for every write, each followed by commit.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Lets ObjectAnimator animate the WebView's vertical scroll: get reads scrollY and set scrolls
     * to the new Y while keeping the current X. The name passed to the Property is not used by
     * this code.
     */
    private final Property<WebView, Integer> scrollYProperty = new Property<WebView, Integer>(Integer.class, "") {
        @Override
        public Integer get(WebView webView) {
            return webView.getScrollY();
        }
        @Override
        public void set(WebView webView, Integer value) {
            webView.scrollTo(webView.getScrollX(), value);
        }
    };
    /**
     * Registered in onCreate because registerForActivityResult has to be called before the
     * activity is started. Results are delivered to onPickImagesResult.
     */
    private ActivityResultLauncher<Intent> pickImagesLauncher;

    /**
     * Set by onShowFileChooser from the chooser mode or by the upload schemes. Read after the 6000
     * permission grant to choose a multi or single gallery pick, and by openImageChooser as the
     * allow-multiple flag.
     */
    public boolean isMultiSelect = false; //멀티 업로드 구분자
    /**
     * Caps how many picked images onPickImagesResult keeps and decides preview versus edit in
     * startPreviewAndEdit. Upload schemes set it to 1 for single uploads or parse it from
     * "fileCount".
     */
    private int uploadFileCountLimit = 10; //멀티 업로드 기본값
    /**
     * Shared target for camera captures, crop output and resized copies. createTempImageFile and
     * createImageFile replace it, and several result branches fall back to it when the result
     * intent carries no URI.
     */
    public File tempFile;
    /**
     * Pending callback from the WebView file chooser. Each path that finishes or aborts a chooser
     * passes a value or null to it and then clears the field, so the page's file input is answered
     * once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Name of the page's file input, echoed back in OnAppImagePicked and OnAppMultiImagePicked so
     * the page knows which field the images belong to.
     */
    private String inputName;
    /**
     * File path of a gallery pick between resolving it and starting the crop. It is reset to ""
     * afterwards.
     */
    private String imgPath;

    /**
     * Order matters: the screen name is sent before super, the cookie manager and WebView are
     * prepared before any load, and the picker launcher is registered while the activity is still
     * being created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("++ onCreate()");
        sendScreenName(screenName, "");
        super.onCreate(savedInstanceState);

        // onPause calls CookieSyncManager.getInstance().sync(), which needs this instance to exist
        // first.
        CookieSyncManager.createInstance(this);

        // Remote WebView debugging is enabled only when the app was built with the debuggable
        // flag.
        int flag = getApplicationInfo().flags;
        if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        initWebViewAndListeners();

        // Must be set here because onResume reads prefs, and onCreate always precedes onResume.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Debug-only dump of the cookies the WebView holds.
        if (BaseActivity.isCookieCheck) { logCookies("onCreate"); }

        // With no network, only the error dialog is shown and no URL is loaded.
        startWebViewByNetwork();
        registerPickImagesLauncher();
    }

    /**
     * A subclass may assign webView before this runs; otherwise the view with id webview is used.
     * initWebView returns early on null, and the listeners are attached only when a view exists.
     */
    protected void initWebViewAndListeners() {
        Logger.d("++ initWebView()");

        if (webView == null) {
            webView = (MWebview) findViewById(R.id.webview);
        }
        initWebView(webView);

        if (webView != null) {
            webView.setOnScrollListener(new WebViewScrollListener() {
                @Override
                public void onScrollChanged(View view, int x, int y, int oldx, int oldy) {
                    // The scroll position and its delta go to the bar offset logic: a scroll from
                    // y=300 to y=420 passes y=420 and offsetChange=120, and scrolling back gives a
                    // negative change.
                    int offsetChange = y - oldy;
                    updateFnbOffset(y, offsetChange);
                }
            });

            webView.setOnTouchListener(new OnWebTouchListener() {
                @Override
                public void onTouch() {
                    // Only the time is recorded. shouldOverrideUrlLoading uses it to judge whether
                    // a URL request followed a tap.
                    lastTouchTime = System.currentTimeMillis();
                }
            });
        }
    }

    private void startWebViewByNetwork() {
        int networkType = NetManager.sharedManager(this).getNetworkType();
        if (networkType == NetManager.TYPE_NOT_CONNECTED) {
            showNetworkErrorDialog();
        } else {
            startWebView();
        }
    }

    /**
     * Writes the cookies for the configured host and for one fixed store host to the debug log
     * under a single tag.
     */
    private void logCookies(String tag) {
        CookieManager cookieManager = CookieManager.getInstance();
        Logger.d("debugLogCookie", "webview : cookie check ************* " + tag + " *********************************** ");
        String cookie = cookieManager.getCookie(ServerConfig.getHostHttpUrl());
        Logger.d("debugLogCookie", "\nwebview : " + tag + " : \nmbCookieUrlCookie ( " + ServerConfig.getHostHttpUrl() + " ) : \n" + cookie);
        Logger.d("debugLogCookie", "\nwebview : " + tag + " : \nmbCookieUrlSCookie ( https://store.example ) : \n" + cookieManager.getCookie("https://store.example"));
        Logger.d("debugLogCookie", "\nwebview : cookie check ************************************************ ");
    }

    /**
     * Registration is guarded because EventBus rejects a second register call for the same
     * subscriber; onPause unregisters on every pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("++ onResume()");

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A settings page is reloaded on each resume. Its onPageFinished then pushes the stored
        // push agreement back into the page, so a change made outside the page is reflected.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            if (webView.getUrl().contains("/public/common/setting")) {
                Logger.d(">> ######## reload");
                reloadView();
            }
        }

        // TMS PUSH Check
        Intent in = getIntent();
        // A pending push is marked by "pushYn" = "Y" and its target page is stored under "url".
        // Because getString is given a non-null default, this outer block is entered whenever the
        // preference is absent.
        String pushYnCheck = prefs.getString("pushYn", "");
        if ( pushYnCheck != null ) {
            String pushYn = in.getStringExtra("pushYn");
            final Uri url = in.getData();
            String push_url = prefs.getString("url", "");

            if (BaseActivity.isDebug) { Logger.d("TMSPUSH", "TMS : onResume : in.getExtras()  : " + in.getExtras() + "\n / pushYn :" + pushYn + " / " + in.getStringExtra("pushYn") + " / uri :" + url);  }
            if (BaseActivity.isDebug) { Logger.d("TMSPUSH", "TMS : onResume : pushYn : " + pushYn);  }
            if (BaseActivity.isDebug) { Logger.d("TMSPUSH", "TMS : onResume : push_url : " + push_url + " / if : " + (push_url.length() > 5));    }

            // Only the "Y" marker opens the push page. Clearing "pushYn" below, with a synchronous
            // commit, stops the same push from being opened again on the next resume.
            if ( "Y".equals(pushYnCheck) && push_url != null ) {
                Logger.d("TMSPUSH", "TMS : prefs.getString : pushYn : " + prefs.getString("pushYn", ""));
                Logger.d("TMSPUSH", "TMS : prefs.getString : push_url : " + prefs.getString("push_url", ""));
                Logger.d("TMSPUSH", "TMS : webView.getUrl() : " + webView.getUrl());

                prefsEditor.putString("pushYn","");
                prefsEditor.putString("push_url","");
                prefsEditor.commit();

                Logger.d("TMSPUSH", "TMS : prefs.getString : pushYn : " + prefs.getString("pushYn", ""));
                Logger.d("TMSPUSH", "TMS : prefs.getString : push_url : " + prefs.getString("push_url", ""));

                if (BaseActivity.isDebug) { Logger.d("TMSPUSH", "TMS : onResume : getIntent().getExtras()  : " + getIntent().getExtras()); }

                // Clears the launch intent's data so that later reads of getIntent().getData() no
                // longer see the deep link.
                getIntent().setData(null);
                if (BaseActivity.isDebug) { Logger.d("TMSPUSH", "TMS : onResume : getIntent().getExtras()  : " + getIntent().getExtras()); }

                webView.stopLoading();

                // Loads the push page in place of whatever was loading.
                changeUrl(push_url);

            }

        }

        if (BaseActivity.isDebug) { Logger.d(logTag, "TMS : onResume() ***************[ push check end ] **************"); }

        // Runs on every resume, so each resume schedules its own delayed intro screen-name report.
        offIntro();

    }

    private void offIntro() {
        Logger.d("APP_Intro", "APP_Intro :: offIntro() ");
        // The Handler is created in onResume on the main thread, so the delayed report runs there
        // 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d("APP_Intro", "APP_Intro :: offIntro() : Handler().postDelayed(new Runnable()... ");
                sendScreenName(introScreenName, null);
            }
        }, 3000L);
    }

    /**
     * The launcher uses the generic StartActivityForResult contract because
     * openFileUploadFromGalleryMulti builds different intents for different API levels.
     */
    private void registerPickImagesLauncher() {
        pickImagesLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPickImagesResult
        );
    }

    /**
     * A cancel or an empty result is turned into an exception that is only logged, so nothing
     * reaches the page and no further screen opens. Successful picks continue to
     * startPreviewAndEdit.
     */
    private void onPickImagesResult(ActivityResult result) {
        Logger.i("GalPerm", ">> pickImagesLauncher result");

        try {
            if (result.getResultCode() != Activity.RESULT_OK) {
                throw new Exception("Not OK!");
            }

            if (result.getData()==null) {
                throw new Exception("Intent Data Null!");
            }

            Intent data = result.getData();
            ArrayList<Uri> uris = new ArrayList<>();

            if (data.getClipData() != null) {
                Logger.d("GalPerm", ">> 멀티 선택");
                ClipData clipData = data.getClipData();
                int clipCount = clipData.getItemCount();

                // Multi-picks are cut to uploadFileCountLimit: with 12 images picked and a limit
                // of 10, only the first 10 are kept. The older GET_CONTENT picker has no count
                // limit of its own, so this cut is where the limit applies.
                for (int i = 0; i < Math.min(clipCount, uploadFileCountLimit); i++) {
                    Uri imageUri = clipData.getItemAt(i).getUri();
                    uris.add(imageUri);
                }

            } else if (data.getData() != null) {
                // A single pick arrives as plain data instead of ClipData.
                Logger.d("GalPerm", ">> 단일 선택");
                Uri uri = data.getData();
                Logger.d("GalPerm",">> ############ before uri = " + uri.toString());

                // Document URIs are turned into a file path by AppUtils.getPath and reparsed, so
                // the URI handed on is built from that path.
                if (DocumentsContract.isDocumentUri(this, uri)) {
                    uri = Uri.parse(AppUtils.getPath(this, uri));
                }
                Logger.d("GalPerm",">> ############ after uri = " + uri.toString());

                uris.add(uri);
            }

            // An intent with neither ClipData nor data leaves the list empty, and nothing further
            // happens.
            if (!uris.isEmpty()) {
                startPreviewAndEdit(uris);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("GalPerm", "PickMultiImageLauncher error : " + e.getMessage());
        }
    }

    /**
     * Chooses the first URL to load. A shop URL carried behind the kakao_scheme link prefix wins,
     * then the url parameter of a qualetra-app gotourl link, and only on first launch the
     * subclass's currentPageUrl.
     */
    private void loadFromIntent(boolean isOnNewIntent, Intent in) {

        // url 설정
        Logger.d("WebView", "WebView :: loadWebView : onNewIntent / intent.getExtras() : " + isOnNewIntent + " / " + in.getExtras());
        // uri, url and urls stay null when the intent has no data string, which leaves only the
        // first-launch branch.
        Uri uri = null;
        String url = null;
        String urls = null;

        // 카카오 링크로 접속 여부 확인
        if (in.getDataString() != null) {
            Logger.i("getIntentExtra", in.getDataString());

            if (in.getDataString().startsWith(getString(R.string.kakao_scheme))) {

                // Strips the fixed link prefix so only the target remains:
                // "<scheme>://kakaolink?url=<target>" becomes "<target>".
                urls = in.getDataString().replace(getString(R.string.kakao_scheme) + "://kakaolink" + "?url=", "");
            }
            if (in.getDataString().startsWith("qualetra-app")) {

                uri = Uri.parse(in.getDataString());
                String host = uri.getHost();

                // For qualetra-app links only the gotourl host is read, and its url query
                // parameter is the candidate target.
                if (host.equals("gotourl")) {

                    url = uri.getQueryParameter("url");
                }
            }
        }

        // Both candidates must pass UrlUtils.isShopUrl; any other URL falls through to the
        // first-launch handling.
        if (urls != null && UrlUtils.isShopUrl(urls)) {
            changeUrl(urls);
        } else if (url != null && UrlUtils.isShopUrl(url)) {
            changeUrl(url);
        } else if (!isOnNewIntent) {
            // Reads getIntent() instead of the parameter. In this branch isOnNewIntent is false,
            // and startWebView passes getIntent(), so the two are the same intent.
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                String detectedJson = bundle.getString("DETECTED_JSON");
                if (!TextUtils.isEmpty(detectedJson)) {
                    onDetectedJson();
                }
            }

            // 화면 분기
            if (this instanceof BrandMainWebViewActivity ||
                    this instanceof BrandMainTabActivity ||
                    this instanceof CategoryListActivity ||
                    this instanceof SimpleAuthViewActivity ||
                    this instanceof DetailActivity ||
                    this instanceof WebViewCommunityActivity ||
                    this instanceof WebViewBigEventActivity) {
                // Only the listed subclasses get currentPageUrl loaded here. The other subclasses
                // only log it and must start their own load.
                Logger.i("WEBURL", ">> Load Starting Url = " + currentPageUrl);
                changeUrl(currentPageUrl);
            } else {
                Logger.i("WEBURL", ">> LOAD STARTING URL = " + currentPageUrl);
            }
        }
    }

    /**
     * Hook with an empty body. It is called from onLoadResource, onProgressChanged above 90 and
     * the loadingcomplete scheme, so an override can run several times for one page.
     */
    protected void onPageLoadComplete() {
    }

    /**
     * Hook with an empty body, called on first launch when the intent extras carry a non-empty
     * DETECTED_JSON string.
     */
    protected void onDetectedJson() {
    }

    /**
     * Hook with an empty body. onShowFileChooser calls it in place of openImageChooser when the
     * chrome client was created with a WebViewCommunityActivity.
     */
    protected void onCommunityFileChooser() {
    }

    /**
     * Subclasses can override this to start differently. The base version reads the launch intent
     * as a first launch.
     */
    protected void startWebView() {
        Logger.d("++ startWebView()");
        loadFromIntent(false, getIntent());
    }

    /**
     * Unregistering here pairs with the registration in onResume, so EventBus events are handled
     * only while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        Logger.d("++ onPause()");
        EventBus.getDefault().unregister(this);
        // Writes the WebView cookies to storage before the activity may be stopped or killed.
        CookieSyncManager.getInstance().sync();
        Logger.d("WebApp", "onPause : cookie sync to flash");
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent directly without calling setIntent, so getIntent() still returns
        // the launch intent. isOnNewIntent=true keeps currentPageUrl from being reloaded when the
        // new intent has no usable link.
        loadFromIntent(true, intent);
    }

    @Override
    protected void onStop() {
        Logger.d("++ onStop()");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Logger.d("++ onStart()");
        super.onStart();
    }

    /**
     * The WebView is destroyed after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Before finishing, history is cleared, JavaScript is disabled and loading is stopped, so the
     * page cannot run more script while the screen closes. A non-null intent is returned as
     * RESULT_OK; null closes with the animation only.
     */
    @Override
    protected void closeWithResult(Intent intent) {
        super.closeWithResult(intent);
        if (webView != null) {
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.stopLoading();
            Logger.d("WEBURL", "WebView Close Activity");
        }
        if (intent != null) {
            setResult(RESULT_OK, intent);
            finishWithResult(intent);
        } else {
            closeWithAnimation();
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Looked up after super.initLayout has set up the common layout.
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
    }

    @Override
    protected void onScrollTop() {
        scrollToTop();
    }

    /**
     * Animates scrollY from its current value to 0 over 200 ms through scrollYProperty, then
     * expands the app bar even when there is no WebView.
     */
    public void scrollToTop() {
        if (webView != null) {
            ObjectAnimator.ofInt(webView, scrollYProperty, 0).setDuration(200L).start();
        }
        setVisibleGnb(true);
    }

    /**
     * Both branches mark the bar activated; only the expanded state changes.
     */
    public void setVisibleGnb(boolean visible) {
        Logger.d("++ setVisibleGnb() visible = " + visible);
        if (appBarLayout != null) {
            if (visible) {
                appBarLayout.setActivated(true);
                appBarLayout.setExpanded(true);
            } else {
                appBarLayout.setActivated(true);
                appBarLayout.setExpanded(false);
            }
        }
    }

    /**
     * -1 means there is no WebView, since a real scroll position is never negative.
     */
    protected int getWebViewScrollY() {
        return webView == null ? -1 : webView.getScrollY();
    }

    /**
     * Every runJavaScript call in this class ends in AppUtils.loadScript on the current webView.
     */
    @Override
    @Deprecated
    public void runJavaScript(String script) {
        Logger.d("++ loadScript()");
        AppUtils.loadScript(webView, script);
    }

    /**
     * The event is stored before posting. While this activity is registered, onEvent(WebViewEvent)
     * receives its own event as well.
     */
    private void postWebViewEvent(WebViewEvent.WebViewEventType type) {
        webViewEvent = new WebViewEvent(type);
        EventBus.getDefault().post(webViewEvent);
    }

    /**
     * Toggles the stored push agreement. Turning push on is refused while OS notifications are
     * blocked: the page is told false, an alert offers the notification settings, and the stored
     * value stays as it was. Otherwise the flipped value is stored, shown, logged to analytics and
     * sent to the push server.
     */
    private void handlePushFlag() {
        boolean pushAgree = PreferenceManager.sharedManager(this).getPushAgree();
        boolean pushFlag = !pushAgree;
        Logger.d(">> notificpushFlag= " + pushFlag);
        // When the user already agreed (pushAgree=true), the target is pushFlag=false and no
        // permission check is needed, because switching off never needs OS permission.
        if (!pushAgree) {
            boolean permissionAllow = AppUtils.isNotificationsPermissionAllow(this);
            Logger.d(">> notification permission isAllow = " + permissionAllow);
            if (!permissionAllow) {
                runJavaScript("fn_appPushCheck(false);");
                AppUtils.showAlertDialog(this,
                        "\uc54c\ub9bc\uc744 \ubc1b\uae30 \uc704\ud574 \uc548\ub4dc\ub85c\uc774\ub4dc \uc124\uc815\uc5d0\uc11c \uc54c\ub9bc\uc744 \ucf1c\uc8fc\uc138\uc694.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.moveToNotificationSettings(BaseWebviewActivity.this);
                            }
                        });
                return;
            }
        }
        PreferenceManager.sharedManager(this).setPushAgree(pushFlag);
        AppUtils.showPushAgreeMessage(this, pushFlag);
        if (BaseActivity.isDebug) {
            Logger.d("WebView", "PushEnabled: " + pushFlag);
        }
        AnalyticsTracker.event_pushConfAgree(this);
        // The push server call uses hostActivity as the context.
        SsfPushApi.recptnAgr(hostActivity);
    }

    /**
     * Dispatches on the request codes this class starts: 9999 barcode, 1001/1002/1003 camera,
     * gallery and crop, 2301 WebView chooser, 1010 image search, 1051/1052 edit and preview, and
     * REQUEST_PAGE child pages. super runs first so the base class can handle its own codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Logger.d("++ onActivityResult() requestCode = " + requestCode);

        super.onActivityResult(requestCode, resultCode, intent);

        Logger.d("webview_FileChooser", "++++++++++++++++++ webview_FileChooser : onActivityResult : (int requestCode, int resultCode, Intent data) ******************\n / " + requestCode + " / " + resultCode + " / " + intent + " / " + (intent == null ? "null" : intent.getExtras() + " / " + intent.getData()) );

        String url;

        // Barcode Scan
        if(requestCode == 9999) {
            // Scan results are handled here and the method returns, so no later branch sees code
            // 9999.
            Logger.d("webview_FileChooser", "webview_FileChooser : onActivityResult : ==> 00");

            if(resultCode == RESULT_OK && intent != null) {

                // Spaces are removed before use, so "880 1234" becomes "8801234".
                String code = intent.getStringExtra("SCAN_RESULT");
                code = code.replace(" ", "");

                // The mode extra set by the scanner decides between a search URL, two store URLs
                // or a callback into the page. Mode 0 or an unknown mode matches no case and does
                // nothing.
                int mode = intent.getIntExtra("mode", 0);

                switch (mode) {
                    case SearchBarcodeActivity.SEARCH:
                        try {
                            // The code is URL-encoded and placed between the search base URL and
                            // "/sapView".
                            url = ServerConfig.SEARCH_BARCODE_URL + URLEncoder.encode(code, "UTF-8") + "/sapView";
                            changeUrl(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SearchBarcodeActivity.STORE_BARCODE:
                        // The whole query string is encoded, so "?auth=y&sap_god_no=123" is
                        // appended as "%3Fauth%3Dy%26sap_god_no%3D123".
                        String authCode = "?auth=y&sap_god_no=" + code;
                        try {
                            url = ServerConfig.INSTORE_BARCODE_URL + URLEncoder.encode(authCode, "UTF-8");
                            changeUrl(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SearchBarcodeActivity.STORE_QRCODE:
                        Logger.i(logTag, "@@@stamp" + code);
                        try {
                            url = ServerConfig.INSTORE_QRCODE_URL + URLEncoder.encode(code, "UTF-8");
                            changeUrl(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SearchBarcodeActivity.INSTORE_SEARCH:
                        try {
                            // In-store search does not navigate; the encoded code is passed to the
                            // page's barcodeCallback function.
                            runJavaScript("barcodeCallback('" + URLEncoder.encode(code, "UTF-8") + "');");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            return;
        }

        // Single-image flow: camera (1001) or gallery (1002) is resized into tempFile and sent to
        // CropActivity, and the crop result (1003) goes to the page as base64. Any exception shows
        // the upload error alert.
        if(requestCode == 1001 || requestCode == 1002 || requestCode == 1003 ) {
            Logger.d("webview_FileChooser", "webview_FileChooser : onActivityResult : ==> 01");
            if(resultCode == RESULT_OK) {

                try {
                    Uri selectedImageUri = null;

                    if (requestCode == 1001) {
                        Logger.d("webview_FileChooser", "webview_FileChooser : onActivityResult : ==> 01 : REQUEST_CAMERA");

                        // camera ==> camera Crop
                        Logger.d("onActivityResult", "mTempFile : " + tempFile);

                        // The camera wrote straight to tempFile through the EXTRA_OUTPUT given in
                        // openFileUploadFromCamera, so the result intent is not needed here.
                        selectedImageUri = Uri.fromFile(tempFile);
                        Logger.d("REQUEST_CAMERA", "selectedImageUri : " + selectedImageUri);

                        // Reads the capture from this URI and writes the resized, rotated JPEG
                        // back to tempFile, which here is the same file.
                        saveCameraImage(selectedImageUri);

                        startCropActivity();
                        return;

                    } else if (requestCode == 1002) {
                        // The gallery result must carry an intent; without one the upload error
                        // alert is shown.
                        Logger.d("webview_FileChooser", "webview_FileChooser : onActivityResult : ==> 01 : REQUEST_GALLERY");

                        // gallery ==> camera Crop
                        if(intent != null) {

                            Uri selectImgUri = intent.getData();

                            // Without a URI in the result, the previously stored imgPath is parsed
                            // and resolved again.
                            if(selectImgUri != null) {
                                imgPath = AppUtils.getPath(this, selectImgUri);
                            } else {
                                imgPath = AppUtils.getPath(this, Uri.parse(imgPath));
                            }
                            
                            // When no file path could be resolved, the image is decoded from the
                            // content stream and saved as a full-quality JPEG in a new
                            // photo_<millis>.jpg under the Pictures folder.
                            if (imgPath == null || imgPath == "") {
                                InputStream in = getContentResolver().openInputStream(intent.getData());
                                Bitmap img = BitmapFactory.decodeStream(in);
                                in.close();

                                Logger.d(logTag, "@@@@ new bitmap " + img.getWidth() + " " + img.getHeight());
                                // A decoded size of 0 in either direction is reported as an
                                // unsupported image.
                                if (img.getWidth() == 0 || img.getHeight() == 0) {
                                    showErrorAlert(getString(R.string.image_not_support));
                                    return;
                                }
                                File storage = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                                if(!storage.exists()) storage.mkdirs();
                                tempFile = new File(storage, "photo_" + (new Date()).getTime() + ".jpg");
                                OutputStream out = null;
                                try {
                                    tempFile.createNewFile();
                                    out = new FileOutputStream(tempFile);
                                    img.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                imgPath = Uri.fromFile(tempFile).toString();
                                imgPath = imgPath.replace("file://", "");
                            }

                            Logger.d(logTag, "mImgPath : " + imgPath);
                            selectedImageUri = Uri.fromFile(new File(imgPath));
                            Logger.d("REQUEST_GALLERY", "selectedImageUri : " + selectedImageUri);

                            // The gallery image is resized and rotated into tempFile, the file
                            // CropActivity then receives.
                            saveCameraImage(selectedImageUri);

                            startCropActivity();

                            // Cleared so the next pick cannot fall back to this path.
                            imgPath = "";

                            return;

                        } else {
                            showErrorAlert(getString(R.string.image_upload_error));
                            return;
                        }
                    } else if (requestCode == 1003) {
                        Logger.d("webview_FileChooser", "webview_FileChooser : onActivityResult : ==> 01 : REQUEST_CAMERA_CROP");

                        // camera Crop ==>
                        selectedImageUri = (intent == null ? null : intent.getData());
                        // CropActivity may return its own URI; otherwise its output is taken from
                        // tempFile, the EXTRA_OUTPUT that startCropActivity passed it.
                        selectedImageUri = (selectedImageUri == null ? Uri.fromFile(tempFile) : selectedImageUri);
                        Logger.d("REQUEST_CAMERA_CROP", "selectedImageUri : " + selectedImageUri);

                        // Sends the cropped image to the page's OnAppImagePicked with the current
                        // inputName.
                        sendImageBase64ToWeb(selectedImageUri);

                        return;
                    }

                    Logger.d("webview_FileChooser", "webview_FileChooser : onActivityResult : ==> 01 : before if(selectedImageUri != null) ");

                    Logger.d("webview_FileChooser", "webview_FileChooser : onActivityResult : ==> 01 : last");

                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = getString(R.string.image_upload_error);
                    showErrorAlert(errMsg);
                }
            }
        }

        // image select (from onShowFileChooser of WebSettings)
        if (requestCode == 2301) {

            Logger.d("GalPerm", "requestCode : CommonConst.INPUT_FILE_REQUEST_CODE");

            // Result of the chooser started by openImageChooser. A missing callback or a non-OK
            // result counts as failure, and the catch answers the callback with null.
            try {
                if (resultCode != RESULT_OK) {
                    throw new Exception("Not RESULT_OK!");
                }

                if (filePathCallback == null) {
                    throw new Exception("FilePathCallback Null!");
                }

                Uri[] result = null;

                // A null intent means the camera entry was used; its photo is in tempFile, which
                // createImageFile set before the chooser opened.
                if (intent == null) {
                    // capture image option
                    Logger.d(logTag, "INPUT_FILE_REQUEST_CODE : CAMERA");
                    result = new Uri[]{Uri.fromFile(tempFile)};

                } else if (intent.getClipData() == null) {
                    // Without ClipData, the single data URI is used, or tempFile when the intent
                    // carries none. If tempFile is also null, result stays null, which the WebView
                    // reads as no selection.
                    Logger.d(logTag, "INPUT_FILE_REQUEST_CODE : CAMERA or GALLERY : clipData == null");

                    if (intent.getData() != null) {
                        result = new Uri[]{intent.getData()};
                    } else {
                        if (tempFile != null)
                            result = new Uri[]{Uri.fromFile(tempFile)};
                    }
                } else {
                    // Every ClipData item is passed on; unlike onPickImagesResult, no count limit
                    // is applied here.
                    Logger.d(logTag, "INPUT_FILE_REQUEST_CODE : GALLERY : clipData != null");

                    ClipData clipData = intent.getClipData();
                    int count = clipData.getItemCount();
                    result = new Uri[count];
                    for (int i = 0; i < count; i++) {
                        result[i] = clipData.getItemAt(i).getUri();
                    }
                }

                // Clearing the field after answering keeps the same callback from being answered
                // twice.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }

            } catch (Exception e) {
                Logger.e("GalPerm", e.getMessage());

                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }

                // After the failure is answered, the result is offered to super a second time.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

        // Image-search result for the code given to AppUtils.openImageSearch. The detected JSON is
        // handed to the page's imageSearchForApp.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            final String detectedJson = intent.getStringExtra("DETECTED_JSON");

            // Resumes the WebView and its timers, which lets the page run script again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("WEBAPP", ">> ############ javascript request detectedJson = " + detectedJson);
                    webView.onResume();
                    webView.resumeTimers();

                    // Waits 500 ms after resuming before calling into the page. The JSON goes into
                    // a single-quoted script literal unchanged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("APP_Intro", ">> imagesearch delay 10000");
                            webView.evaluateJavascript("imageSearchForApp('" + detectedJson + "')", null);
                        }
                    }, 500);
                }
            });

        }

        // Results of EditImageActivity (1051) and PreviewSelectActivity (1052). A string list
        // under EXTRA_OUTPUT holds several images; otherwise the single data URI or tempFile is
        // wrapped in a one-item list.
        if(requestCode == 1052 || requestCode == 1051) {
            if(resultCode == RESULT_OK) {

                if (intent != null) {
                    Uri selectedImageUri = intent.getData();

                    if (intent.getStringArrayListExtra(MediaStore.EXTRA_OUTPUT) != null) {
                        Logger.d(">> if(data.getStringArrayListExtra(MediaStore.EXTRA_OUTPUT) != null) {");
                        uploadMultiImages(intent.getStringArrayListExtra(MediaStore.EXTRA_OUTPUT));

                    } else {
                        selectedImageUri = (selectedImageUri == null ? Uri.fromFile(tempFile) : selectedImageUri);
                        ArrayList<String> uriStrings = new ArrayList<String>();
                        uriStrings.add(selectedImageUri.toString());
                        uploadMultiImages(uriStrings);
                    }
                }
            }
        }

        // Child pages opened through PageNavigator report here. Result 1800 either passes 1800 on
        // and finishes, when the current page is one of two fixed login addresses, or reloads the
        // current page.
        if(requestCode == PageNavigator.REQUEST_PAGE) {

            Logger.d(">> if(requestCode == CommonConst.REQUEST_ACTIVITY_RESULT)");

            if(resultCode == 1800) {

                Logger.d(">> if(resultCode == CommonConst.NAVER_LOGIN_RESULT) {");

                if(currentPageUrl.contains("https://nid.naver.com/nidlogin.login") || currentPageUrl.contains("https://nid.naver.com/login/ext/deviceAdd")) {
                    setResult(1800);
                    finish();
                } else {
                    reloadView();
                }
            }
        }
    }

    /**
     * Decodes the whole image, encodes it as a quality-100 JPEG and then as base64, and calls
     * OnAppImagePicked(inputName, data, fileName, mimeType) on the page.
     */
    private void sendImageBase64ToWeb(Uri uri) {
        JSONObject jsonObject = new JSONObject();
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();
        StringBuilder builder = new StringBuilder();
        // NO_WRAP keeps the base64 text on one line, so it fits inside the single-quoted literal
        // of the script.
        builder.append(Base64.encodeToString(bytes, Base64.NO_WRAP));
        try {
            jsonObject.put("content", builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(logTag, "@@ base64Content " + builder.toString().length());
        Logger.d(logTag, builder.toString());
        runJavaScript("OnAppImagePicked('" + inputName + "', '" + builder.toString() + "', '"
                + FileUtil.getFile(this, uri).getName() + "', '"
                + FileUtil.getMimeType(this, uri) + "')");
    }

    /**
     * Like sendImageBase64ToWeb, but the file is read by path and first downsampled and turned
     * upright. Any failure is logged and shown as a toast.
     */
    private void sendResizedImageToWeb(Uri uri) {
        Logger.i("MainActivity", "Uri = " + uri.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", FileUtil.getFile(this, uri).getName());
            jsonObject.put("type", FileUtil.getMimeType(this, uri));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds. The sample size is the longer side divided
            // by 1024 and rounded, and values below 1 keep 1: 4032×3024 gives 4, 800×600 gives 1.
            int sampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri.getPath(), options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            Logger.d(logTag, "width : " + outWidth);
            Logger.d(logTag, "height : " + outHeight);
            int round;
            if (outWidth > outHeight) {
                round = Math.round(outWidth / 1024.0F);
            } else {
                round = Math.round(outHeight / 1024.0F);
            }
            if (round >= 1) {
                sampleSize = round;
            }
            Logger.d(logTag, "inSampleSize : " + sampleSize);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap resized = BitmapFactory.decodeFile(uri.getPath(), options);
            Logger.d(logTag, "resized width : " + resized.getWidth());
            Logger.d(logTag, "resized height : " + resized.getHeight());
            // An orientation tag of 0, also used when the tag is missing, leaves the bitmap
            // unrotated in rotateBitmap.
            Bitmap rotated = rotateBitmap(resized, new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();
            Logger.d(logTag, "length : " + bytes.length);
            String base64Content = Base64.encodeToString(bytes, Base64.NO_WRAP);
            jsonObject.put("content", base64Content);
            Logger.d(logTag, "@@ base64Content " + base64Content.length());
            Logger.d(logTag, base64Content);
            runJavaScript("OnAppImagePicked('" + inputName + "', '" + base64Content + "', '" + FileUtil.getFile(this, uri).getName()
                    + "', '" + FileUtil.getMimeType(this, uri) + "')");
        } catch (Exception e) {
            Logger.e("FileChooser", "File select error" + e.getMessage());
            showToast(e.toString());
        }
    }

    // Resize the picked image, fix its rotation and write it to tempFile
    private void saveCameraImage(Uri uri) {
        // Reads the source through its file path, so the URI must be a file URI. The result is
        // always written to tempFile, whatever the source.
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        Logger.d(logTag, "width : " + outWidth);
        Logger.d(logTag, "height : " + outHeight);
        // The longer side decides the sample size: 4000×3000 gives round(3.91)=4, 1500×2000 gives
        // round(1.95)=2, and 400×300 gives round(0.39)=0, which leaves sampleSize at 1.
        int round = Math.round((outWidth > outHeight ? (float) outWidth : outHeight) / 1024.0F);
        if (round >= 1) {
            sampleSize = round;
        }
        Logger.d(logTag, "inSampleSize : " + sampleSize);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second decode uses the sample size, so a 4000×3000 photo with sampleSize 4 comes out
        // near 1000×750.
        Bitmap resized = BitmapFactory.decodeFile(uri.getPath(), options);
        Logger.d(logTag, "resized width : " + resized.getWidth());
        Logger.d(logTag, "resized height : " + resized.getHeight());
        FileOutputStream stream = null;
        ExifInterface exif;
        try {
            exif = new ExifInterface(uri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        // The EXIF orientation of the source file decides the rotation applied before saving.
        Bitmap rotated = rotateBitmap(resized, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        try {
            // The rotated image overwrites tempFile as a quality-100 JPEG.
            stream = new FileOutputStream(tempFile);
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a same-sized bitmap with white and draws the source over it, so transparent pixels
     * become white before JPEG encoding. The source is recycled, so callers must use only the
     * returned bitmap.
     */
    public Bitmap remakeWhiteBackground(Bitmap bitmap) {
        Logger.d("++ remakeWhiteBackground()");
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        result.eraseColor(Color.WHITE);
        new Canvas(result).drawBitmap(bitmap, 0.0F, 0.0F, null);
        bitmap.recycle();
        return result;
    }

    // Rotate or flip the bitmap according to its EXIF orientation
    public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Orientation values outside the seven handled cases, including normal and the 0 default,
        // return the input unchanged. On success the input is recycled and a new bitmap is
        // returned.
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                // Mirrored cases combine a rotation with a horizontal scale of -1: transpose
                // rotates 90° then mirrors, transverse rotates -90° then mirrors.
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1.0F, 1.0F);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180.0F);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180.0F);
                    matrix.postScale(-1.0F, 1.0F);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90.0F);
                    matrix.postScale(-1.0F, 1.0F);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90.0F);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90.0F);
                    matrix.postScale(-1.0F, 1.0F);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90.0F);
                    break;
                default:
                    return bitmap;
            }
            // If the rotated copy cannot be allocated, the original is returned unrotated and not
            // recycled.
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return rotated;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * CropActivity gets tempFile as its output target. The crop result (1003) falls back to the
     * same file.
     */
    private void startCropActivity() {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, 1003);
    }

    /**
     * Several URIs with a limit above 1 go to PreviewSelectActivity as strings (1052). Otherwise
     * the first URI goes to EditImageActivity (1051): with a limit of 10 and 3 picks the preview
     * opens, and with a limit of 1 only the first image is edited.
     */
    private void startPreviewAndEdit(List<Uri> uriList) {
        Logger.d("GalPerm", "++ startPreviewAndEdit()");
        ArrayList<String> uriStrings = new ArrayList<>();
        for (Uri uri : uriList) {
            uriStrings.add(uri.toString());
        }
        if (uploadFileCountLimit > 1 && uriList.size() > 1) {
            Intent intent = new Intent(this, PreviewSelectActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriStrings);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1052);
        } else if (uriList.size() > 0 && !TextUtils.isEmpty(uriList.get(0).toString())) {
            Intent intent = new Intent(this, EditImageActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriList.get(0));
            intent.putExtras(bundle);
            startActivityForResult(intent, 1051);
        }
    }

    /**
     * Sends each image as its own OnAppMultiImagePicked call with inputName, total, 1-based seq,
     * base64 data and the file name under "imageType". Three images give seq 1, 2 and 3 with total
     * 3.
     */
    private void uploadMultiImages(List<String> uriList) {
        Logger.d("++ uploadMultiScript() , mAlString size = " + uriList.size());
        for (int i = 0; i < uriList.size(); i++) {
            String uriString = uriList.get(i);
            Logger.d(">> ############ uri = " + uriString);
            Bitmap bitmap = null;
            try {
                if (uriString.startsWith("content://")) {
                    Logger.d(">> ############ get Real Path uri = " + uriString);
                } else {
                    uriString = "file://" + uriString;
                }
                Logger.d(">> ############ getBitmap uri = " + uriString);
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uriString));
                try {
                    String realPath;
                    if (uriString.startsWith("content://")) {
                        // EXIF data is read from a real path, so content URIs are resolved first
                        // and file URIs are used as they are.
                        realPath = AppUtils.getUriRealPath(this, Uri.parse(uriString));
                        Logger.d(">> ############ get Real Path uri = " + uriString);
                    } else {
                        realPath = uriString;
                    }
                    int orientation = new ExifInterface(Uri.parse(realPath).getPath())
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    // White background first, then rotation; both steps recycle the bitmap they
                    // receive.
                    bitmap = remakeWhiteBackground(bitmap);
                    bitmap = rotateBitmap(bitmap, orientation);
                } catch (IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // A failure while resolving the path or reading EXIF returns from the whole
                    // method, so the remaining images are not sent.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A failed compress leaves the stream short or empty, and that data is still sent.
                String base64Data = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("inputName", inputName);
                jsonObject.addProperty("total", uriList.size());
                jsonObject.addProperty("seq", i + 1);
                jsonObject.addProperty("data", base64Data);
                if (uriString.startsWith("content://")) {
                    String realPath = AppUtils.getUriRealPath(this, Uri.parse(uriString));
                    Logger.d(">> ############ get Real Path uri = " + realPath);
                    String fileName = realPath.substring(realPath.lastIndexOf("/") + 1);
                    jsonObject.addProperty("imageType", fileName);
                    Logger.d(">> ############ fileName = " + fileName);
                } else {
                    jsonObject.addProperty("imageType", Uri.parse(uriString).getLastPathSegment());
                }
                Logger.d(">> OnAppMultiImagePicked json = " + jsonObject);
                runJavaScript("OnAppMultiImagePicked(" + jsonObject + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the contents popup. The listener turns its buttons into page script, analytics events
     * and navigation, and the fragment is added through the manager without a container.
     */
    private void showContentsPopupFragment(NativePopup nativePopup) {
        Logger.d("++ showContentsPopupFragment()");
        ContentsPopupFragment fragment = new ContentsPopupFragment();
        fragment.setPopupList(nativePopup.getData().getDspPopupList());
        fragment.setOnPopupClickListener(new ContentsPopupFragment.OnPopupClickListener() {
            @Override
            public void onPopupTodayCloseClick(int index) {
                Logger.d("++ onPopupTodayCloseClick() index = " + index);
                // "Close for today" reaches the page only when the popup type is empty or
                // "contents".
                if (TextUtils.isEmpty(nativePopup.getData().getPopupTpCd())
                        || nativePopup.getData().getPopupTpCd().equalsIgnoreCase("contents")) {
                    String popupTpCd = nativePopup.getData().getPopupTpCd();
                    String displayPopupSn = nativePopup.getData().getDisplayPopupSn();
                    String expsrCyclTpCd = nativePopup.getData().getExpsrCyclTpCd();
                    String script = "setPopupCloseToday('" + popupTpCd + "', '" + displayPopupSn + "'";
                    // The exposure-cycle code is added only when present: type "contents", serial
                    // "12" and no cycle give "setPopupCloseToday('contents', '12')", and a cycle
                    // "W" gives "setPopupCloseToday('contents', '12', 'W')".
                    script = (!TextUtils.isEmpty(expsrCyclTpCd) ? script + ", '" + expsrCyclTpCd + "'" : script) + ")";
                    runJavaScript(script);
                }
                if (hostActivity instanceof BaseGnbActivity) {
                    ((BaseGnbActivity) hostActivity).onPopupClosed();
                }
            }

            @Override
            public void onPopupCloseClick(int index) {
                Logger.d("++ onPopupCloseClick() index = " + index);
            }

            @Override
            public void onPopupClick(int index) {
                Logger.d("++ onPopupClick() index = " + index);
                // The banner's own logging script, if any, runs before the analytics event and the
                // navigation.
                String popupClickActionLoggingFunc = nativePopup.getData().getDspPopupList().get(index)
                        .getPopupClickActionLoggingFunc();
                if (!TextUtils.isEmpty(popupClickActionLoggingFunc)) {
                    runJavaScript(popupClickActionLoggingFunc);
                }
                DspPopupList dspPopup = nativePopup.getData().getDspPopupList().get(index);
                AnalyticsTracker.event_popupClick(currentPageUrl, "contents", dspPopup.getPopupCode(), "banner");
                String cnncUrl = nativePopup.getData().getDspPopupList().get(index).getDspPopupImg().getCnncUrl();
                // A "javascript:" link is run as script in this page; any other link is opened by
                // the host activity.
                if (!TextUtils.isEmpty(cnncUrl) && cnncUrl.startsWith("javascript:")) {
                    runJavaScript(cnncUrl);
                } else if (hostActivity != null && hostActivity instanceof BaseGnbActivity) {
                    ((BaseGnbActivity) hostActivity).openUrl(cnncUrl);
                }
            }

            @Override
            public void onPopupDismiss() {
                Logger.d("++ onPopupDismiss()");
                // Only a MainActivity host is told when the popup is dismissed.
                if (hostActivity instanceof MainActivity) {
                    ((BaseGnbActivity) hostActivity).onPopupClosed();
                }
            }
        });
        // State loss is allowed because the bridge can trigger this at any point in the lifecycle.
        getSupportFragmentManager().beginTransaction().add(fragment, fragment.getTag()).commitAllowingStateLoss();
    }

    /**
     * Shown only while the activity is at least RESUMED and the popup list is non-empty. Errors
     * from show are logged instead of thrown.
     */
    private void showFullScreenPopupFragment(NativePopup nativePopup) {
        Logger.d("FULLP", "++ BaseWebviewActivity > showFullScreenPopupFragment()");
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (nativePopup.getData().getDspPopupList().isEmpty()) {
            return;
        }
        DialogFragment fragment = FullPopupFragment.newInstance(nativePopup.getData());
        try {
            fragment.show(getSupportFragmentManager(), "FullScreenPopupFragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.e("FULLP", "Popup show() failed: activity not in a valid state!!");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("FULLP", "Unexpected error showing popup!!");
        }
    }

    /**
     * Older bottom popup. It builds the same close-for-today script, but runs click scripts
     * directly through AppUtils.loadScript, opens links with this activity's openUrl and sends no
     * close notice to the host.
     */
    private void showPrevBottomPopupFragment(NativePopup nativePopup) {
        Logger.d("++ showPrevBottomPopupFragment()");
        BottomPopupFragment fragment = new BottomPopupFragment();
        fragment.setPopupList(nativePopup.getData().getDspPopupList());
        fragment.setOnPopupClickListener(new BottomPopupFragment.OnPopupClickListener() {
            @Override
            public void onPopupTodayCloseClick(int index) {
                Logger.d("++ onPopupTodayCloseClick() index = " + index);
                if (TextUtils.isEmpty(nativePopup.getData().getPopupTpCd())
                        || nativePopup.getData().getPopupTpCd().equalsIgnoreCase("contents")) {
                    String popupTpCd = nativePopup.getData().getPopupTpCd();
                    String displayPopupSn = nativePopup.getData().getDisplayPopupSn();
                    String expsrCyclTpCd = nativePopup.getData().getExpsrCyclTpCd();
                    String script = "setPopupCloseToday('" + popupTpCd + "', '" + displayPopupSn + "'";
                    script = (!TextUtils.isEmpty(expsrCyclTpCd) ? script + ", '" + expsrCyclTpCd + "'" : script) + ")";
                    runJavaScript(script);
                }
            }

            @Override
            public void onPopupCloseClick(int index) {
                Logger.d("++ onPopupCloseClick() index = " + index);
            }

            @Override
            public void onPopupClick(int index) {
                Logger.d("++ onPopupClick() index = " + index);
                String popupClickActionLoggingFunc = nativePopup.getData().getDspPopupList().get(index)
                        .getPopupClickActionLoggingFunc();
                if (!TextUtils.isEmpty(popupClickActionLoggingFunc)) {
                    AppUtils.loadScript(webView, popupClickActionLoggingFunc);
                }
                DspPopupList dspPopup = nativePopup.getData().getDspPopupList().get(index);
                AnalyticsTracker.event_popupClick(currentPageUrl, "contents", dspPopup.getPopupCode(), "banner");
                String cnncUrl = nativePopup.getData().getDspPopupList().get(index).getDspPopupImg().getCnncUrl();
                if (!TextUtils.isEmpty(cnncUrl) && cnncUrl.startsWith("javascript:")) {
                    AppUtils.loadScript(webView, cnncUrl);
                } else {
                    openUrl(cnncUrl);
                }
            }

            @Override
            public void onPopupDismiss() {
                Logger.d("++ onPopupDismiss()");
            }
        });
        getSupportFragmentManager().beginTransaction().add(fragment, fragment.getTag()).commitAllowingStateLoss();
    }

    /**
     * Creates an empty JPEG named "JPEG_<yyyyMMdd_HHmmss>_" plus a random suffix and stores it in
     * tempFile, which the 2301 result reads when the camera was used.
     */
    protected File createImageFile() throws IOException {
        Logger.d("++ createImageFile()");
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir;
        // Below API 29 the shared Pictures directory is used; from API 29 on, the app's own
        // Pictures directory.
        if (Build.VERSION.SDK_INT < 29) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            Logger.d(">> Build.VERSION_CODES.Q \uc774\ud558");
        } else {
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            Logger.d(">> Build.VERSION_CODES.Q \uc774\uc0c1");
        }
        tempFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return tempFile;
    }

    /**
     * Only builds the path photo_<millis>.jpg under the external storage root's Pictures folder
     * and creates the folder. The file itself is created by whoever writes to it.
     */
    protected File createTempImageFile() {
        File storage = new File(Environment.getExternalStorageDirectory() + "/Pictures");
        if (!storage.exists()) {
            storage.mkdirs();
        }
        File file = new File(storage, "photo_" + new Date().getTime() + ".jpg");
        Logger.d("openFileUpload", "mTempFile : " + file);
        return file;
    }

    /**
     * The camera writes into tempFile. From API 24 on, the location is passed as a FileProvider
     * content URI, because passing a file URI to another app there throws; the authority
     * "<package>.fileprovider" must match the provider declared in the manifest.
     */
    protected void openFileUploadFromCamera() {
        Logger.d("GalPerm", "++ openFileUploadFromCamera()");
        tempFile = createTempImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            Logger.d(logTag, "package : " + getApplicationContext().getPackageName());
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", tempFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, 1001);
    }

    /**
     * Single gallery pick answered on code 1002. tempFile is prepared in case the picked image has
     * to be copied to a file.
     */
    protected void openFileUploadFromGallery() {
        Logger.d("GalPerm", "++ openFileUploadFromGallery()");
        tempFile = createTempImageFile();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1002);
    }

    /**
     * From API 33 the system photo picker is asked for at most fileCount images; below that,
     * GET_CONTENT with multi-select has no limit, and onPickImagesResult enforces it.
     */
    protected void openFileUploadFromGalleryMulti(int fileCount) {
        Logger.d("GalPerm", "++ openFileUploadFromGalleryMulti() fileCount = " + fileCount);
        Intent intent;
        if (Build.VERSION.SDK_INT >= 33) {
            intent = new Intent("android.provider.action.PICK_IMAGES");
            intent.putExtra("android.provider.extra.PICK_IMAGES_MAX", fileCount);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // Results go to onPickImagesResult and not to onActivityResult.
        pickImagesLauncher.launch(intent);
    }

    /**
     * Lists camera (index 0) and gallery (index 1). Missing permissions trigger requests with
     * codes 5000 or 6000 and return before the dialog is dismissed; the upload then resumes from
     * onRequestPermissionsResult.
     */
    protected void showMediaSelectDialog(boolean isMulti, String inputName, int fileCount) {
        Logger.d("GalPerm", "++ showMediaSelectDialog(), isMulti = " + isMulti + ",   fileCount = " + fileCount);
        Logger.d("GalPerm", "----------------------------------------");
        Logger.d("GalPerm", "(before perm) isMultiSelect = " + isMultiSelect);
        Logger.d("GalPerm", "(before perm) uploadFileCountLimit = " + uploadFileCountLimit);
        // Stored before the dialog so the later image callbacks can tag results with this field
        // name.
        this.inputName = inputName;
        showListDialog("\uc774\ubbf8\uc9c0 \uc120\ud0dd",
                new String[]{getString(R.string.camera), getString(R.string.gallery)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("showMediaSelectDialog", "which : " + which);
                        if (which == 0) {
                            String[] perm = PermissionUtil.getReadImageCameraPermissionArray();
                            if (!PermissionUtil.hasPermissions(hostActivity, perm)) {
                                ActivityCompat.requestPermissions(BaseWebviewActivity.this, perm, 5000);
                                return;
                            }
                            openFileUploadFromCamera();
                        } else if (which == 1) {
                            // After a 6000 grant the gallery choice is made again from the
                            // isMultiSelect and uploadFileCountLimit fields, not from this
                            // dialog's arguments, so callers set those fields first.
                            String[] perm = PermissionUtil.getReadImagePermissionArray();
                            if (!PermissionUtil.hasPermissions(hostActivity, perm)) {
                                ActivityCompat.requestPermissions(BaseWebviewActivity.this, perm, 6000);
                                return;
                            }
                            if (isMulti) {
                                openFileUploadFromGalleryMulti(fileCount);
                            } else {
                                openFileUploadFromGallery();
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Handles the request codes this class uses: 0 camera check, 1000 phone state for push, 3000
     * location, 4000 chooser, 5000 camera upload, 6000 gallery upload and 2000 barcode scanner. A
     * grant result of 0 is PERMISSION_GRANTED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d("++ onRequestPermissionsResult() requestCode = " + requestCode);
        int i = 0;
        if (requestCode == 0) {
            for (; i < permissions.length; i++) {
                // Stops at the first denied permission; for code 0 nothing beyond logging happens.
                if (grantResults[i] != 0) {
                    Logger.d("ssf", "camera permission denied");
                    return;
                }
                Logger.d("ssf", "camera permission authorized");
            }
        } else if (requestCode == 1000) {
            for (; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                // Only the READ_PHONE_STATE entry matters. Granted stores push agreement true and
                // tells the page, denied stores false.
                if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    if (grantResult == 0) {
                        Logger.d("ssf", "READ_PHONE_STATE permission authorized");
                        PreferenceManager.sharedManager(this).setPushAgree(true);
                        runJavaScript("fn_appPushCheck(true);");
                        runJavaScript("console.log( \"fn_appPushCheck : \n\"+ fn_appPushCheck );");
                    } else {
                        Logger.d("ssf", "camera permission denied");
                        PreferenceManager.sharedManager(this).setPushAgree(false);
                        runJavaScript("fn_appPushCheck(false);");
                        runJavaScript("console.log( \"fn_appPushCheck : \n\"+ fn_appPushCheck );");
                    }
                    AnalyticsTracker.event_pushConfAgree(this);
                }
            }
        } else if (requestCode == 3000) {
            Logger.d(">> geolocation requestCode request permission location");
            Logger.d(">> geolocation permission Rationale = "
                    + PermissionUtil.shouldShowRequestPermissionRationale(hostActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}));
            Logger.d(">> geolocation verifyPermissions = " + PermissionUtil.verifyPermissions(grantResults));
            // The site is denied location only when no rationale would be shown and the grant
            // failed; every other outcome grants it. The stored callback and origin are cleared
            // afterwards, so each request is answered once.
            if (!PermissionUtil.shouldShowRequestPermissionRationale(hostActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                    && !PermissionUtil.verifyPermissions(grantResults)) {
                Logger.d(">> geolocation callback invoke false");
                if (geolocationCallback != null) {
                    geolocationCallback.invoke(geolocationOrigin, false, false);
                }
            } else {
                Logger.d(">> geolocation callback invoke true");
                if (geolocationCallback != null) {
                    geolocationCallback.invoke(geolocationOrigin, true, false);
                }
            }
            geolocationCallback = null;
            geolocationOrigin = null;
        } else if (requestCode == 4000) {
            // The permissions are checked again instead of trusting grantResults. Once they are
            // all held, the chooser is opened again.
            String[] perm = PermissionUtil.getReadImageCameraPermissionArray();
            if (!PermissionUtil.hasPermissions(hostActivity, perm)) {
                // The settings alert appears only when the system would no longer show a rationale
                // and the grant failed, which is the case after the user blocks further prompts.
                if (!PermissionUtil.shouldShowRequestPermissionRationale(hostActivity, perm)
                        && !PermissionUtil.verifyPermissions(grantResults)) {
                    String message = getResources().getString(R.string.alert_permission_camera_storage);
                    PermissionUtil.showPermissionSettingAlert(hostActivity, getString(R.string.alert_title), message);
                }
            } else {
                openImageChooser();
            }
        } else if (requestCode == 5000) {
            String[] perm = PermissionUtil.getReadImageCameraPermissionArray();
            if (!PermissionUtil.hasPermissions(hostActivity, perm)) {
                // A denied camera or storage permission answers any pending WebView chooser with
                // null, so the page's file input is released.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (!PermissionUtil.shouldShowRequestPermissionRationale(hostActivity, perm)
                        && !PermissionUtil.verifyPermissions(grantResults)) {
                    String message = getResources().getString(R.string.alert_permission_camera_storage);
                    PermissionUtil.showPermissionSettingAlert(hostActivity, getString(R.string.alert_title), message);
                }
            } else {
                // Once granted, the camera upload resumes as if the dialog's camera item had just
                // been picked.
                openFileUploadFromCamera();
            }
        } else if (requestCode == 6000) {
            String[] perm = PermissionUtil.getReadImagePermissionArray();
            if (!PermissionUtil.hasPermissions(hostActivity, perm)) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (!PermissionUtil.shouldShowRequestPermissionRationale(hostActivity, perm)
                        && !PermissionUtil.verifyPermissions(grantResults)) {
                    String message = getResources().getString(R.string.alert_permission_storage);
                    PermissionUtil.showPermissionSettingAlert(hostActivity, getString(R.string.alert_title), message);
                }
            } else {
                Logger.d("GalPerm", "----------------------------------------");
                Logger.d("GalPerm", "(after perm) isMultiSelect = " + isMultiSelect);
                Logger.d("GalPerm", "(after perm) uploadFileCountLimit = " + uploadFileCountLimit);
                // Uses the fields set before the dialog: multi-select with uploadFileCountLimit,
                // or a single gallery pick.
                if (isMultiSelect) {
                    openFileUploadFromGalleryMulti(uploadFileCountLimit);
                } else {
                    openFileUploadFromGallery();
                }
            }
        } else if (requestCode == 2000) {
            // The barcode scanner needs only the camera permission.
            if (!PermissionUtil.hasPermissions(hostActivity, Manifest.permission.CAMERA)) {
                if (!PermissionUtil.shouldShowRequestPermissionRationale(hostActivity,
                        new String[]{Manifest.permission.CAMERA}) && !PermissionUtil.verifyPermissions(grantResults)) {
                    String message = getResources().getString(R.string.alert_permission_camera);
                    PermissionUtil.showPermissionSettingAlert(hostActivity, getString(R.string.alert_title), message);
                }
            } else {
                openBarcodeScanner();
            }
        }
    }

    /**
     * Returns "" without a WebView. With a WebView, the value comes from getUrl, which can be null
     * before anything has loaded.
     */
    @Override
    public String getBaseUrl() {
        return webView == null ? "" : webView.getUrl();
    }

    /**
     * Called first in handleWebToApp; returning true ends the scheme handling there.
     */
    public abstract boolean handleAppScheme(String url);

    /**
     * Consulted in the manual-navigation branch of shouldOverrideUrlLoading with the
     * host-qualified URL; true means the subclass handled it.
     */
    public abstract boolean handleRedirectUrl(WebView view, String url);

    /**
     * Checked before every other rule in shouldOverrideUrlLoading; true stops the WebView from
     * loading the URL.
     */
    public abstract boolean handleOverrideUrl(WebView view, String url);

    /**
     * WebView client that reveals the view once content shows up, keeps data and tracking in step
     * with page loads, and decides for each URL whether to load it in place, route it to another
     * screen or block it.
     */
    public class WebViewClientImpl extends WebViewClient {
        private String pendingUrl = "";
        /**
         * Runs for each resource the page loads and uses the outer activity's WebView, not only
         * the view passed in.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.d("WebView", "++ onLoadResource: " + url);

            WebView webView = BaseWebviewActivity.this.webView;

            ViewGroup.LayoutParams params = webView.getLayoutParams();
            // While the view still wraps its content, it is switched to fill its parent and made
            // visible once the content is taller than 300 or one of three marker resources loads.
            // After that the height test fails, so this runs once per view.
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT
            && (webView.getContentHeight() > 300
            || url.contains("/img_search/temp/")
            || url.contains("indicator_gray.png")
            || url.contains("k_popup_close.png")
            )) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(params);
                webView.setVisibility(View.VISIBLE);
                onPageLoadComplete();
            }

            // Download links matching both substrings are handed to an external browser, and the
            // WebView still gets the super call.
            if (url.contains("onestore") && url.contains("binary/download")) {
                Logger.d("WebView", "onLoadResource: " + url);
                PageNavigator.openWebExternal(view.getContext(), url);
            }

            super.onLoadResource(view, url);
        }

        /**
         * After each page: the settings page receives the stored push agreement, the login status
         * is sent to the push service, and the stored barcode is refreshed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d("TGOOD", "++ onPageFinished: " + url);

            if (BaseActivity.isCookieCheck) { logCookies("onPageFinished"); }

            if (url.contains("/public/common/setting")) {
                Logger.d("SETTING_URL", "getPushAgree: " + PreferenceManager.sharedManager(view.getContext()).getPushAgree());
                runJavaScript("fn_appPushCheck(" + PreferenceManager.sharedManager(view.getContext()).getPushAgree() + ");");
            }

            SsfPushApi.updateLoginStatusOnPageLoad(hostActivity);

            BarcodeHelper barcodeHelper = new BarcodeHelper(view.getContext());
            barcodeHelper.updateBarcode();

        }

        /**
         * A new page refreshes the native data for its URL and resets the load-timing state that
         * redirect detection reads.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            Logger.d("TGOOD", "++ onPageStarted");

            Logger.d("NBrand", "----------------------------------------");
            Logger.d("NBrand", ">> onPageStarted > isFirstDataRequest : " + isFirstDataRequest);

            // Everything except the first page start of a BrandMainTabActivity that is still
            // waiting for its first data request updates currentPageUrl and requests data.
            if (!(hostActivity instanceof BrandMainTabActivity) || !isFirstDataRequest) {
                Logger.e("NBrand", ">> onPageStarted > requestData() > url : " + url);
                currentPageUrl = url;
                // The flag is false only for URLs containing a fixed host substring and is passed
                // to requestData as its last argument.
                boolean isFnb = !currentPageUrl.contains("kakao.com/");
                Logger.d(">> isFnb = " + isFnb);

                // When the view's current URL is one of the link-gateway paths (/s/,
                // /partnerGate/serviceId/, /applink/, /link/), no data is requested for the new
                // page.
                if (view != null && !TextUtils.isEmpty(view.getUrl())) {
                    if (!view.getUrl().contains("/s/")
                            && !view.getUrl().contains("/partnerGate/serviceId/")
                            && !view.getUrl().contains("/applink/")
                            && !view.getUrl().contains("/link/")) {
                        requestData(currentPageUrl, true, true, isFnb);

                    } else {
                        Logger.d("NBrand", ">> noRequest url = " + currentPageUrl);
                    }
                } else {
                    requestData(currentPageUrl, true, true, isFnb);
                }
            }

            Logger.d("NBrand", ">> onPageStarted > currentPageUrl : " + currentPageUrl);
            isFirstDataRequest = false;

            // The start time is stored here for every page, so a quick second URL request can be
            // recognised as an automatic redirect.
            isPageLoading = true;
            pageLoadStartTime = System.currentTimeMillis();
            sendScreenName(pageScreenName, null);
            // The simple-auth screen also passes the URL to fnbLayout without the extra option.
            if (hostActivity instanceof SimpleAuthViewActivity) {
                if (fnbLayout != null) fnbLayout.setCurrentUrl(url, false);
            }
        }

        /**
         * Replaces the failed page with about:blank and asks the user to exit the app or go back
         * home; while the activity is finishing, only the blank page is loaded.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.d("WebView", "++ onReceivedError: " + description + " URL: " + failingUrl);

            view.clearView();
            view.loadUrl("about:blank");

            if (!isFinishing()) {
                showConfirmDialog(getString(R.string.alert_title),
                        getString(R.string.network_error_msg) + "\n\n" + getString(R.string.application_exit_message),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The positive button exits the app. The negative one clears
                                // history and loads the host's https base URL plus
                                // UrlConst.ADD_URL.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // 종료
                                    exitApp();
                                } else {
                                    webView.clearHistory();
                                    changeUrl(ServerConfig.getHostHttpsUrl() + UrlConst.ADD_URL);
                                }
                            }
                        }
                );
            }

        }

        /**
         * Every certificate error is reported to Crashlytics with the current and failing URLs.
         * The dialog that follows cancels the load whichever button is pressed.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger.d("WebView", "onReceivedSslError URL: " + error.getUrl() + " Mesg: " + error.toString());

            String mesg = "";
            String appname = BaseWebviewActivity.this.hostActivity.getString(R.string.app_name);

            mesg = BaseWebviewActivity.this.hostActivity.getString(R.string.notification_error_ssl_cert_invalid_01) + " "
                    + appname + " "
                    + BaseWebviewActivity.this.hostActivity.getString(R.string.notification_error_ssl_cert_invalid_02);

            FirebaseCrashlytics.getInstance().log(currentPageUrl);
            FirebaseCrashlytics.getInstance().log(error.toString());
            FirebaseCrashlytics.getInstance().log(error.getUrl());
            FirebaseCrashlytics.getInstance().recordException(new Throwable("SSL Error"));

            // While finishing, no dialog is shown, so the handler is not called from here.
            if (!isFinishing()) {
                showConfirmDialog("", mesg, getString(R.string.confirm),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                handler.cancel();
                            } else {
                                handler.cancel();
                            }
                        }
                    }
                );
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("WebView", "++ ShouldOverrideUrlLoading : " + url);
            Logger.d("WEBURL", "Base-WEB ShouldOverrideUrlLoading : " + url);

            if (handleOverrideUrl(view, url)) {
                return true;
            }

            if (TextUtils.isEmpty(url)) {
                return true;
            }

            AnalyticsTracker.event_appLink(url);

            final long startTime = System.currentTimeMillis();
            // checkLoginState may take over the navigation; when it returns true the URL is not
            // loaded.
            if (checkLoginState(url)) {
                return true;
            }

            // In-app event URLs are consumed. Cart and wishlist events also refresh the cart count
            // in the header.
            if (AppUtils.isInAppEvent(getApplicationContext(), url)) {

                String event = Uri.parse(url).getQueryParameter("eventName");

                if ("af_add_to_cart".equals(event) || "af_add_to_wishlist".equals(event)) {
                    if(gnbLayout != null) {
                        gnbLayout.updateCartCount();
                    }
                }

                return true;
            }

            // A connect-type URL ends this screen with result 1800, which the caller handles in
            // its REQUEST_PAGE branch.
            if(url.contains("naverConnectType=connect")) {
                Logger.d(">> naver connect");
                setResult(1800);
                finish();
                return true;
            }

            // App Specific Function
            if (UrlUtils.isContainAppBlankUrl(url)) {
                // Matching URLs are always blocked. Only a talk-window URL opened from a talk page
                // also closes the screen, 1000 ms later.
                if (currentPageUrl != null) {
                    if (UrlUtils.isTalkUrl(currentPageUrl) && url.contains("/front/talk/talkWindow.jsp")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeWithAnimation();
                            }
                        }, 1000);
                    }
                }
                Logger.d(">> contain App BlankUrl return true - shouldOverride true : block");
                return true;
            }

            // app://
            if (url.startsWith("app://")) {
                handleWebToApp(url);
                return true;
            }

            // Store short links that point at the store page are left to the default handling.
            if (url.startsWith("https://play.app.goo.gl") && url.contains("https://play.google.com")) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            if (UrlUtils.isContainExternalScheme(view, url)) {
                return true;
            }

            // Following an order link from the login page sets MainActivity.isRefresh.
            if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().contains("public/member/login")) {
                if (!TextUtils.isEmpty(url) && url.contains("order/new")) {
                    MainActivity.isRefresh = true;
                }
            }

            // With login type -1 every remaining URL is left to the default handling, skipping the
            // routing below.
            if (PreferenceManager.sharedManager(hostActivity).getLoginType() == -1) {
               return super.shouldOverrideUrlLoading(view, url);
            }

            Logger.d("WebView", ">> webView.getUrl() = " + webView.getUrl());
            Logger.d("WebView", ">> currentPageUrl = " + currentPageUrl);
            Logger.d("WebView", ">> url = " + url);
            // Unreachable for empty URLs, which were already blocked above, but it guards the
            // routing below.
            if ( TextUtils.isEmpty(url) ) {
                return false;
            }
            // Delay from WebConfig used as the window in which a URL request after a page start
            // counts as a redirect.
            int cacheTime = WebConfig.getInstance().getRedirectDelay();

            // Any open popup is closed before navigating.
            closeAllPopup(true);

            // addUrl is the host-qualified form used for routing; some branches still pass the raw
            // url.
            String addUrl = AppUtils.makeHostUrl(url);

            /////////////////////////////////////////////
            // 1. Simple Login Check
            /////////////////////////////////////////////
            if (!(hostActivity instanceof SimpleAuthViewActivity)
                    && UrlUtils.isSimpleAuthUrl(addUrl, currentPageUrl)) {
                // Counts as a redirect when the current page started less than cacheTime+500 ms
                // ago. With cacheTime 1000, a start at 10000 and a request at 11200: 10000 > 9700,
                // so it is a redirect.
                boolean isRedirect = (pageLoadStartTime > startTime - cacheTime - 500);
                Logger.v("WEBURL", "Base-WEB ShouldOverrideUrlLoading : Simple Login (IsRedirect = " + isRedirect + ") [" + url + "]");
                // A request within 150 ms of a touch is treated as a tap: with the last touch at
                // 11100, 11200-11100=100 < 150, so isRedirect becomes false.
                if (isRedirect) {
                    Logger.v("WEBURL", "time : " + (startTime - lastTouchTime));
                    isRedirect = (startTime - lastTouchTime >= 150);
                }
                // When the current page is a link-gateway page, the screen finishes after handing
                // off to the simple-auth screen.
                boolean isFinish = false;
                if (view != null && !TextUtils.isEmpty(view.getUrl())){
                    if (view.getUrl().contains("/s/")
                            ||view.getUrl().contains("/partnerGate/serviceId/")
                            ||view.getUrl().contains("/applink/")
                            ||view.getUrl().contains("/link/")) {
                        isFinish = true;
                        Logger.d("WEBURL", ">> finish() url = " + view.getUrl());
                    }
                }


                // Simple-auth URLs outside the simple-auth screen always go to that screen and are
                // never loaded here.
                PageNavigator.openSimpleAuth(hostActivity, addUrl, currentPageUrl, isRedirect, isFinish);
                if (isFinish) finish();
                return true;
            }
            /////////////////////////////////////////////
            // 2. isNotRedirectWeb
            /////////////////////////////////////////////
            else if (hostActivity instanceof SimpleAuthViewActivity
                    && !UrlUtils.isHomePageUrl(url)
                    && !url.contains("/public/member/searchNonMbrOrder")
                    && !url.contains("/public/common/searchStore?")
                    && !url.contains("/public/common/information/membership/info")
                    && !url.contains("/public/common/information/privacyPolicy")
                    && !url.contains("/public/common/information/termsAndConditions")) {

                // Inside the simple-auth screen, any URL that is not the home page or one of the
                // five listed public pages loads in place.
                Logger.d("WEBURL", "Base-WEB ShouldOverrideUrlLoading : SUPER [" + url + "]");
                return super.shouldOverrideUrlLoading(view, url);
            }
            else {
                // The opposite test without the 500 ms margin: with cacheTime 1000, a start at
                // 10000 and a request at 11200, 10000 < 10200, so it is not a redirect. If it is,
                // a touch within 150 ms still makes it manual.
                boolean isNotRedirect = (pageLoadStartTime < startTime - cacheTime);
                Logger.d(">> isNotRedirect = " + isNotRedirect);
                if (!isNotRedirect) {
                    Logger.v("WEBURL", "time : " + (startTime - lastTouchTime));
                    isNotRedirect = (startTime - lastTouchTime < 150);
                }
                Logger.d(">> isNotRedirect = " + isNotRedirect);

                /////////////////////////////////////////////
                // 3. Manual Redirect
                /////////////////////////////////////////////

                if (isNotRedirect) {
                    // Manual navigation to the same host page as the current page, or as the last
                    // recorded redirect, loads in place.
                    if (UrlUtils.isSameHostPage(addUrl, currentPageUrl)) {
                        Logger.d("WEBURL", "IsSame LoadedDetailUrl URL - Reload");
                        return super.shouldOverrideUrlLoading(view, addUrl);

                    } else if (UrlUtils.isSameHostPage(addUrl, redirectUrl)) {
                        Logger.d("WEBURL", "IsSame RedirectUrl URL - Reload");
                        return super.shouldOverrideUrlLoading(view, addUrl);

                    } else if (handleRedirectUrl(view, addUrl)) {
                    	return true;
                    }

                    else if (currentPageUrl.endsWith("/secured/order/new") && url.contains("/secured/order/") && url.endsWith("/view")) {
                        // The step from the new-order page to an order view page loads in place.
                        return super.shouldOverrideUrlLoading(view, url);

                    }
                    else {
                        // Other manual navigation opens a new screen by path: community pages, /i/
                        // event pages, detail pages whose last path segment is "good" (for example
                        // ".../abc/good"), and anything else through openPage.
                        if (!TextUtils.isEmpty(addUrl) && addUrl.contains("/community"))
                        {
                            PageNavigator.openCommunityScreen(hostActivity, addUrl, currentPageUrl);

                        }else if (!TextUtils.isEmpty(addUrl) && addUrl.contains("/i/") && Uri.parse(addUrl).getPath().contains("/i/")) {
                            PageNavigator.openBigEventScreen(hostActivity, addUrl, currentPageUrl);
                        }
                        else if (!TextUtils.isEmpty(addUrl) && Uri.parse(addUrl).getPath().contains("good") && Uri.parse(addUrl).getLastPathSegment().equalsIgnoreCase("good"))
                        {
                        	PageNavigator.openDetailScreen(hostActivity, addUrl, currentPageUrl);
                        }
                        else {
                            PageNavigator.openPage(hostActivity, addUrl, false, forceReload, currentPageUrl);
						}
						// A link-gateway page finishes itself once the target screen is open.
						if (view != null  && !TextUtils.isEmpty(view.getUrl())) {
							Logger.d("++ view.getUrl() = " + view.getUrl());
                            if (view.getUrl().contains("/s/")
                                    ||view.getUrl().contains("/partnerGate/serviceId/")
                                    ||view.getUrl().contains("/applink/")
                                    ||view.getUrl().contains("/link/")) {
								Logger.d("WEBURL", ">> finish() url = " + view.getUrl());
								finish();
							}
						}
                        // Returning true means the URL was handed to another screen and is not
                        // loaded here.
                        return true;
                    }

                }
                else {
                    // On brand screens an automatic redirect is only remembered, so a later manual
                    // request for the same host page reloads in place; a redirect to the home page
                    // also opens the home screen.
                    if (hostActivity instanceof BrandMainWebViewActivity || hostActivity instanceof BrandMainTabActivity) {
                        redirectUrl = addUrl;
                        Logger.d("WEBURL", "Set Redirect URL = " + redirectUrl);

                        if (UrlUtils.isHomePageUrl(addUrl)) {
                            PageNavigator.openHomeMainWithParameter(hostActivity, addUrl);
                            Logger.i("WEBURL", ">> OpenPage - Home :: " + addUrl);
                        }

                    }
                }
            }

            // Automatic redirects that were not routed above load in place.
            return false;

        }
    }

    /**
     * Chrome client that handles dialogs, console output, pop-up windows, location prompts,
     * progress and the WebView file chooser.
     */
    protected class ChromeClientImpl extends WebChromeClientBase {
        /**
         * The constructor's context. onJsConfirm shows its dialog with it, and onShowFileChooser
         * checks it to choose the community chooser.
         */
        private Context context;

        @Nullable
        @Override
        public Bitmap getDefaultVideoPoster() {
           // Returns a blank 10×10 ARGB bitmap as the poster for videos that have none.
           return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        public ChromeClientImpl(Context context) {
            super((Activity)context);
            this.context = context;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Logger.d("++ onCloseWindow() ");
            super.onCloseWindow(window);
            // A page closing its window finishes the whole activity.
            finish();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage != null) {
                int line = consoleMessage.lineNumber();
                String msg = consoleMessage.message();
                String source = consoleMessage.sourceId();
                String logText = msg + " -- From line " + line
                        + " of " + source;

                Logger.console(logText);
            }
            // Returning true marks the message as handled after it is written to Logger.
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // The window a page opens is a new WebView with this chrome client, DOM storage,
            // JavaScript and file and content access; no WebViewClient is set on it here.
            WebView popupView = new WebView(view.getContext());
            WebSettings settings = popupView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            popupView.setWebChromeClient(this);

            // The new view goes back to the WebView through the transport in the message, and the
            // message must be sent for the child window to load.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();

            return true;
        }

        /**
         * Returns true so the WebView shows no dialog of its own. The JsResult goes to
         * showJsAlert, which is skipped while the activity is finishing.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            Logger.d("webview", "webview : WebBrowserClient : onJsAlert : result : " + result);
            Logger.d(logTag, message);

            Logger.d( "webview", "webview : WebBrowserClient : onJsAlert : ******************" );
            Logger.d( "webview", "webview : WebBrowserClient : onJsAlert : view : "    + view    );
            Logger.d( "webview", "webview : WebBrowserClient : onJsAlert : url : "        + url    );
            Logger.d( "webview", "webview : WebBrowserClient : onJsAlert : message : "    + message    );
            Logger.d( "webview", "webview : WebBrowserClient : onJsAlert : JsResult result : "    + result    );
            Logger.d( "webview", "webview : WebBrowserClient : onJsAlert : ******************" );

            Context context = view.getContext();

            if (!isFinishing()) {
                showJsAlert(context, message, result);
            }

            return true;
        }

        /**
         * Uses the context stored at construction, while alert and prompt use the view's context.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (!isFinishing()) {
                showJsConfirm(context, message, result);
            }

            return true;
        }

        /**
         * Returns true and hands the prompt and its default value to showJsPrompt unless the
         * activity is finishing.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.d( "webview", "webview : WebBrowserClient : * : ******************" );
            Logger.d("webview", "webview : WebBrowserClient : onJsPrompt : url : "        + url    );
            Logger.d("webview", "webview : WebBrowserClient : onJsPrompt : message : "    + message    );
            Logger.d("webview", "webview : WebBrowserClient : onJsPrompt : defaultValue : "    + defaultValue    );
            Logger.d("webview", "webview : WebBrowserClient : onJsPrompt : JsPromptResult result : "    + result    );
            Logger.d("webview", "webview : WebBrowserClient : onJsPrompt : ******************" );

            if (!isFinishing()) {
                showJsPrompt(view.getContext(), message, defaultValue, result);
            }

            return true;
        }

        /**
         * Grants the origin at once when location is held, or when a rationale would be shown.
         * Otherwise the callback and origin are kept and the 3000 request decides. The last
         * argument false means the decision is not remembered by the WebView.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            Logger.d("++ onGeolocationPermissionsShowPrompt() origin = " + origin);

            boolean enable = PermissionUtil.hasPermissions(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            if(!enable) {
                if(PermissionUtil.shouldShowRequestPermissionRationale(hostActivity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION})) {
                    Logger.d(">> geolocation shouldShowRequestPermission true, and invoke true");
                    callback.invoke(origin, true, false);
                } else {

                    Logger.d(">> geolocation enable = " + enable);
                    geolocationCallback = callback;
                    geolocationOrigin = origin;
                    Logger.d(">> geolocation request permission ");
                    ActivityCompat.requestPermissions(BaseWebviewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3000);
                }
            } else {
                Logger.d(">> geolocation enable true, invote true");
                callback.invoke(origin, true, false);
            }
        }

        /**
         * onPageLoadComplete runs on every progress update above 90, so one load reaching 95 and
         * then 100 calls it twice.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (isPageLoading && newProgress > 50) {
                isPageLoading = false;
            }

            if (newProgress > 90) {
                onPageLoadComplete();
            }
        }

        @Override
        public void onRequestFocus(WebView view) {
            Logger.d("++ onRequestFocus() ");
            super.onRequestFocus(view);
        }

        /**
         * Returning true tells the WebView the app will answer filePathCallback. Any earlier
         * pending callback is answered with null first, since the WebView expects every chooser
         * callback to be answered.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            Logger.i("GalPerm", "++ BaseWebviewActivity > onShowFileChooser()");

            if (BaseWebviewActivity.this.filePathCallback != null) {
                BaseWebviewActivity.this.filePathCallback.onReceiveValue(null);
            }

            BaseWebviewActivity.this.filePathCallback = filePathCallback;

            // The page's multiple attribute decides isMultiSelect, which openImageChooser and the
            // 6000 permission path read.
            isMultiSelect = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;

            if (context instanceof WebViewCommunityActivity) {
                onCommunityFileChooser();
            } else {
                openImageChooser();
            }

            Logger.d("-- return true, onShowFileChooser");
            return true;
        }
    }

    /**
     * Returns false and asks for permissions (4000) when they are missing; the grant reopens this
     * chooser. Otherwise it starts a system chooser on code 2301 with a gallery pick and, when
     * possible, a camera capture.
     */
    protected boolean openImageChooser() {

        Logger.d("GalPerm", "++ imageChooser()");

        String[] perm = PermissionUtil.getReadImageCameraPermissionArray();

        boolean isReadImageAllow = PermissionUtil.hasPermissions(hostActivity, perm);
        if (!isReadImageAllow) {
            ActivityCompat.requestPermissions(BaseWebviewActivity.this, perm, 4000);
            Logger.d("-- return false, imageChooser()");
            return false;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera entry is offered only when an app can handle the capture intent and
        // createImageFile succeeds; its output goes to tempFile through FileProvider.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        hostActivity,
                        hostActivity.getApplicationContext()
                                .getPackageName() + ".fileprovider",
                        photoFile));
            } catch (Exception ex) {
                Logger.d(">> Unable to create Image File \n" + ex);
                // If no file can be created, the chooser opens with the gallery only.
                takePictureIntent = null;
            }
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelect);

        // The camera intent is an extra entry beside the gallery target of the chooser.
        Intent[] initialIntents = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];
        Intent openIntent = new Intent(Intent.ACTION_CHOOSER);
        openIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        openIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
        openIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        startActivityForResult(openIntent, 2301);
        return true;
    }

    protected void initWebView(WebView webView) {

        Logger.d("++ initWebView(webview)");

        // Without a WebView nothing is set up, so no bridge or clients exist.
        if (webView == null) {
            Logger.i(logTag, "WebView instance is null");
            return;
        }

        Logger.d(">>  initial homepage"  );

        // AppUtils.initWebView installs the two clients on the view.
        AppUtils.initWebView(hostActivity, webView, new WebViewClientImpl(), new ChromeClientImpl(BaseWebviewActivity.this));
        // Pages call the bridge methods as window.androidJavaScript.<method>.
        webView.addJavascriptInterface(new JavaScriptBridge(webView), "androidJavaScript");
    }

    @Override
    public void reloadCurrentPage() {
        // reloadView loads currentPageUrl and returns it, so the native data is requested for the
        // same URL.
        requestData(reloadView(), true, true, true);
    }

    /**
     * Scrolls to the top and expands the app bar before loading, so the new brand page starts at
     * the top.
     */
    @Override
    public void openBrandUrl(String url) {

        scrollToTop();
        changeUrl(url);
    }

    @Override
    public String reloadView() {

        Logger.d("++ reloadView()");
        // Reloads by loading currentPageUrl again through changeUrl, with fresh request headers.
        changeUrl(currentPageUrl);
        return currentPageUrl;

    }

    @Override
    public void changeUrl(final String url) {
        // Empty URLs and a missing WebView are ignored.
        if (webView != null && !TextUtils.isEmpty(url)) {
            // The running load is stopped before the new one starts.
            webView.stopLoading();

            String loadUrl = buildLoadUrl(url);

            String instanceId = PreferenceManager.sharedManager(BaseWebviewActivity.this).getInstanceId();

            Logger.d("instanceId","ChangeUrl = " + url + " :: Referrer = " + referrer);
            Logger.d("instanceId", "InstanceId : " + instanceId);

            // Headers from AppUtils carry the referrer and the stored instance id with every load.
            webView.loadUrl(loadUrl, AppUtils.getWebRequestHeader(referrer, instanceId));

        }
    }

    @Override
    public void handleWebToApp(String urls) {

        Logger.i("GalPerm", "++ webToApp()");
        Logger.d("GalPerm", ">> url : " + urls);

        if (TextUtils.isEmpty(urls)) {
            return;
        }

        // A subclass that handles the scheme stops all base handling.
        if (handleAppScheme(urls)) {
            return;
        }

        Uri uri = Uri.parse(urls);

        String host = null;

        if (uri != null && uri.getHost() != null) {
            host = uri.getHost().toLowerCase();
        }

        Logger.i(logTag, "WebToApp URLs : " + urls);
        Logger.i(logTag, "WebToApp HOST : " + host);

        if (host != null) {

            if (host.equals("goback")) {
                closeWithAnimation();
                return;

            } else if (host.equals("memberwithdraw")) {

                // Withdrawing membership clears both recent-goods image keys and sets both reload
                // flags, then continues with the checks below.
                WebConfig instance = WebConfig.getInstance();
                instance.putString("img_recent", "");
                instance.putString("img_recent_new", "");

                forceReload = true;
                reloadScreen = true;
            }

            if (host.contains("mybrandupdate")) {
                String brndId = uri.getQueryParameter("brndId");
                String setYn = uri.getQueryParameter("setYn");

                // The brand state is updated only when brndId and setYn are both present.
                if (!TextUtils.isEmpty(brndId) && !TextUtils.isEmpty(setYn)) {
                    updateMyBrandState(brndId, setYn);
                }
            }

            if (host.contains("wishlistupdate")) {
                String godNo = uri.getQueryParameter("godNo");
                String wishCnt = uri.getQueryParameter("wishCnt");
                String setYn = uri.getQueryParameter("setYn");

                // godNo and setYn are required; wishCnt may be null.
                if (!TextUtils.isEmpty(godNo) && !TextUtils.isEmpty(setYn)) {
                    updateWishListState(godNo, wishCnt, setYn);
                }
            }

            if (host.equals("fnbshow")) {
                if(fnbLayout != null) fnbLayout.show();
            }

            if (host.equals("fnbhide")) {
                if(fnbLayout != null) fnbLayout.hide();
            }

            if (host.equals("ssftalkopen")) {
                openTalkScreen();
            }

            // Opens the store page for this app's own package through a market: URI.
            if(host.equals("appupdate")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("market://details?id=%s", getPackageName())));
                startActivity(intent);
            }

            // push flag
            if (host.contains("pushflag")) {
                // Toggles push in the same way as the bridge's pushFlag.
                handlePushFlag();
            }

            // 바코드
            if (host.equals("barcode")) {
                // The scan result comes back in onActivityResult with the SEARCH mode.
                openBarcode(SearchBarcodeActivity.SEARCH, null);
            }

            // 이미지 검색
            else if (host.equals("imagesearch")) {
                // The image-search result comes back on code 1010 and is passed to the page.
                AppUtils.openImageSearch(this, 1010);
            }

            else if (host.equals("loadingcomplete")) {
                onPageLoadComplete();
            }
            else if(host.equalsIgnoreCase("searchPageOpen")){
                // The keyword query parameter may be null when absent.
                String search_keyword = uri.getQueryParameter("keyword");
                openSearchLayout(search_keyword);
            }


            if (host.equals("instorebarcode")) {
                openBarcode(SearchBarcodeActivity.INSTORE_SEARCH, null);
            }


            // 바코드-매장 (매장 이름 타이틀 설정)
            if (host.equals("barcode-store")) {
                // The shop and brand names are decoded and joined with a space as the scanner
                // title, so "Main Store" and "Brand A" give "Main Store Brand A".
                try {
                    String shopName = URLDecoder.decode(uri.getQueryParameter("shopName"), "UTF-8");
                    String brndNm = URLDecoder.decode(uri.getQueryParameter("brndNm"), "UTF-8");
                    openBarcode(SearchBarcodeActivity.STORE_BARCODE, shopName + " " + brndNm);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // 바코드-스탬프 (타이틀 + 매장ID + 브랜드ID설정)
            if (host.equals("barcode-stamp")) {
                try {
                    String shopName = URLDecoder.decode(uri.getQueryParameter("shopName"), "UTF-8");
                    String brndNm = URLDecoder.decode(uri.getQueryParameter("brndNm"), "UTF-8");
                    String shopId = URLDecoder.decode(uri.getQueryParameter("shopId"), "UTF-8");
                    String brndId = URLDecoder.decode(uri.getQueryParameter("brndId"), "UTF-8");
                    // The stamp scanner also gets the shop and brand ids; its result goes to the
                    // page's QR URL.
                    openBarcodeWithIds(SearchBarcodeActivity.STORE_QRCODE, shopName + " " + brndNm, shopId, brndId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // 이미지 업로드
            if (host.equals("fileupload")) {
                Logger.e("GalPerm", ">> fileupload <<");

                final String inputName = uri.getQueryParameter("inputName");
                Logger.d(logTag, "inputName : " + inputName);

                // Single upload sets the fields as well as the dialog arguments, because the
                // permission path reads the fields.
                isMultiSelect = false;
                uploadFileCountLimit = 1;

                showMediaSelectDialog(false, inputName, 1);

            // 이미지 여러장 업로드
            } else if (host.equalsIgnoreCase("multiupload")) {
                Logger.e("GalPerm", ">> multiupload <<");

                isMultiSelect = true;
                final String inputName = uri.getQueryParameter("inputName");
                final String fileCount = uri.getQueryParameter("fileCount");

                // "5" gives a limit of 5. A missing or non-numeric fileCount makes parseInt throw
                // and sets the limit to 1.
                try {
                    uploadFileCountLimit = Integer.parseInt(fileCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    uploadFileCountLimit = 1;
                }

                Logger.d("GalPerm", "inputName : " + inputName);
                Logger.d("GalPerm", "fileCount : " + uploadFileCountLimit);

                showMediaSelectDialog(isMultiSelect, inputName, uploadFileCountLimit);
            }

            // 레거시 지원
            if (host.equals("filechooser_kitkat")) {
                // Same single-upload flow as fileupload.
                Logger.e("GalPerm", ">> filechooser_kitkat <<");

                final String inputName = uri.getQueryParameter("inputName");
                Logger.d(logTag, "inputName : " + inputName);

                isMultiSelect = false;
                uploadFileCountLimit = 1;

                showMediaSelectDialog(false, inputName, 1);
            }

            if(host.contains("deviceid_push")) {
                // The device's ANDROID_ID and the stored push agreement are passed to the page's
                // fn_deviceid_push.
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                boolean pushAgree = PreferenceManager.sharedManager(this).getPushAgree();
                runJavaScript("fn_deviceid_push(\"" + android_id + "\", " + pushAgree + ")");
            }

            // Back and close are exclusive; appbackpressed wins when a host contains both.
            if (host.contains("appbackpressed")) {
                onBackPressed();
            }

            else if (host.contains("appactivityclose")) {
                // A null intent closes with the animation only.
                closeWithResult(null);
            }

            if (host.contains("getbarcode_ssf_event")) {
                // The BarcodeHelper calls answer later through EventBus, in onEvent(BarcodeEvent).
                new BarcodeHelper(hostActivity).getSsfEventBarcode();

            }

            else if (host.contains("getbarcode_beanpole_event")) {
                new BarcodeHelper(hostActivity).getBeanpoleEventBarcode();

            }

            else if (host.contains("getbarcode_8sec_event")) {
                new BarcodeHelper(hostActivity).get8secEventBarcode();
            }

            else if (host.contains("usebarcode_ssf_event")) {
                new BarcodeHelper(hostActivity).useSsfEventBarcode();
            }

            else if (host.contains("usebarcode_beanpole_event")) {
                new BarcodeHelper(hostActivity).useBeanpoleEventBarcode();
            }

            else if (host.contains("usebarcode_8sec_event")) {
                new BarcodeHelper(hostActivity).use8secEventBarcode();
            }

            else if (host.contains("usebarcode_brooks_event")) {
                new BarcodeHelper(hostActivity).useBrooksEventBarcode();
            }
        }

    }

    /**
     * EventBus delivers this by method name while the activity is registered, between onResume and
     * onPause. Each handled type passes its data to the matching handler; any other type is
     * ignored.
     */
    public void onEvent(BarcodeEvent event) {
        switch (event.type) {

            case TYPE_GET_BARCODE_SSF:
                Logger.i("MainActivity getBarcodeEvent success ~ ", "");
                handleGetBarcodeSsf(event.data);
                break;
            case TYPE_GET_BARCODE_BEANPOLE:
                Logger.i("MainActivity getBarcodeEvent success ~ ", "");
                handleGetBarcodeBeanpole(event.data);
                break;
            case TYPE_GET_BARCODE_8SEC:
                Logger.i("MainActivity getBarcodeEvent success ~ ", "");
                handleGetBarcode8sec(event.data);
                break;
            case TYPE_USE_BARCODE_SSF:
                Logger.i("MainActivity useBarcodeEvent success ~ ", "");
                handleUseBarcodeSsf(event.data);
                break;
            case TYPE_USE_BARCODE_BEANPOLE:
                Logger.i("MainActivity useBarcodeEvent success ~ ", "");
                handleUseBarcodeBeanpole(event.data);
                break;
            case TYPE_USE_BARCODE_8SEC:
                Logger.i("MainActivity useBarcodeEvent success ~ ", "");
                handleUseBarcode8sec(event.data);
                break;
            default:
                break;

        }
    }

    /**
     * Lets other components drive this WebView while it is in the foreground: push state, URL
     * loading, external browser and app schemes.
     */
    public void onEvent(final WebViewEvent event) {

        if (BaseActivity.isDebug) { Logger.d("WebView_onEvent", "===> webview evnet type : " + event.type); }

        switch (event.type) {
            case TYPE_NOTISET: // push setting set

                Logger.d("WebView","==> webview :: WebViewEvent : case TYPE_NOTISET == webViewEvent.type : " + event.type);
                Logger.d("WebView","==> webview :: WebViewEvent : Load JavaScript('javascript:fn_appPushCheck('Y or N') : console.log(fn_appPushCheck) :\n");
                // Logs the page's push-check function and then calls it with the stored agreement.
                runJavaScript("console.log(fn_appPushCheck);");
                runJavaScript("fn_appPushCheck("+PreferenceManager.sharedManager(this).getPushAgree()+");");

                break;

            // The URL must be a String under KEY_URL; anything else is ignored.
            case TYPE_OPENURL: {
                final Object obj = event.data.get(WebViewEvent.WebViewEventKey.KEY_URL);
                if (obj instanceof String) {
                    changeUrl(obj.toString());
                }

            }
            break;

            case TYPE_OPENURL_WITH_EXTERNAL: {
                final Object obj = event.data.get(WebViewEvent.WebViewEventKey.KEY_URL);
                if (obj instanceof String) {
                    PageNavigator.openWebExternal(this, obj.toString());
                }
            }
            break;

            case TYPE_SCHEME: {
                final Object obj = event.data.get(WebViewEvent.WebViewEventKey.KEY_URL);
                if (obj instanceof String) {
                    handleWebToApp(obj.toString());
                }
            }
            break;

            default:
                break;

        }
    }

    public class JavaScriptBridge {
        private final Handler handler = new Handler();
        /**
         * The view this bridge was attached to. Callback scripts go back into this view through
         * AppUtils.loadScript.
         */
        private WebView webView;

        public JavaScriptBridge(WebView webView) {
            this.webView = webView;
        }

        /**
         * Shows the full-screen popup for data already parsed by showNativeAlert.
         */
        private void showNativePopup(NativePopup nativePopup){  //전면 팝업
            showFullScreenPopupFragment(nativePopup);
        }

        @JavascriptInterface
        public void appOsPushCheck() {
            Logger.d("++ appOsPushCheck()");
            boolean permissionAllow = AppUtils.isNotificationsPermissionAllow(hostActivity);
            Logger.d(">> permissionAllow = " + permissionAllow);
            // Returns the OS notification permission to the page through
            // fn_appOsPushCheckCallBack.
            AppUtils.loadScript(webView, "fn_appOsPushCheckCallBack(" + permissionAllow + ")");
        }

        @JavascriptInterface
        public void goSettingOsPush() {
            Logger.d("++ goSettingOsPush()");
            AppUtils.moveToNotificationSettings(BaseWebviewActivity.this);
        }

        /**
         * Passes the instance id and device model to the page's fn_getilmoMobileInfo on the main
         * thread. Without an instance id nothing is sent.
         */
        @JavascriptInterface
        public void ilmoMobileInfo(){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Logger.d("instanceId", "========================================");
                    Logger.d("instanceId", "(BaseWebviewJavaScript) ilmoMobileInfo ==========");
                    String DEVICE_MODEL = Build.MODEL;
                    Logger.d("instanceId", "model : " + DEVICE_MODEL);
                    Logger.d("instanceId", "instanceId : " + PreferenceManager.sharedManager(BaseWebviewActivity.this.hostActivity).getInstanceId());
                    final String instanceId = PreferenceManager.sharedManager(BaseWebviewActivity.this.hostActivity).getInstanceId();
                    if (TextUtils.isEmpty(instanceId)) {
                        return;
                    }

                    runJavaScript("fn_getilmoMobileInfo('" + instanceId + "','" + DEVICE_MODEL + "')");

                }
            });
        }

        /**
         * Shares plain text through the system chooser. The title is set only when subject is
         * non-empty, the text comes from extraText, and the chooser slides in with the app's
         * animation.
         */
        @JavascriptInterface
        public void nativeShare(String subject, String extraSubject, String extraText, String url) {

            Logger.d("++ nativeShare()");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if(!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_TITLE, subject);
            intent.putExtra(Intent.EXTRA_TEXT, extraText);
            intent.setType("text/plain");

            // A null title gives the chooser's default heading.
            Intent chooser = Intent.createChooser(intent, null);
            hostActivity.startActivity(chooser);
            ((Activity)hostActivity).overridePendingTransition(R.anim.slides_in_from_down, R.anim.slides_out_to_down);
        }

        /**
         * Returns the stored push agreement to the page through fn_noticePushCallback.
         */
        @JavascriptInterface
        public void noticePushCheck() {
            Logger.d("++ noticePushCheck()");
            boolean pushFlag = PreferenceManager.sharedManager(BaseWebviewActivity.this.hostActivity).getPushAgree();
            Logger.d(">> pushFlag= " + pushFlag);
            AppUtils.loadScript(webView, "fn_noticePushCallback(" + pushFlag + ")");
        }

        /**
         * Toggles push the same way the pushflag scheme does.
         */
        @JavascriptInterface
        public void pushFlag() {
            Logger.d("++ pushFlag()");
            handlePushFlag();
        }

        @JavascriptInterface
        public void inAppEvent(String url) {
            Logger.d("++ inAppEvent() event = " + url);
            // Called only for its side effects; the boolean result is ignored.
            AppUtils.isInAppEvent(BaseWebviewActivity.this, url);
        }

        @JavascriptInterface
        public void searchTabForApp(String json){
            Logger.d("++ searchTabForApp() searchTabForApp = " + json );
            Gson gson = new Gson();
            // Gson parses the JSON into the inherited searchTab field; invalid JSON throws to the
            // caller.
            searchTab = gson.fromJson(json, SearchTabForApp.class);
        }

        @JavascriptInterface
        public void paymentOpen(final String url) {
            // Posted to the main thread because it starts another screen.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.i(logTag, "========================================");
                    Logger.i(logTag, "(BaseWebviewJavaScript) paymentOpen ==========");
                    Logger.i(logTag, "(BaseWebviewJavaScript) url : " + url);

                    if (TextUtils.isEmpty(url))
                        return;

                    PageNavigator.openPaymentScreen(hostActivity, url);
                }
            });
        }

        /**
         * The page passes a path relative to the host: "/order/complete" loads the host's https
         * base URL plus "/order/complete".
         */
        @JavascriptInterface
        public void paymentClose(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.i(logTag, "========================================");
                    Logger.i(logTag, "(BaseWebviewJavaScript) paymentClose ==========");
                    Logger.i(logTag, "(BaseWebviewJavaScript) url : " + url);

                    if (TextUtils.isEmpty(url))
                        return;

                    changeUrl(ServerConfig.getHostHttpsUrl() + url);
                }
            });
        }

        /**
         * Expects {"data":{"imgFileUrl":...}}. A network URL that differs from the stored
         * "img_recent" is saved and preloaded into Glide's disk cache; any other value clears
         * "img_recent". fnbLayout then reloads its recent goods.
         */
        @JavascriptInterface
        public void viewLatestTodayGoods(String json) {
            handler.post(new Runnable() {
                @SuppressLint("CheckResult")
                @Override
                public void run() {

                    Logger.i("TGOOD", "========================================");
                    Logger.i("TGOOD", "(BaseWebviewActivity-BaseWebviewJavaScript) viewLatestTodayGoods ==========");
                    Logger.i("TGOOD", "(BaseWebviewActivity-BaseWebviewJavaScript) json : " + json);
                    String imgFileUrl = "";

                    if (TextUtils.isEmpty(json) || json.trim().isEmpty()) {
                        return;
                    }

                    try {
                        JsonObject jo = new Gson().fromJson(json, JsonObject.class);
                        // A missing "data" object or "imgFileUrl" throws and is caught below, so
                        // no keys change after that point.
                        imgFileUrl = jo.getAsJsonObject("data").get("imgFileUrl").getAsString();
                        WebConfig appConfig = WebConfig.getInstance();
                        appConfig.putString("img_recent_new", "");

                        if (!TextUtils.isEmpty(imgFileUrl) && URLUtil.isNetworkUrl(imgFileUrl)) {

                            Logger.i("TGOOD", "(BaseWebFragment-BaseWebviewJavaScript) imgFileUrl : " + imgFileUrl);
                            String orgImgStrUrl = appConfig.getString("img_recent");
                            // Preloading only for a new URL keeps repeated calls for the same
                            // goods from loading the image again.
                            if (!orgImgStrUrl.equals(imgFileUrl)) {
                                appConfig.putString("img_recent", imgFileUrl);

                                Glide.with(hostActivity)
                                        .load(imgFileUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .preload();

                            }

                        } else {
                            Logger.e("TGOOD", "(BaseWebFragment-BaseWebviewJavaScript) imgFileUrl not found.");
                            appConfig.putString("img_recent", "");
                        }

                        if(fnbLayout == null){
                            return;
                        }
                        fnbLayout.reloadRecentGoods();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("TGOOD", "(BaseWebviewActivity-BaseWebviewJavaScript) exception : " + e.getMessage());
                    }
                }
            });
        }

        /**
         * Opens the popup web page as a non-fullscreen popup with an empty title and the path
         * appended to the host's https base URL.
         */
        @JavascriptInterface
        public void popupPageOpen(final String popup_url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.i(logTag, "========================================");
                    Logger.i(logTag, "(BaseWebviewJavaScript) popupPageOpen ==========");
                    Logger.i(logTag, "(BaseWebviewJavaScript) url : " + popup_url);

                    if (TextUtils.isEmpty(popup_url))
                        return;

                    Bundle bundle = new Bundle();
                    bundle.putString("title", "");
                    bundle.putString("url", ServerConfig.getHostHttpsUrl() + popup_url);
                    bundle.putBoolean("key_full_screen", false);
                    PageNavigator.openWebPopup(hostActivity, bundle);
                }
            });
        }

        /**
         * Parses popup JSON from the page and picks a popup style. Nothing is shown while a
         * ShopLive preview or PIP is visible, or when the data has no popup entries.
         */
        @JavascriptInterface
        public void showNativeAlert(String deco) throws UnsupportedEncodingException {

            Logger.e("FULLP", "========================================");
            Logger.e("FULLP", "++ BaseWebviewActivity >> @JavascriptInterface >> showNativeAlert()");

            Logger.d("FULLP", "\n\n ++ deco = " + deco);

            Logger.d(">> ShopLive.isShowingPreviewPopup() = " + ShopLive.isShowingPreviewPopup());
            Logger.d(">> ShopLive.getStatus() = " + ShopLive.getStatus());

            if (ShopLive.isShowingPreviewPopup() || ShopLive.getStatus() == ShopLive.Status.PIP) {
                Logger.d("FULLP", ">> return showing preview popup");
                return;
            }

            // "<br>" tags become newlines before parsing, so texts in the popup keep their line
            // breaks.
            final NativePopup nativePopup = new Gson().fromJson(deco.replaceAll("<br>", "\n"), NativePopup.class);

            if (nativePopup == null
                    || nativePopup.getData() == null
                    || nativePopup.getData().getDspPopupList() == null
                    || nativePopup.getData().getDspPopupList().size() == 0) {
                Logger.d("FULLP", "-- return nativePopup data is null or exception");
                return;
            }

            Logger.d(">> ############# nativePopup.getStatus() = " + nativePopup.getStatus());

            String popupTpCd = nativePopup.getData().getPopupTpCd();
            Logger.d("FULLP",">> showNativeBottomPopup() popupTpCd : " + popupTpCd);
            // A display analytics event is sent for each popup in the list before it is shown.
            for(DspPopupList dspPopup : nativePopup.getData().getDspPopupList()) {
                AnalyticsTracker.event_popupDisplay(currentPageUrl, popupTpCd, dspPopup.getPopupCode());
            }

            // bottom popup check
            if (TextUtils.isEmpty(nativePopup.getFlag()) || nativePopup.getFlag().equalsIgnoreCase("N")) {
                // An empty or "N" flag selects the older bottom popup.
                Logger.e("FULLP", ">> 구버전 컨텐츠 팝업");
                showPrevBottomPopupFragment(nativePopup);
            } else {
                if (!TextUtils.isEmpty(popupTpCd) && popupTpCd.equals("fullscreen")) {
                    Logger.e("FULLP", ">> 전면 팝업");
                    // The full-screen popup is posted to the UI thread; it still shows only if the
                    // activity is resumed by then.
                    runOnUiThread(() -> showNativePopup(nativePopup));
                } else {
                    Logger.e("FULLP", ">> 신버전 컨텐츠 팝업 / 개인화 팝업");
                    showContentsPopupFragment(nativePopup);
                }
            }
        }

        @JavascriptInterface
        public void playSSFLive(final String ssf_ck, final String ssf_token_type, final String ssf_token_id, final String ssf_token_name) {


            // Starts the live player on the main thread and logs a page view
            // "display/ssftv/live?ck=<ck>".
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.e("shoplive", "========================================");
                    Logger.e("shoplive", "++ BaseWebviewActivity >> @JavascriptInterface >> playSSFLive()");

                    String pageDisplay = "display/ssftv/live?ck=" + ssf_ck;
                    AnalyticsTracker.event_pageview(pageDisplay);

                    AppUtils.playShopLive(BaseWebviewActivity.this,
                            ssf_ck, ssf_token_type, ssf_token_id, ssf_token_name, shopLiveOption, null, false);

                    // Message 0 tells the inherited shopLiveHandler that playback has started.
                    shopLiveHandler.sendEmptyMessage(0);
                }
            });
        }

        @JavascriptInterface
        public void playSSFLivePreview(final String ssf_ck, final String ssf_token_type, final String ssf_token_id, final String ssf_token_name) {

            handler.post(new Runnable() {
                // Runs when the user taps the preview: the page joins the live stream in 'PIPIC'
                // mode, and 100 ms later the click is logged on the page and in analytics.
                private void onPreviewClick(String ck, String pageUrl, View v) {
                    Logger.d("shoplive", "++ onClick() preview Click");
                    AppUtils.loadScript(webView, "fn_joinSsfLive('" + ck + "', 'PIPIC')");

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runJavaScript("action_logging({'tagStep':'previewClick','live_ck':'" + ck + "'})");

                    AnalyticsTracker.event_previewClick(pageUrl, ck);
                }

                @Override
                public void run() {
                    Logger.e("shoplive", "========================================");
                    Logger.e("shoplive", "++ BaseWebviewActivity >> @JavascriptInterface >> playSSFLivePreview()");

                    // The page URL for analytics is "" when the view or its URL is missing.
                    String pageUrl = webView != null && webView.getUrl() != null ? webView.getUrl() : "";
                    AnalyticsTracker.event_previewDisplay(pageUrl, ssf_ck);

                    // Starts the preview with the access key; the last argument wires taps to
                    // onPreviewClick.
                    AppUtils.playShopLive(BaseWebviewActivity.this,
                            ssf_ck, ssf_token_type, ssf_token_id, ssf_token_name, shopLiveOption, shopliveAccessKey, true, (view) ->{onPreviewClick(ssf_ck, pageUrl, view);});

                    shopLiveHandler.sendEmptyMessage(0);

                    // Pauses the posting thread 100 ms before the page is told the preview status.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppUtils.loadScript(webView, "fn_SSFLivePreviewStatus('" + ssf_ck + "')");
                }
            });

        }

        /**
         * Colours the status bar from page JSON such as
         * {"themeColor":"#FFFFFF","textColor":"#000000"}. textColor is only logged. Invalid JSON
         * or colour strings are caught and reported to Crashlytics.
         */
        @JavascriptInterface
        public void statusBarColor(String json) {

            Logger.d("++ statusBarColor()");
            // Calls from the bridge thread are re-sent to the UI thread and handled there, since
            // window changes need it.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(() -> statusBarColor(json));
                return;
            }

            try {
                JSONObject jo = new JSONObject(json);
                final String themeColor = jo.getString("themeColor");
                final String textColor = jo.getString("textColor");

                Logger.d(">> themeColor = " + themeColor);
                Logger.d(">> textColor = " + textColor);

                getWindow().setStatusBarColor(Color.parseColor(themeColor));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Only #111111 and #000000 count as dark; they get light icons, and every
                    // other colour gets the light-status-bar look with dark icons.
                    if (themeColor.equalsIgnoreCase("#111111") || themeColor.equalsIgnoreCase("#000000")) {
                        Logger.d(">> background color dark theme ");
                        WindowInsetsControllerCompat insetsControllerCompat =
                                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                        if (null != insetsControllerCompat)
                            insetsControllerCompat.setAppearanceLightStatusBars(false);
                    } else {
                        WindowInsetsControllerCompat insetsControllerCompat =
                                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                        if (null != insetsControllerCompat)
                            insetsControllerCompat.setAppearanceLightStatusBars(true);
                    }

                    // The first child of the content view is painted in the same colour as the
                    // status bar.
                    View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    if (null != rootView)
                        rootView.setBackgroundColor(Color.parseColor(themeColor));
                } else {
                    // Below API 30 the old system UI flags are set. The dark branch sets only
                    // LAYOUT_STABLE, which replaces the flags and so drops LIGHT_STATUS_BAR.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (themeColor.equalsIgnoreCase("#111111") || themeColor.equalsIgnoreCase("#000000")) {
                                Logger.d(">> background color dark theme ");
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            } else {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            }
                        }
                    });

                }
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }


        }
    }

}
