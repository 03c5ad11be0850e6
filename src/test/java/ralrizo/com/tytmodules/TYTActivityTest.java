package ralrizo.com.tytmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TYTActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private TYTActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TYTActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TYTActivity.class, intent).setup().get();
    }

    private static WebView webView(TYTActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) ((RelativeLayout) content.getChildAt(0)).getChildAt(0);
    }

    private static TYTActivity.JavaScriptInterface bridge(TYTActivity activity) {
        return (TYTActivity.JavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("tytandroidfunction");
    }

    private static String lastUrl(TYTActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void startLoadsThePageWithJavaScriptAndTheBridge() throws Exception {
        TYTActivity activity = launch();
        WebView webView = webView(activity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        assertEquals("file:///android_asset/index.html", lastUrl(activity));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(bridge(activity) != null);
        assertTrue(activity.getAssets().open("index.html").read() != -1);
    }

    @Test
    public void nfcCheckTellsThePageAfterFiveSeconds() throws Exception {
        for (boolean nfc : new boolean[] {false, true}) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
            TYTActivity activity = launch();
            for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
                    && lastUrl(activity).startsWith("file:"); Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            String message = activity.getString(nfc ? R.string.checkin_message_yes : R.string.checkin_message_no);
            assertEquals("javascript:tyt.src.event.onAndroidNFCCheckinCallback(" + nfc + ", '" + message + "')",
                    lastUrl(activity));
        }
    }

    @Test
    public void backKeyGoesToThePage() {
        TYTActivity activity = launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:tyt.src.event.onAndroidBackPressCallback()", lastUrl(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitToastThenExitApp() {
        TYTActivity activity = launch();
        bridge(activity).tytShowExitAppToast();
        assertEquals(activity.getString(R.string.tyt_exit_app_toast), ShadowToast.getTextOfLatestToast());
        bridge(activity).tytExitApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorSendsTheWebViewToTheFallbackPage() {
        TYTActivity activity = launch();
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "error", "file:///android_asset/index.html");
        assertEquals("https://appmaker.example/", lastUrl(activity));
    }
}
