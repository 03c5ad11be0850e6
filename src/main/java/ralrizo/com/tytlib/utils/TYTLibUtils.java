/*
 * Gathers static helpers: handling of the volume keys on the music stream, screen sizes read from
 * the default display, typed get and set calls over one private preferences file, a splash view
 * that hides itself after a delay, a connectivity check, and a point-in-polygon test. Every
 * preference write uses commit, so it blocks until the value is saved. The splash helper sleeps on
 * a separate thread and sends all of its view changes back to the UI thread.
 */
package ralrizo.com.tytlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ralrizo.com.tytlib.activity.TYTLibActivity;
import ralrizo.com.tytlib.view.TYTLibImageView;

public class TYTLibUtils implements TYTLibContants
{
    /**
     * Returns true for volume up or down after changing the music stream volume and showing the
     * system volume bar, and otherwise returns isNeedHandle unchanged, so a key handler can return
     * this value directly.
     */
    public static boolean audioManagerCustomVolume(TYTLibActivity activity, int keyCode, boolean isNeedHandle) {
        AudioManager audioManager;

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            switch (keyCode)
            {

                case KeyEvent.KEYCODE_VOLUME_UP: {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                    return true;
                }

                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                }

                default:
                    break;
            }
        }

        return isNeedHandle;
    }

    /**
     * Returns the shorter screen side, so the value does not change with orientation: 1080x1920
     * and 1920x1080 both give 1080.
     */
    public static int calculatorScreenMinWidth(TYTLibActivity activity)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int smallestWidth;
        if(displayMetrics.heightPixels < displayMetrics.widthPixels)
        {
            smallestWidth = displayMetrics.heightPixels;
        }
        else
        {
            smallestWidth = displayMetrics.widthPixels;
        }

        return smallestWidth;
    }

    /**
     * Returns the longer screen side, for example 1920 for a 1080x1920 display in either
     * orientation.
     */
    public static int calculatorScreenMaxWidth(TYTLibActivity activity)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int largestWidth;
        if(displayMetrics.heightPixels > displayMetrics.widthPixels)
        {
            largestWidth = displayMetrics.heightPixels;
        }
        else
        {
            largestWidth = displayMetrics.widthPixels;
        }

        return largestWidth;
    }

    /**
     * Unlike the two methods above, this keeps the current orientation, so width and height swap
     * when the device rotates.
     */
    public static Point getScreenSize(TYTLibActivity activity)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Every preference helper reads and writes this single private file.
     */
    private static SharedPreferences getShareDataPre(Context context)
    {
        return context.getSharedPreferences(TYTLIB_PRE_DEFAULT_KEY,
                Context.MODE_PRIVATE);
    }


    public static void shareDataPreClean(Context context)
    {
        SharedPreferences preferences = getShareDataPre(context);
        // Removes every key in the file, including the sound flags, which then read back as their
        // default of true.
        preferences.edit().clear().commit();
    }

    //set get default
    public static String getDataPre(Context context, String keyPre, String valuePre)
    {
        SharedPreferences preferences = getShareDataPre(context);
        return preferences.getString(keyPre, valuePre);
    }

    public static void setDataPre(Context context, String keyPre, String valuePre)
    {
        SharedPreferences preferences = getShareDataPre(context);
        preferences.edit().putString(keyPre, valuePre).commit();
    }

    /**
     * Overloads are chosen by the type of the default value; reading a key that was stored with a
     * different type throws ClassCastException.
     */
    public static int getDataPre(Context context, String keyPre, int valuePre)
    {
        SharedPreferences preferences = getShareDataPre(context);
        return preferences.getInt(keyPre, valuePre);
    }

    public static void setDataPre(Context context, String keyPre, int valuePre)
    {
        SharedPreferences preferences = getShareDataPre(context);
        preferences.edit().putInt(keyPre, valuePre).commit();
    }

    public static boolean getDataPre(Context context, String keyPre, boolean valuePre)
    {
        SharedPreferences preferences = getShareDataPre(context);
        return preferences.getBoolean(keyPre, valuePre);
    }

    public static void setDataPre(Context context, String keyPre, boolean valuePre)
    {
        SharedPreferences preferences = getShareDataPre(context);
        preferences.edit().putBoolean(keyPre, valuePre).commit();
    }

    /**
     * The caller must add the returned view to its layout. After TYTLIB_DURATION_FLASH_SHOWER,
     * 4000 ms, the image is cleared, the view is hidden, and then the callback runs.
     */
    public static View showFlashView(final TYTLibActivity activity, Point size, int resourceID, final Runnable hideFlashCallBack)
    {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size.x, size.y);
        final TYTLibImageView flash = new TYTLibImageView(activity);
        flash.setLayoutParams(param);
        flash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        flash.setImageResource(resourceID);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only shortens the wait; hiding and the callback still run.
                    Thread.sleep(TYTLIB_DURATION_FLASH_SHOWER);
                } catch (InterruptedException e) {

                }

                // Both posts go to the UI thread queue in this order, so the view is hidden before
                // the callback runs.
                activity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                if(flash != null)
                                {
                                    flash.setImageDrawable(null);
                                    flash.setVisibility(View.GONE);
                                }
                            }
                        }
                );

                activity.runOnUiThread(hideFlashCallBack);
            }
        }).start();

        return flash;
    }

    public static final boolean checkConnectInternet(TYTLibActivity context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, which counts as not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }




    // Ray-casting test: true if (x, y) lies inside the polygon given by polyX/polyY
    public static final boolean pnpoly(float[] polyX, float[] polyY, float x, float y)
    {
        int i;
        int j;

        boolean c = false;
        int nvert = polyX.length;
        // j trails i, so each pass tests the edge from vertex j to vertex i, and the first pass
        // tests the closing edge from the last vertex to the first; an empty polygon returns
        // false.
        for (i = 0, j = nvert - 1; i < nvert; j = i++)
        {
            // The edge counts only if it straddles the horizontal line at y, which also keeps the
            // division from being by zero, and only if the crossing lies right of x. For the
            // square (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the edge at x=2 counts, so
            // there is one crossing and the point is inside.
            if (((polyY[i] > y) != (polyY[j] > y)) && (x < (polyX[j] - polyX[i]) * (y - polyY[i]) / (polyY[j] - polyY[i]) + polyX[i]))
            {
                c = !c;
            }
        }

        return c;
    }

}
