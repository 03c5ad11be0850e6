package ralrizo.com.tytmodules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command (mvn -q -B test -Pstart [-Dnfc=true]). Robolectric stands in
 * for Android: the manifest's launcher intent starts the app, the main looper is idled past the
 * 5 s NFC check, and each URL the WebView was sent is printed, one a line. Robolectric's WebView
 * runs no JavaScript, so the page itself does not react.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property "nfc", which is false unless it is passed
        // as -Dnfc=true.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, Boolean.getBoolean("nfc"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity comes from the manifest's launcher entry, so whatever the manifest names is
        // the one that starts.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is the first child of the activity's root layout.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println(url);
        // 7 s outlasts the 5 s NFC check. The loop stops at the first URL change, so at most two
        // URLs are printed.
        for (long end = System.currentTimeMillis() + 7000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!url.equals(shadowOf(webView).getLastLoadedUrl())) {
                url = shadowOf(webView).getLastLoadedUrl();
                System.out.println(url);
                break;
            }
        }
    }
}
