/*
 * Base activity that builds an empty RelativeLayout as its content in onCreate, then calls
 * TYTLibInit, which reads the screen size, and the TYTLibCreateActivity hook that subclasses
 * override. TYTLibInitMedia loads sounds into one TYTLibMediaList: background tracks come first
 * and action sounds follow, so action ids are offset by the background count. onResume replays the
 * last chosen background track and onPause pauses all of them. onDestroy releases the media list
 * and clears drawables across the content view tree. The share, web link and guide helpers choose
 * Vietnamese or English links from the language flag set in onCreate, and fall back to a second
 * link when no app can open the first.
 */
package ralrizo.com.tytlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ralrizo.com.tytlib.R;
import ralrizo.com.tytlib.list.TYTLibMediaList;
import ralrizo.com.tytlib.model.TYTLibMediaModel;
import ralrizo.com.tytlib.utils.TYTLibContants;
import ralrizo.com.tytlib.utils.TYTLibUtils;
import ralrizo.com.tytlib.view.TYTLibImageView;

public abstract class TYTLibActivity extends Activity implements TYTLibContants {

  private RelativeLayout mainLayout = null;

  private Point screenSize = null;

  protected RelativeLayout TYTLibGetMainLayout() {
    return mainLayout;
  }

  protected void TYTLibSetMainLayout(RelativeLayout mainLayout) {
    this.mainLayout = mainLayout;
  }

  private TYTLibMediaList media = null;

  /**
   * Set to true at the start of onDestroy; subclasses can read it through TYTLibGetIsDestroy, for
   * example from delayed work.
   */
  private boolean isDestroy = false;

  protected Point TYTLibGetScreenSize() {
    return screenSize;
  }

  protected boolean TYTLibGetIsDestroy() {
    return isDestroy;
  }

  protected void TYTLibSetIsDestroy(boolean isDestroy) {
    this.isDestroy = isDestroy;
  }

  /**
   * True only when the tytlib_cur_language string resource equals "vi"; it selects every Vi/Vn
   * link below.
   */
  private boolean isVNLanguage = false;

  private String marketLinkEn = TYTLIB_MARKET_EN_LINK;

  private String marketLinkVn = TYTLIB_MARKET_VN_LINK;

  private String domainLinkEn = TYTLIB_DOMAIN_LINK_EN;

  private String domainLinkVi = TYTLIB_DOMAIN_LINK_VI;

  private String guideLinkEn;

  private String guideLinkVi;

  /**
   * Static, so the value is shared by all instances and outlives any one activity.
   */
  public static boolean isAppRelease;

  protected void TYTLibSetIsAppRelease(boolean isAppRelease) {
    TYTLibActivity.isAppRelease = isAppRelease;
  }

  protected void TYTLibSetMarketEnLink(String marketLinkEn) {
    this.marketLinkEn = marketLinkEn;
  }

  protected void TYTLibSetMarketVnLink(String marketLinkVn) {
    this.marketLinkVn = marketLinkVn;
  }

  protected void TYTLibSetDomainLinkEn(String domainLinkEn) {
    this.domainLinkEn = domainLinkEn;
  }

  protected void TYTLibSetDomainLinkVi(String domainLinkVi) {
    this.domainLinkVi = domainLinkVi;
  }

  protected void TYTLibSetGuideLinkEn(String guideLinkEn) {
    this.guideLinkEn = guideLinkEn;
  }

  protected void TYTLibSetGuideLinkVi(String guideLinkVi) {
    this.guideLinkVi = guideLinkVi;
  }

  /**
   * Used as the regular expression for String.split in TYTLibInitMedia, so it must be set before
   * that call whenever a name string is non-empty.
   */
  private String splitChar;

  protected void TYTLibSetSplitChar(String splitChar) {
    this.splitChar = splitChar;
  }

  private int soundBGListCount = 0;

  private int mediaListCount = 0;

