/*
 * Hosts a full-screen WebView page inside the TYTLib base activity and links that page to the base
 * class's media, logging, sharing, link and exit features. TYTLibCreateActivity adds the WebView
 * to the base layout, and init configures it and loads the bundled asset page with
 * JavaScriptInterface attached. Five seconds later, a background thread reports to the page,
 * through a script callback, whether the device has NFC. If a page fails to load, the WebView
 * switches to a remote page with the bridge removed, and Back presses are handed to the page's
 * script instead of closing the activity.
 */
package ralrizo.com.tytmodules;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ralrizo.com.tytlib.activity.TYTLibActivity;

public class TYTActivity extends TYTLibActivity {
    /**
     * Format pattern; %s receives the package name in init, giving the WebView database directory
     * used only below KitKat.
     */
    private final String TYT_LOCAL_STORAGE = "/data/data/%s/databases/";
    /**
     * Format pattern filled with the package name in init and passed to setAppCachePath.
     */
    private final String TYT_CACHE_PATH = "/data/data/%s/cache";
    /**
     * First page loaded by init; it is the only page that loads with the bridge attached.
     */
    private final String TYT_URL_LOCAL = "file:///android_asset/index.html";
    /**
     * Fallback page loaded by onReceivedError; a failure of this exact URL is not redirected
     * again, so errors cannot loop.
     */
    private final String TYT_URL_REMOTE = "https://appmaker.example/";
    /**
     * Name the page's scripts use to reach JavaScriptInterface; the same name is used to remove it
     * on a load error.
     */
    private final String TYT_JAVA_SCRIPT_INTERFACE = "tytandroidfunction";
    /**
     * Null until TYTLibCreateActivity runs, so onBackPressed and the NFC callback rely on creation
     * having happened first.
     */
    private WebView tyt_webview = null; // webview

