/*
 * Robolectric tests of TYTActivity launched through the manifest's launcher intent. The activity
 * hosts a WebView that loads a bundled asset page, exposes a JavaScript interface named
 * "tytandroidfunction" and calls back into the page by loading javascript: URLs. Tests call the
 * bridge methods directly on the test thread. They then check the shadow WebView's last loaded
 * URL, started intents, toasts, log lines, media player states and registered receivers. Work the
 * activity posts to the main looper is run with idle() before the effects are asserted.
 */
package ralrizo.com.tytmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import ralrizo.com.tytlib.list.TYTLibMediaList;
import ralrizo.com.tytlib.model.TYTLibMediaModel;

@RunWith(RobolectricTestRunner.class)
public class TYTActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails every test if the manifest launcher stops being TYTActivity. setup() drives the
     * activity through create, start and resume.
     */
    private ActivityController<TYTActivity> controller() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TYTActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TYTActivity.class, intent).setup();
    }

    private TYTActivity launch() {
        return controller().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Relies on the layout shape: the first child of the content view is a RelativeLayout whose
     * first child is the WebView.
     */
    private static WebView webView(TYTActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) ((RelativeLayout) content.getChildAt(0)).getChildAt(0);
    }

    private static TYTActivity.JavaScriptInterface bridge(TYTActivity activity) {
        // Reads the object registered under the name the page script uses and casts it, so tests
        // can call its methods as the page would.
        return (TYTActivity.JavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("tytandroidfunction");
    }

    private static String lastUrl(TYTActivity activity) {
        // Each javascript: callback is itself a load, so the latest URL doubles as a record of the
        // last callback sent to the page.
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
        // Reading one byte that is not -1 proves the bundled index.html asset exists and is not
        // empty.
        assertTrue(activity.getAssets().open("index.html").read() != -1);
    }

    @Test
    public void nfcCheckTellsThePageAfterFiveSeconds() throws Exception {
        // Each pass sets the NFC feature before launching, because the check reads it from the
        // package manager.
        for (boolean nfc : new boolean[] {false, true}) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
            TYTActivity activity = launch();
            // Waits up to 8 s of wall-clock time for the first load that is not the file: page,
            // that is, the callback.
            for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
                    && lastUrl(activity).startsWith("file:"); Thread.sleep(100)) {
                idle();
            }
            String message = activity.getString(nfc ? R.string.checkin_message_yes : R.string.checkin_message_no);
            // The callback passes the boolean and the localized message quoted in single quotes.
            assertEquals("javascript:tyt.src.event.onAndroidNFCCheckinCallback(" + nfc + ", '" + message + "')",
                    lastUrl(activity));
        }
    }

    @Test
    public void backKeyGoesToThePage() {
        TYTActivity activity = launch();
        // Sends both key down and key up, so whichever phase the activity handles is covered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:tyt.src.event.onAndroidBackPressCallback()", lastUrl(activity));
        // Back is forwarded to the page instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitToastThenExitApp() {
        TYTActivity activity = launch();
        bridge(activity).tytShowExitAppToast();
        assertEquals(activity.getString(R.string.tyt_exit_app_toast), ShadowToast.getTextOfLatestToast());
        bridge(activity).tytExitApp();
        // Idles before checking, so a finish that goes through the main looper is counted.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorSendsTheWebViewToTheFallbackPageWithoutTheBridge() {
        TYTActivity activity = launch();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The fallback page failing loads nothing more, so no error loops.
        client.onReceivedError(webView, -2, "error", "https://appmaker.example/");
        assertEquals("file:///android_asset/index.html", lastUrl(activity));
        // A failure of the bundled page loads the remote fallback URL. The bridge is then removed,
        // so the remote page cannot reach the Android methods.
        client.onReceivedError(webView, -2, "error", "file:///android_asset/index.html");
        assertEquals("https://appmaker.example/", lastUrl(activity));
        assertNull(shadowOf(webView).getJavascriptInterface("tytandroidfunction"));
    }

    @Test
    public void soundsPlayPauseAndRelease() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every data source default media info so the shadow players can be prepared. The
        // create listener records the players in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<TYTActivity> controller = controller();
        TYTActivity.JavaScriptInterface bridge = bridge(controller.get());
        bridge.tytSetSplitChar(",");
        // With "," as the separator this makes two background players (0, 1) and one media player
        // (2), three in all.
        bridge.tytInitMedia("bg1,bg2", "click");
        assertEquals(3, players.size());

        bridge.tytPlaySoundBG(2);
        bridge.tytPlaySoundBG(-1);
        bridge.tytPlayMedia(1);
        // Indexes out of range for either list (2 and -1 for background sounds, 1 and -1 for
        // media) start nothing, as the checks below show.
        bridge.tytPlayMedia(-1);
        idle();
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        }

        bridge.tytPlaySoundBG(0);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Switching background sound pauses the previous one, so at most one background player
        // runs. The media sound plays alongside it.
        bridge.tytPlaySoundBG(1);
        bridge.tytPlayMedia(0);
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());

        // Pausing the activity pauses the current background sound, and resuming starts it again.
        controller.pause();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(1).getState());
        controller.resume();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        bridge.tytStopSoundBG();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(1).getState());

        // With background sound switched off in the stored status, a play request leaves the
        // player paused.
        TYTLibMediaList.setSoundStatus(controller.get(), TYTLibMediaModel.TYTLIB_MEDIA_TYPE.BACKGROUND, false);
        bridge.tytPlaySoundBG(0);
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());

        Intent media = new Intent("tytlib_broadcast_media_key");
        assertTrue(shadowOf(app).hasReceiverForIntent(media));
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Every receiver the app registered carries the RECEIVER_NOT_EXPORTED flag.
            assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
        }
        // Destroying the activity releases all three players (END) and unregisters the media-key
        // receiver.
        controller.pause().stop().destroy();
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        assertFalse(shadowOf(app).hasReceiverForIntent(media));
    }

    @Test
    public void shareSendsTheMarketLinkOfTheLanguage() {
        for (String qualifiers : new String[] {"en", "vi"}) {
            // The locale qualifier picks which market link is shared. The expected text is built
            // from the qualifier because the two links end in "en" and "vi".
            RuntimeEnvironment.setQualifiers(qualifiers);
            TYTActivity activity = launch();
            bridge(activity).tytSetMarketEnLink("https://market.example/en");
            bridge(activity).tytSetMarketVnLink("https://market.example/vi");
            bridge(activity).tytShareDialog();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(activity.getString(R.string.tytlib_share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("https://market.example/" + qualifiers, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    private void resolves(String link) {
        // Registers a resolver for an ACTION_VIEW of the link, so the package manager reports an
        // activity that can open it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)), new ResolveInfo());
    }

    private static String nextViewed(TYTActivity activity) {
        // Takes the next started intent off the queue, so each call checks one launch in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void linksOpenOrFallBack() {
        // With activity checking on, starting an intent that nothing resolves fails as it would on
        // a device. Only links given to resolves() can open.
        shadowOf(app).checkActivities(true);
        TYTActivity activity = launch();
        TYTActivity.JavaScriptInterface bridge = bridge(activity);
        bridge.tytSetMarketEnLink("https://market.example/en");
        bridge.tytSetGuideLinkEn("https://guide.example/en");
        bridge.tytSetDomainLinkEn("https://domain.example/en");
        resolves("https://page.example/");
        resolves("https://market.example/en");
        resolves("https://domain.example/en");

        bridge.tytShowWebLink("https://page.example/");
        assertEquals("https://page.example/", nextViewed(activity));
        bridge.tytShowWebLink("https://nothing.example/");
        // An unresolvable link falls back to the English market link.
        assertEquals("https://market.example/en", nextViewed(activity));
        bridge.tytShowWebGuide();
        // The guide link does not resolve yet, so the domain link opens instead. After resolves()
        // at the next step the guide itself opens.
        assertEquals("https://domain.example/en", nextViewed(activity));
        resolves("https://guide.example/en");
        bridge.tytShowWebGuide();
        assertEquals("https://guide.example/en", nextViewed(activity));
    }

    @Test
    public void languageIsEnglishByDefaultAndVietnameseUnderVi() {
        // The default configuration gives "en", and "vi" qualifiers give "vi".
        assertEquals("en", bridge(launch()).tytGetAndroidCurLanguage());
        RuntimeEnvironment.setQualifiers("vi");
        assertEquals("vi", bridge(launch()).tytGetAndroidCurLanguage());
    }

    @Test
    public void logWritesOnlyWhenShown() {
        TYTActivity.JavaScriptInterface bridge = bridge(launch());
        bridge.tytLog("hidden");
        assertTrue(ShadowLog.getLogsForTag("tytLibLog").isEmpty());
        bridge.tytSetIsShowLog(true);
        bridge.tytLog("shown");
        assertEquals("shown", ShadowLog.getLogsForTag("tytLibLog").get(0).msg);
        // The message sent before logging was turned on is never written later: exactly one line
        // appears.
        assertEquals(1, ShadowLog.getLogsForTag("tytLibLog").size());
    }

    @Test
    public void volumeKeysChangeTheMusicStream() {
        TYTActivity activity = launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 keeps the volume away from both ends of the range, so a one-step change
        // either way is visible.
        int volume = 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Volume keys are consumed (true) and change the music stream by one step each. Other keys
        // return false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