  /**
   * Example: with splitChar ",", soundBGNames "rain,sea" and mediaNames "pop", the list holds 0
   * "rain.ogg" (BACKGROUND), 1 "sea.ogg" (BACKGROUND) and 2 "pop.ogg" (ACTION). An empty string
   * gives a count of 0 for that group.
   */
  protected void TYTLibInitMedia(String soundBGNames, String mediaNames) {
    String[] soundBGArr = null;
    String[] mediaArr = null;
    if (TextUtils.equals(soundBGNames, "")) {
      soundBGListCount = 0;
    } else {
      soundBGArr = soundBGNames.split(splitChar);
      soundBGListCount = soundBGArr.length;
    }
    if (TextUtils.equals(mediaNames, "")) {
      mediaListCount = 0;
    } else {
      mediaArr = mediaNames.split(splitChar);
      mediaListCount = mediaArr.length;
    }
    // Background entries are added before action entries, and TYTLibPlayMedia and
    // TYTLibPlaySoundBG index into this order.
    ArrayList<TYTLibMediaModel> arr = new ArrayList<TYTLibMediaModel>();
    for (int i = 0; i < soundBGListCount; i++) {
      arr.add(new TYTLibMediaModel(soundBGArr[i] + ".ogg", true, TYTLibMediaModel.TYTLIB_MEDIA_TYPE.BACKGROUND));
    }
    for (int i = 0; i < mediaListCount; i++) {
      arr.add(new TYTLibMediaModel(mediaArr[i] + ".ogg", false, TYTLibMediaModel.TYTLIB_MEDIA_TYPE.ACTION));
    }
    media = new TYTLibMediaList(this, arr);
  }

  /**
   * id counts action sounds only; with 2 background tracks, id 0 starts list entry 2. Ids out of
   * range are ignored, including every id before TYTLibInitMedia, when both counts are 0.
   */
  protected void TYTLibPlayMedia(int id) {
    if (id <= -1 || id >= mediaListCount) {
      return;
    }
    TYTLibMediaList.startMediaFromBroadcast(this, id + soundBGListCount);
  }

  protected void TYTLibLog(String msg) {
    if (isShowLog) {
      Log.i("tytLibLog", msg);
    }
  }

  private boolean isShowLog = false;

  protected void TYTLibSetIsShowLog(boolean isShowLog) {
    this.isShowLog = isShowLog;
  }

  /**
   * -1 means no background track is chosen, and TYTLibPlaySoundBG ignores it. The setter stores a
   * track without starting it, so that track starts at the next onResume.
   */
  private int curRawBackgroundId = -1;

  protected void TYTLibSetCurRawBackgroundId(int curRawBackgroundId) {
    this.curRawBackgroundId = curRawBackgroundId;
  }

  /**
   * Pauses all background tracks before starting raw_id, so only one plays, and remembers raw_id
   * for onResume. An out-of-range id changes nothing.
   */
  protected void TYTLibPlaySoundBG(int raw_id) {
    if (raw_id <= -1 || raw_id >= soundBGListCount) {
      return;
    }
    TYTLibStopSoundBG();
    curRawBackgroundId = raw_id;
    TYTLibMediaList.startMediaFromBroadcast(this, raw_id);
  }

  /**
   * Pauses each track by index through broadcasts. curRawBackgroundId is kept, so onResume
   * restarts the same track.
   */
  protected void TYTLibStopSoundBG() {
    for (int i = 0; i < soundBGListCount; i++) {
      TYTLibMediaList.pauseMediaFromBroadcast(this, i);
    }
  }