    @Override
    protected void TYTLibCreateActivity() {
        // Base setup runs before the WebView is added to the layout from TYTLibGetMainLayout and
        // before init loads the page.
        super.TYTLibCreateActivity();

        // tyt_webview
        ViewGroup.LayoutParams tyt_webviewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the WebView fill the main layout.
        this.tyt_webview = new WebView(this);
        this.tyt_webview.setLayoutParams(tyt_webviewLP);
        this.TYTLibGetMainLayout().addView(this.tyt_webview);

        // init
        this.init();

        // báo kết quả kiểm tra NFC cho trang web sau 5 giây
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The wait happens on a worker thread so the UI stays responsive; an interrupt
                    // only ends the wait early, and the result is still sent.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
                // WebView calls must run on the UI thread, so the NFC result is posted back there.
                TYTActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The result of NFCCheckin chooses both the boolean and the string
                        // resource passed to the page's callback.
                        if(TYTActivity.this.NFCCheckin()) {
                            String message = TYTActivity.this.getString(R.string.checkin_message_yes);
                            // The message goes between single quotes inside a javascript: URL, so
                            // the resource text must not contain a single quote or a backslash.
                            tyt_webview.loadUrl("javascript:tyt.src.event.onAndroidNFCCheckinCallback(true, '" + message + "')");
                        } else {
                            String message = TYTActivity.this.getString(R.string.checkin_message_no);
                            tyt_webview.loadUrl("javascript:tyt.src.event.onAndroidNFCCheckinCallback(false, '" + message + "')");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Thiết bị có NFC khi có NfcAdapter hoặc có tính năng phần cứng NFC.
     */
    private boolean NFCCheckin() {
        // Starts false, so an exception anywhere in the try block makes the method report no NFC.
        boolean isEnableNFC = false;
        try {
            // NfcAdapter
            final NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            // getDefaultAdapter returns null on devices without NFC hardware; a non-null adapter
            // does not mean NFC is switched on.
            final NfcAdapter adapter = manager.getDefaultAdapter();

            if (null != adapter) {
                isEnableNFC = true;
            }
            // Either check on its own is enough to return true; the system feature flag covers the
            // case where no adapter is returned.
            if(TYTActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                isEnableNFC = true;
            }
        } catch (Exception e) {

        }

        return isEnableNFC;
    }

    /**
     * Every setting, client and the bridge are put in place before the final loadUrl, so the first
     * page loads with all of them active.
     */
    private void init() {
        // JavaScript
        this.tyt_webview.getSettings().setJavaScriptEnabled(true);

        // cho phép auto play
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // This setter exists from API 17, which the greater-than-JELLY_BEAN (16) check guards;
            // it lets the page start audio or video without a tap.
            this.tyt_webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        this.tyt_webview.setWebChromeClient(new WebChromeClient());
        // [WebViewClient]
        this.tyt_webview.setWebViewClient(new WebViewClient() {
            // onReceivedError
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the WebView is sent to the remote page instead, without the
                // bridge; when the remote page fails too, nothing more is loaded.
                if (!TYTActivity.this.TYT_URL_REMOTE.equals(failingUrl)) {
                    // The bridge is removed before the remote load, so no later page can call
                    // JavaScriptInterface.
                    TYTActivity.this.tyt_webview.removeJavascriptInterface(TYTActivity.this.TYT_JAVA_SCRIPT_INTERFACE);
                    TYTActivity.this.tyt_webview.loadUrl(TYTActivity.this.TYT_URL_REMOTE);
                }
            }

            // onPageFinished
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // [JavaScriptInterface]
        this.tyt_webview.addJavascriptInterface(new JavaScriptInterface(), this.TYT_JAVA_SCRIPT_INTERFACE);
        // db
        this.tyt_webview.getSettings().setDomStorageEnabled(true);
        // Enables the WebView's database storage; below KitKat the path used is set explicitly
        // just after.
        this.tyt_webview.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // For a package p, the path becomes /data/data/p/databases/.
            this.tyt_webview.getSettings().setDatabasePath(String.format(TYT_LOCAL_STORAGE, getPackageName()));
            // 1024 * 1024 * 8 gives an 8 MiB app cache limit, set only on pre-KitKat devices.
            this.tyt_webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        }
        // html5
        this.tyt_webview.getSettings().setAppCachePath(String.format(this.TYT_CACHE_PATH, getPackageName()));
        this.tyt_webview.getSettings().setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached resources when they are valid and fetches from the network
        // otherwise.
        this.tyt_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // scroll bar
        this.tyt_webview.setScrollbarFadingEnabled(true);
        this.tyt_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // [load local html]
        this.tyt_webview.loadUrl(this.TYT_URL_LOCAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity by itself; the page decides, for
        // example by calling tytShowExitAppToast or tytExitApp.
        this.tyt_webview.loadUrl("javascript:tyt.src.event.onAndroidBackPressCallback()");
    }

    // [JavaScriptInterface]
    public class JavaScriptInterface {
        /**
         * Bridge methods run on a WebView background thread, not the UI thread; each one forwards
         * page arguments unchanged to the matching TYTLib method.
         */
        @JavascriptInterface
        public void tytPlayMedia(int media_id) {
            TYTActivity.this.TYTLibPlayMedia(media_id);
        }

        @JavascriptInterface
        public void tytSetIsShowLog(boolean is_show) {
            TYTActivity.this.TYTLibSetIsShowLog(is_show);
        }

        @JavascriptInterface
        public void tytLog(String message) {
            TYTActivity.this.TYTLibLog(message);
        }

        @JavascriptInterface
        public void tytPlaySoundBG(int media_id) {
            TYTActivity.this.TYTLibPlaySoundBG(media_id);
        }

        @JavascriptInterface
        public void tytStopSoundBG() {
            // The current background id is cleared to -1 before the sound is stopped.
            TYTActivity.this.TYTLibSetCurRawBackgroundId(-1);
            TYTActivity.this.TYTLibStopSoundBG();
        }

        @JavascriptInterface
        public void tytShareDialog() {
            TYTActivity.this.TYTLibShareDialog();
        }

        @JavascriptInterface
        public void tytShowWebGuide() {
            TYTActivity.this.TYTLibShowWebGuide();
        }

        @JavascriptInterface
        public void tytShowWebLink(String link) {
            TYTActivity.this.TYTLibShowWebLink(link);
        }

        @JavascriptInterface
        public void tytShowExitAppToast() {
            Toast.makeText(TYTActivity.this, R.string.tyt_exit_app_toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void tytExitApp() {
            // Exiting touches the activity, so it is posted to the UI thread instead of running on
            // the bridge thread.
            TYTActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    TYTActivity.this.TYTLibExitApp();
                }
            });
        }

        @JavascriptInterface
        public String tytGetAndroidCurLanguage() {
            // The value comes from a string resource, so the language reported follows the
            // resource set Android picks for the device locale.
            return TYTActivity.this.getString(R.string.tytlib_cur_language);
        }

        @JavascriptInterface
        public void tytSwitchToClient() {
        }

        @JavascriptInterface
        public void tytSwitchToLocal() {
        }

        @JavascriptInterface
        public void tytSetIsAppRelease(boolean is_app_release) {
            TYTActivity.this.TYTLibSetIsAppRelease(is_app_release);
        }

        @JavascriptInterface
        public void tytSetMarketEnLink(String link) {
            TYTActivity.this.TYTLibSetMarketEnLink(link);
        }

        @JavascriptInterface
        public void tytSetMarketVnLink(String link) {
            TYTActivity.this.TYTLibSetMarketVnLink(link);
        }

        @JavascriptInterface
        public void tytSetDomainLinkEn(String link) {
            TYTActivity.this.TYTLibSetDomainLinkEn(link);
        }

        @JavascriptInterface
        public void tytSetDomainLinkVi(String link) {
            TYTActivity.this.TYTLibSetDomainLinkVi(link);
        }

        @JavascriptInterface
        public void tytSetGuideLinkEn(String link) {
            TYTActivity.this.TYTLibSetGuideLinkEn(link);
        }

        @JavascriptInterface
        public void tytSetGuideLinkVi(String link) {
            TYTActivity.this.TYTLibSetGuideLinkVi(link);
        }

        @JavascriptInterface
        public void tytSetSplitChar(String _split_char) {
            TYTActivity.this.TYTLibSetSplitChar(_split_char);
        }

        @JavascriptInterface
        public void tytInitMedia(String _media_set, String _media_raw_set) {
            TYTActivity.this.TYTLibInitMedia(_media_set, _media_raw_set);
        }

        // ************************* ADS *************************
        @JavascriptInterface
        public void tytSetIsAutoShowAds(boolean is_auto_show_ads) {
        }

        @JavascriptInterface
        public void tytSetShowAdsLoop(int time) {
        }

        @JavascriptInterface
        public void tytSetAdsId(String ads_id) {
        }

        @JavascriptInterface
        public void tytAdsProcess(String _is_ads_ready) {
        }

        @JavascriptInterface
        public boolean tytGetIsAdsNotShow() {
            // A constant true is returned for every call, whatever the other ads methods receive.
            return true;
        }

        @JavascriptInterface
        public void tytSetAdsMessageEn(String message) {
        }

        @JavascriptInterface
        public void tytSetAdsMessageVi(String message) {
        }

        @JavascriptInterface
        public void tytSetAdsBtnCloseEn(String title) {
        }

        @JavascriptInterface
        public void tytSetAdsBtnCloseVi(String title) {
        }

        @JavascriptInterface
        public void tytSetAdsBtnSeeMoreEn(String title) {
        }

        @JavascriptInterface
        public void tytSetAdsBtnSeeMoreVi(String title) {
        }
    }
}
