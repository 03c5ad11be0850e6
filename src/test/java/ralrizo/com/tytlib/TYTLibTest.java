/*
 * Robolectric tests of the tytlib helpers: a glyph text view that lays out one ImageView per
 * character, a frame animator driving an image view, a timed flash view, point-in-polygon, screen
 * size, shared preferences and a connectivity check. Drawable checks go through shown(), which
 * reads the framework resource id each image view's drawable was created from. Timed behaviour
 * goes through next(), which idles the main looper in wall-clock time until that id changes or 3 s
 * pass.
 */
package ralrizo.com.tytlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import ralrizo.com.tytlib.anim.TYTLibFrameAnim;
import ralrizo.com.tytlib.utils.TYTLibUtils;
import ralrizo.com.tytlib.view.TYTLibImageView;
import ralrizo.com.tytlib.view.TYTLibTextView;
import ralrizo.com.tytmodules.TYTActivity;

@RunWith(RobolectricTestRunner.class)
public class TYTLibTest {
    /**
     * Three distinct framework drawables stand in as glyphs and frames; the tests compare only
     * their resource ids.
     */
    private static final int STAR = android.R.drawable.btn_star;
    private static final int DELETE = android.R.drawable.ic_delete;
    private static final int ADD = android.R.drawable.ic_menu_add;

    /**
     * JUnit creates a new test instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final TYTActivity activity = Robolectric.buildActivity(TYTActivity.class).setup().get();

    /** The framework drawable an image view shows, or 0 for none. */
    private static int shown(ImageView view) {
        // Returning 0 for a missing drawable lets callers assert that a view was cleared with the
        // same int comparison.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Idles the main looper until the view shows another drawable than before, at most 3 s. */
    private static int next(ImageView view) throws InterruptedException {
        int before = shown(view);
        // Polls in wall-clock time, idling the main looper each round so work posted to it runs,
        // with a 10 ms sleep between rounds.
        for (long end = System.currentTimeMillis() + 3000; shown(view) == before
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing changed within 3 s, this returns the drawable from before, which is how tests
        // assert that a frame was held.
        return shown(view);
    }

    /**
     * Checks visibility, the shown drawable and the exact layout-param size, so hidden or unsized
     * reused views fail it.
     */
    private static void assertGlyph(View view, int drawable, int width, int height) {
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(drawable, shown((ImageView) view));
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(height, view.getLayoutParams().height);
    }

    @Test
    public void textViewDrawsGlyphsScaledTintedAndClipped() {
        // '1' and 'W' have drawables; any other character draws the last one. Widths scale by 20/10.
        TYTLibTextView text = new TYTLibTextView(activity, new int[] {STAR, DELETE, ADD}, 20, 70, 10,
                new int[] {10, 50, 20}, new char[] {'1', 'W'});
        // The filter is set before the text, and the glyph views created afterwards still carry it
        // (see the MULTIPLY check below).
        text.setColorFilter(Color.RED);
        // '?' matches neither '1' nor 'W', so it draws ADD at width 20 × 2 = 40.
        text.setText(activity, "1?W");
        // 'W', 100 wide, does not fit in 70 after 20 + 40.
        LinearLayout layout = text.getLayout();
        // Two children, not three: the glyph that does not fit gets no view at all.
        assertEquals(2, layout.getChildCount());
        assertGlyph(layout.getChildAt(0), STAR, 20, 20);
        assertGlyph(layout.getChildAt(1), ADD, 40, 20);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY),
                ((ImageView) layout.getChildAt(1)).getColorFilter());
        // The shorter text reuses child 0 and hides child 1 with GONE rather than removing it.
        text.setText(activity, "?");
        assertGlyph(layout.getChildAt(0), ADD, 40, 20);
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
        // A longer text again shows the hidden view instead of adding one.
        text.setText(activity, "?1");
        assertEquals(2, layout.getChildCount());
        assertGlyph(layout.getChildAt(1), STAR, 20, 20);

        // The leading drawable counts in the width: 10 + '1' 10 fit in 40, 'W' 50 does not.
        TYTLibTextView lead = new TYTLibTextView(activity, new int[] {STAR, DELETE}, 10, 40, 10,
                new int[] {10, 50}, new char[] {'1', 'W'});
        // Changing the leading drawable keeps one view for it.
        for (int drawable : new int[] {STAR, DELETE, ADD}) {
            lead.addDrawableFirst(activity, drawable, 10);
        }
        lead.setText(activity, "1W");
        assertEquals(2, lead.getLayout().getChildCount());
        // After three leading-drawable calls, child 0 shows only the last one, ADD, and 'W' does
        // not follow, because 10 + 10 + 50 exceeds 40.
        assertGlyph(lead.getLayout().getChildAt(0), ADD, 10, 10);
        assertGlyph(lead.getLayout().getChildAt(1), STAR, 10, 10);
    }