  // Share Dialog
  protected void TYTLibShareDialog() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.tytlib_share_via));
    if (isVNLanguage) {
      intent.putExtra(android.content.Intent.EXTRA_TEXT, marketLinkVn);
    } else {
      intent.putExtra(android.content.Intent.EXTRA_TEXT, marketLinkEn);
    }
    startActivityForResult(Intent.createChooser(intent, getString(R.string.tytlib_share_via)), 0);
  }

  /**
   * Opens domain in any app that handles it. If none can, the market link for the current language
   * is opened instead, and if that also fails nothing happens.
   */
  protected void TYTLibShowWebLink(String domain) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(domain));
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isVNLanguage) {
          intent.setData(Uri.parse(marketLinkVn));
        } else {
          intent.setData(Uri.parse(marketLinkEn));
        }
        startActivity(intent);
      } catch (ActivityNotFoundException e1) {
      }
    }
  }

  // Show Web Guide
  protected void TYTLibShowWebGuide() {
    // Tries the guide link for the current language first, then the domain link; if both fail,
    // nothing happens.
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      if (isVNLanguage) {
        intent.setData(Uri.parse(guideLinkVi));
      } else {
        intent.setData(Uri.parse(guideLinkEn));
      }
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isVNLanguage) {
          intent.setData(Uri.parse(domainLinkVi));
        } else {
          intent.setData(Uri.parse(domainLinkEn));
        }
        startActivity(intent);
      } catch (ActivityNotFoundException e1) {
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // super.onKeyDown runs first, and its result is passed to audioManagerCustomVolume, whose
    // return value is what the system receives.
    return TYTLibUtils.audioManagerCustomVolume(this, keyCode, super.onKeyDown(keyCode, event));
  }

  // ActivityInit
  protected void TYTLibInit() {
    screenSize = TYTLibUtils.getScreenSize(this);
  }

  protected void TYTLibCreateActivity() {
  }

  // Exit App
  protected void TYTLibExitApp() {
    finish();
  }

  /**
   * Depth-first, clearing each view's children before the view itself. For a view that is not a
   * ViewGroup, the cast throws and the exception is swallowed, so only that view's own drawables
   * are cleared.
   */
  private void TYTLibNullViewDrawablesRecursive(View view) {
    if (null == view) {
      return;
    }
    try {
      ViewGroup vg = (ViewGroup) view;
      int nChildCount = vg.getChildCount();
      for (int i = 0; i < nChildCount; i++) {
        View viewChild = vg.getChildAt(i);
        TYTLibNullViewDrawablesRecursive(viewChild);
      }
    } catch (Exception e) {
    }
    TYTLibNullViewDrawable(view);
  }

  // Clears background and image drawables of the view so they can be released
  private void TYTLibNullViewDrawable(View view) {
    // Each cast sits in its own try, so a failed cast for one view type does not skip the others.
    try {
      view.setBackgroundDrawable(null);
    } catch (Exception e) {
    }
    try {
      ((ImageView) view).setImageDrawable(null);
      ((ImageView) view).setBackgroundDrawable(null);
    } catch (Exception e) {
    }
    try {
      ((TYTLibImageView) view).setImageDrawable(null);
      ((TYTLibImageView) view).setBackgroundDrawable(null);
    } catch (Exception e) {
    }
  }

  /**
   * Root of the content view, walked by onDestroy to release drawables. Every setContentView
   * override records it, and its cast requires the root to be a ViewGroup.
   */
  private ViewGroup mainGroup = null;

  protected void setContentView(View view, RelativeLayout.LayoutParams params) {
    super.setContentView(view, params);
    mainGroup = (ViewGroup) view;
  }

  @Override
  public void setContentView(int layoutResID) {
    // Inflated with no parent and routed through setContentView(View), which records the root in
    // mainGroup.
    final View layout = LayoutInflater.from(this).inflate(layoutResID, null);
    setContentView(layout);
    mainGroup = (ViewGroup) layout;
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    mainGroup = (ViewGroup) view;
  }

  @Override
  protected void onDestroy() {
    // Set before any release step, so code checking TYTLibGetIsDestroy during teardown already
    // sees true.
    isDestroy = true;
    if (media != null) {
      media.destroyAllList(this);
      media = null;
    }
    TYTLibNullViewDrawablesRecursive(mainGroup);
    mainGroup = null;
    getIntent().setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    System.gc();
    super.onDestroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before anything reads isVNLanguage; here it comes before TYTLibCreateActivity.
    isVNLanguage = TextUtils.equals(getString(R.string.tytlib_cur_language),"vi");
    mainLayout = new RelativeLayout(this);
    // Goes through the override, so mainLayout becomes mainGroup until a subclass sets other
    // content.
    setContentView(mainLayout);
    // The screen size is read before the hook, so TYTLibCreateActivity can use
    // TYTLibGetScreenSize.
    TYTLibInit();
    TYTLibCreateActivity();
  }

  @Override
  protected void onResume() {
    System.gc();
    super.onResume();
    // Restarts the last chosen background track; while it is -1, nothing plays.
    TYTLibPlaySoundBG(curRawBackgroundId);
  }

  @Override
  protected void onPause() {
    TYTLibStopSoundBG();
    super.onPause();
    System.gc();
  }
}
