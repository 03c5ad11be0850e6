/*
 * Plays an array of drawable resources as frames on a TYTLibImageView. start shows the first
 * frame, and each shown frame, when duration is above the none value, calls draw. draw sleeps on a
 * new thread and then shows the next frame on the UI thread. processVersion tags each scheduled
 * step so only the latest one advances, while isPause and isStop end the chain. At the last frame
 * it wraps to frame 0 when looping, or else pauses and clears the image unless fill-after-end is
 * set.
 */
package ralrizo.com.tytlib.anim;

import android.content.Context;
import android.graphics.PorterDuff;

import ralrizo.com.tytlib.activity.TYTLibActivity;
import ralrizo.com.tytlib.utils.TYTLibContants;
import ralrizo.com.tytlib.view.TYTLibImageView;

public class TYTLibFrameAnim implements TYTLibContants {
  /**
   * Once stop sets this, start, reStart and draw do nothing, and no method clears it.
   */
  private boolean isStop;
  private boolean isFillAfterEnd;
  private TYTLibImageView view;
  private int[] drawableId;
  private int duration;
  private int theme;
  private int position;
  private boolean isloop;
  /**
   * Raised by every draw call; a sleeping step advances only if no later draw has run since it was
   * scheduled.
   */
  private int processVersion;
  private boolean isPause;

  public TYTLibFrameAnim(Context context, TYTLibImageView _view) {
    view = _view;
    drawableId = null;
    duration = TYTLIB_ANIMATION_DURATION_NONE;
    theme = TYTLIB_ANIMATION_THEME_NULL;
    position = 0;
    processVersion = 0;
  }

  public TYTLibFrameAnim(Context context, TYTLibImageView _view, int[] _drawableId, int _duration, int _theme, boolean _isloop) {
    view = _view;
    drawableId = _drawableId;
    duration = _duration;
    theme = _theme;
    isloop = _isloop;
    position = 0;
    processVersion = 0;
  }

  public TYTLibFrameAnim(Context context, TYTLibImageView _view, int[] _drawableId, int _duration, int _theme, boolean _isloop, boolean _isFillAfterEnd) {
    view = _view;
    drawableId = _drawableId;
    duration = _duration;
    theme = _theme;
    isloop = _isloop;
    position = 0;
    processVersion = 0;
    setFillAfterEnd(_isFillAfterEnd);
  }

  public void resetInfo(int[] _drawableId, int _duration, int _theme, boolean _isloop) {
    drawableId = _drawableId;
    duration = _duration;
    theme = _theme;
    isloop = _isloop;
    position = 0;
  }

  // Must be call only once after loaded
  public final void start(final TYTLibActivity activity) {
    // Shows frame 0 at once; later frames follow through draw.
    if (view != null && drawableId != null && !isStop) {
      isPause = false;
      position = 0;
      isStop = false;
      startDraw(activity);
    }
  }

  // Must be call only once and after loaded
  public final void stop() {
    isStop = true;
    // With fill-after-end, the view keeps showing its last frame. Otherwise the image is cleared
    // and the view is released.
    if (!isFillAfterEnd && view != null) {
      view.setImageDrawable(null);
      view = null;
    }
    if (drawableId != null) {
      drawableId = null;
    }
  }

  // must be call only once
  public final void pause() {
    isPause = true;
  }

  // must be call from pause
  public final void reStart(final TYTLibActivity activity) {
    if (!isStop) {
      isPause = false;
      draw(activity);
    }
  }

  // Schedules the next frame after the frame duration
  public final void draw(final TYTLibActivity activity) {
    if (!isPause && !isStop) {
      if (drawableId != null && view != null) {
        final int version = ++processVersion;
        new Thread(new Runnable() {
          public void run() {
            try {
              // Sleeps duration milliseconds off the UI thread; an interrupt only ends the sleep
              // early.
              Thread.sleep(duration);
            } catch (InterruptedException e) {
            }
            activity.runOnUiThread(new Runnable() {
              public void run() {
                if (drawableId != null && view != null) {
                  // Example: with 3 frames, after index 2 is shown position is 3, so this step
                  // either wraps to frame 0 when looping, or clears the image (unless
                  // fill-after-end), pauses and resets position, so a later reStart begins at
                  // frame 0.
                  if (position >= drawableId.length) {
                    if (!isloop) {
                      if (!isFillAfterEnd && view != null) {
                        view.setImageDrawable(null);
                      }
                      pause();
                      position = 0;
                      return;
                    }
                    position = 0;
                  }
                  if (!isPause && !isStop && version == processVersion) {
                    startDraw(activity);
                  }
                } else {
                  // Frames or view were dropped, for example by stop, so the animation is ended.
                  stop();
                }
              }
            });
          }
        }).start();
      } else {
        stop();
      }
    }
  }

  private void startDraw(final TYTLibActivity activity) {
    // Post-increment keeps position pointing at the next frame to show.
    view.setImageResource(drawableId[position++]);
    if (theme != TYTLIB_ANIMATION_THEME_NULL) {
      // Multiplies the frame's colours by theme; the null theme value leaves the frame untinted.
      view.setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
    }
    view.invalidate();
    // With no duration, only one frame is shown and no next step is scheduled.
    if (duration > TYTLIB_ANIMATION_DURATION_NONE) {
      draw(activity);
    }
  }

  public void setFillAfterEnd(boolean _isFillAfterEnd) {
    isFillAfterEnd = _isFillAfterEnd;
  }
}