    @Test
    public void frameAnimShowsFramesLoopsPausesAndStops() throws InterruptedException {
        int[] frames = {STAR, DELETE, ADD};
        TYTLibImageView view = new TYTLibImageView(activity);
        // The final true makes the animation loop.
        TYTLibFrameAnim loop = new TYTLibFrameAnim(activity, view, frames, 100, Color.BLUE, true);
        loop.start(activity);
        // start() shows the first frame and applies the MULTIPLY colour filter at once, without
        // idling.
        assertEquals(STAR, shown(view));
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        assertEquals(DELETE, next(view));
        assertEquals(ADD, next(view));
        // After ADD the looping animation wraps back to the first frame.
        assertEquals(STAR, next(view));
        loop.pause();
        // While paused, next() times out and still sees STAR.
        assertEquals(STAR, next(view));
        loop.reStart(activity);
        assertEquals(DELETE, next(view));
        loop.stop();
        // stop() clears the drawable, so shown() returns 0.
        assertEquals(0, shown(view));

        TYTLibImageView once = new TYTLibImageView(activity);
        // Non-looping: after the last frame the view is cleared, as the 0 from the second next()
        // shows.
        new TYTLibFrameAnim(activity, once, new int[] {STAR, DELETE}, 100, 0, false).start(activity);
        assertEquals(DELETE, next(once));
        assertEquals(0, next(once));

        TYTLibImageView filled = new TYTLibImageView(activity);
        // The extra true keeps the last frame: the second next() times out on DELETE instead of
        // seeing 0.
        new TYTLibFrameAnim(activity, filled, new int[] {STAR, DELETE}, 100, 0, false, true).start(activity);
        assertEquals(DELETE, next(filled));
        assertEquals(DELETE, next(filled));
    }

    @Test
    public void flashViewHidesAfterFourSecondsThenCallsBack() throws InterruptedException {
        boolean[] called = {false};
        // The Point gives the view's size: the height 200 is checked below.
        ImageView flash = (ImageView) TYTLibUtils.showFlashView(activity, new Point(100, 200), STAR, () -> called[0] = true);
        assertEquals(STAR, shown(flash));
        assertEquals(200, flash.getLayoutParams().height);
        // At 3 s the view must still be visible. next() then waits up to 3 s more for the drawable
        // to clear, which brackets the hide time between 3 s and about 6 s.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, flash.getVisibility());
        assertEquals(0, next(flash));
        assertEquals(View.GONE, flash.getVisibility());
        // The callback has run by the time the view is GONE.
        assertTrue(called[0]);
    }

    @Test
    public void pnpolyInsideAndOutsideAConcavePolygon() {
        // A square with a V notch cut from its top edge down to (5, 5).
        float[] x = {0, 10, 10, 5, 0};
        float[] y = {0, 0, 10, 5, 10};
        assertTrue(TYTLibUtils.pnpoly(x, y, 2, 2));
        assertTrue(TYTLibUtils.pnpoly(x, y, 1, 8));
        // Counting crossings of a ray going right from (5, 8): it hits x = 10 and the notch side
        // at x = 8, an even count, so the point is outside. From (1, 8) a third crossing, at x =
        // 2, makes the count odd, so that point is inside.
        assertFalse(TYTLibUtils.pnpoly(x, y, 5, 8));
        assertFalse(TYTLibUtils.pnpoly(x, y, 20, 5));
    }

    @Test
    public void screenSizeOnAPortraitScreen() {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-port-mdpi");
        TYTActivity portrait = Robolectric.buildActivity(TYTActivity.class).setup().get();
        // At mdpi one dp is one pixel, so the qualifiers give a 320 × 470 pixel screen.
        assertEquals(new Point(320, 470), TYTLibUtils.getScreenSize(portrait));
        assertEquals(320, TYTLibUtils.calculatorScreenMinWidth(portrait));
        // In portrait the "max" value is the longer side, which here is the height, 470.
        assertEquals(470, TYTLibUtils.calculatorScreenMaxWidth(portrait));
    }

    @Test
    public void preferencesRoundTripAndClean() {
        TYTLibUtils.setDataPre(activity, "s", "text");
        TYTLibUtils.setDataPre(activity, "i", 7);
        TYTLibUtils.setDataPre(activity, "b", true);
        assertEquals("text", TYTLibUtils.getDataPre(activity, "s", "none"));
        assertEquals(7, TYTLibUtils.getDataPre(activity, "i", 0));
        assertTrue(TYTLibUtils.getDataPre(activity, "b", false));
        // After cleaning, every getter returns its default, so the values were removed, not just
        // overwritten.
        TYTLibUtils.shareDataPreClean(activity);
        assertEquals("none", TYTLibUtils.getDataPre(activity, "s", "none"));
        assertEquals(0, TYTLibUtils.getDataPre(activity, "i", 0));
        assertFalse(TYTLibUtils.getDataPre(activity, "b", false));
    }

    @Test
    public void checkConnectInternetFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network as the active network counts as online, and a null active
        // network counts as offline.
        assertTrue(TYTLibUtils.checkConnectInternet(activity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(TYTLibUtils.checkConnectInternet(activity));
    }
}
