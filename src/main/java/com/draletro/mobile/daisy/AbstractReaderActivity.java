package com.draletro.mobile.daisy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.draletro.mobile.daisy.book.reader.BookLoader;
import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.exception.NoMatchException;
import com.draletro.mobile.daisy.exception.NoSuchElementException;
import com.draletro.mobile.daisy.c.a.smil.LegacyPackage;
import com.draletro.mobile.daisy.c.a.database.PageEntry;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.reader.BooleanListener;
import com.draletro.mobile.daisy.reader.SpeechResultListener;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

/**
 * Abstract class containing methods shared between GUI modes, as well as
 * UI-related functionality that doesn't depend on the mode.
 */
public abstract class AbstractReaderActivity extends Activity implements View.OnClickListener, View.OnTouchListener, BooleanListener, SpeechResultListener {

  private static final String TAG = "DaisyStreamer";

  protected BookLoader speechEngine;
  protected String bookId;

  private PowerManager.WakeLock wakeLock;
  protected EyesFreeReaderView eyesFreeView = null;
  protected boolean eyesFreeMode = false;
  /**
   * -1 means no sleep timer is set; the menu title and the cancel branch test for exactly this
   * value.
   */
  protected int sleepTimerMinutes = -1;
  /**
   * Registered in onCreate and unregistered in onDestroy; the two steps must stay paired or the
   * receiver outlives the activity.
   */
  private BroadcastReceiver screenReceiver = new MediaStateReceiver(this);

  // Status of pause
  boolean paused = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.reader);

    Log.d(TAG, "onCreate");

    ImageView playButton = (ImageView) findViewById(ViewIds.playPauseButton);
    playButton.setOnClickListener(this);
    // Each button gets both listeners: onTouch only tints it and returns false, so the click
    // listener still fires.
    playButton.setOnTouchListener(this);

    ImageView previousButton = (ImageView) findViewById(ViewIds.previousButton);
    previousButton.setOnClickListener(this);
    previousButton.setOnTouchListener(this);

    ImageView nextButton = (ImageView) findViewById(ViewIds.nextButton);
    nextButton.setOnClickListener(this);
    nextButton.setOnTouchListener(this);
    
    ImageView stopButton = (ImageView) findViewById(ViewIds.stopButton);
    stopButton.setOnClickListener(this);
    stopButton.setOnTouchListener(this);

    ImageView eyesFreeButton = (ImageView) findViewById(ViewIds.eyesFreeButton);
    eyesFreeButton.setOnClickListener(this);
    eyesFreeButton.setOnTouchListener(this);

    // Hardware volume keys adjust the media stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // get a hold of our partial wake lock
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // A partial wake lock keeps the CPU running after the screen turns off. It is held for the
    // activity's whole life and released only in onDestroy.
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Daisy Book Playback");
    wakeLock.acquire();

    // register for screen on/off and media removal broadcasts
    if (screenReceiver != null) {
      final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      registerReceiver(screenReceiver, filter);
      // Media broadcasts carry the mount point as a file: URI, so they need their own filter
      // with that data scheme.
      final IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
      mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
      mediaFilter.addDataScheme("file");
      registerReceiver(screenReceiver, mediaFilter);
      Log.d("AbstractReader", "Registered mReceiver");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
    // This only switches into eyes-free mode to match the stored setting; a stored graphical
    // setting never switches out of it here.
    if (TextSettingsActivity.isEyesFreeMode(this) && !eyesFreeMode) {
      toggleEyesFreeMode();
    }
  }

  /**
   * A method to be run in override methods if the screen has been turned off.
   */
  protected void onScreenOff() {
    Log.d(TAG, "ScreenOff");
  }

  /**
   * If the reader is currently in a paused state.
   *
   * @return True if the reader is currently paused. False otherwise.
   */
  protected final boolean isPaused() {
    return paused;
  }

  /**
   * Informs the user that the SD card was removed and closes the book.
   *
   * @param context The context used to show the message.
   */
  void onMediaEjected(Context context) {
    Toast.makeText(context, "SD Card disconnected.  Book closed.", Toast.LENGTH_LONG).show();
    Log.d("AbstractReader", "SD card Ejected.  Finishing");
    finish();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onStart()
   */
  @Override
  protected void onStart() {
    super.onStart();
    Log.d(TAG, "onStart");
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    super.onStop();
    Log.d(TAG, "onStop");
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    Log.d(TAG, "onDestroy");
    // Balances the acquire in onCreate so the CPU may sleep again.
    wakeLock.release();
    // Unregister screen broadcast
    if (screenReceiver != null) {
      unregisterReceiver(screenReceiver);
      Log.d("AbstractReader", "Deregistered mReceiver");
    }
    // Back to the no-timer sentinel.
    sleepTimerMinutes = -1;
    super.onDestroy();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.View.OnTouchListener#onTouch(android.view.View,
   * android.view.MotionEvent)
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Down tints the button with an opaque highlight; up or cancel clears the filter. Cancel must
    // be handled too, or a gesture taken over elsewhere leaves the button tinted.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
      ((ImageView) findViewById(view.getId())).setColorFilter(0xFFFF9000, PorterDuff.Mode.SRC_ATOP);
    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      ((ImageView) findViewById(view.getId())).setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
    }
    // Returning false leaves the event unconsumed, so the click listener still runs.
    return false;
  }

  protected abstract void stopPlayback();

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onActivityResult(int, int,
   * android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are told apart by result code, not request code, since every activity here is
    // started with request code 1. Code 1 carries a navigation target, 2001 a bookmark to load,
    // 3301 a request to redraw.
    if (resultCode == 1) {
      jumpToSmilLink(IdRef.parse(data.getExtras().getString("SmilLinkHREF")));
    } else if (resultCode == 2001) {
      // These keys match the extras written in openBookmarkActivity.
      String smilpath = data.getExtras().getString("Bkmrk_Smilpath");
      String smiletc = data.getExtras().getString("Bkmrk_SmilStack");
      long audiooffset = data.getExtras().getLong("Bkmrk_AudioOffset");
      long textindex = data.getExtras().getLong("Bkmrk_TextOffset");
      try {
        seekToPosition(new PageEntry(bookId, 0, "", smilpath, PagePosition.parse(smiletc), audiooffset, textindex));
      } catch (NoSuchElementException e) {
        // The bookmark position could not be restored; stay where we are.
      }
    } else if (resultCode == 3301) {
      refreshView();
    }
    Log.d(TAG, "onActivityResult: " + resultCode);
  }

  protected abstract void jumpToSmilLink(IdRef nav);

  /**
   * Moves playback to the given position.
   */
  protected abstract void seekToPosition(PageEntry position);

  /**
   * Launches the navigation activity to allow to user to view navigation
   * information.
   */
  protected final void openNavigation() {
    // A NoMatchException from any lookup below aborts the launch with a message, so no partial
    // parcel is sent.
    try {
      Intent i = new Intent(this, NavigationActivity.class);
      i.putExtra("BookID", bookId);
      NavInfoParcel nip = new NavInfoParcel();
      nip.setVersion(speechEngine.getBook().getNavigationFile().getVersion());
      nip.setPath(speechEngine.getBook().getNavigationFile().getPath());
      nip.setKey(speechEngine.getBook().getMetadata().getKey());
      // Only legacy books put a title in the parcel.
      if (speechEngine.getBook().isSingleFile()) {
        nip.setTitle(speechEngine.getBook().getBookTitle());
      }
      i.putExtra("ncx_nav_info_parcel", nip);
      startActivityForResult(i, 1);
    } catch (NoMatchException e) {
      Toast.makeText(this, "Error.  This book does not contain a navigation file.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the options dialog when the user wants to either save or load a
   * bookmark.
   *
   * @param preview     Text preview of the bookmark
   * @param smilPath    SMIL file path
   * @param smilStack   SMIL file body reference
   * @param audioOffset Audio offset
   * @param textOffset  Text offset
   */
  @SuppressWarnings({"UnusedDeclaration"})
  protected final void showBookmarkOptions(String preview, String smilPath, String smilStack, long audioOffset, long textOffset) {
    final CharSequence[] items = {"Save Bookmark", "Load Bookmark"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Bookmark Options");
    builder.setItems(items, new ResumeDialogListener(this, preview, smilPath, smilStack, audioOffset, textOffset));
    builder.setOnCancelListener(new ReaderCancelListener(this));
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Opens the bookmark activity for the current book.
   *
   * @param bookmarkMode The bookmark mode passed to the activity.
   * @param preview      Text preview of the bookmark
   * @param smilPath     SMIL file path
   * @param smilStack    SMIL file body reference
   * @param audioOffset  Audio offset
   * @param textOffset   Text offset
   */
  void openBookmarkActivity(boolean bookmarkMode, String preview, String smilPath, String smilStack, long audioOffset, long textOffset) {
    // These extra keys are read back in onActivityResult for result code 2001; rename them
    // together.
    Intent i = new Intent(this, BookmarkActivity.class);
    i.putExtra("BookID", bookId);
    i.putExtra("Bkmrk_Mode", bookmarkMode);
    i.putExtra("Bkmrk_Smilpath", smilPath);
    i.putExtra("Bkmrk_SmilStack", smilStack);
    i.putExtra("Bkmrk_AudioOffset", audioOffset);
    i.putExtra("Bkmrk_TextOffset", textOffset);
    i.putExtra("Bkmrk_TextPreview", preview);
    startActivityForResult(i, 1);
  }

  /**
   * Returns how far through the book the reader is, in percent.
   */
  protected abstract float getPercentComplete();

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Titles are recomputed each time the menu opens, so they follow the current timer and mode.
    if (sleepTimerMinutes == -1) {
      menu.findItem(ViewIds.sleepTimerItem).setTitle("Set Sleep Timer");
    } else {
      menu.findItem(ViewIds.sleepTimerItem).setTitle("Cancel Sleep Timer");
    }
    if (eyesFreeMode) {
      menu.findItem(ViewIds.eyesFreeItem).setTitle("Graphical Mode");
    } else {
      menu.findItem(ViewIds.eyesFreeItem).setTitle("Eyes-Free Mode");
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retval = true;
    if (item.getItemId() == ViewIds.settingsItem) {
      startActivityForResult(new Intent(this, TextSettingsActivity.class), 1);
    } else if (item.getItemId() == ViewIds.navigationItem) {
      openNavigation();
    } else if (item.getItemId() == ViewIds.progressItem) {
      float progress = getPercentComplete();
      new AlertDialog.Builder(this)
        .setTitle("Current Progress")
        .setMessage(String.format("You are %d percent through the book.", (int) progress))
        .setPositiveButton("OK", new DismissClickListener(this))
        .create()
        .show();
    } else if (item.getItemId() == ViewIds.bookmarkItem) {
      onSpeechResult(ReaderAction.LOAD_BOOKMARK);
    } else if (item.getItemId() == ViewIds.sleepTimerItem) {
      // One item both sets and cancels the timer, chosen by the -1 sentinel.
      if (sleepTimerMinutes == -1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Set Sleep Timer");
        builder.setItems(ArrayIds.sleepTimerOptions, new SleepTimerClickListener(this));
        builder.create().show();
      } else {
        // Cancel timer from the same menu item.
        sleepTimerMinutes = -1;
        Toast.makeText(getApplicationContext(), "Sleep Timer Canceled", Toast.LENGTH_SHORT).show();
      }
    } else if (item.getItemId() == ViewIds.eyesFreeItem) {
      // Manual toggling is refused while eyes-free is the preferred setting; the user must change
      // it in settings.
      if (!TextSettingsActivity.isEyesFreePreferred(this)) {
        toggleEyesFreeMode();
      } else {
        Toast.makeText(this, "You must update your eyes free preference in the settings menu in order to"
          + " toggle eyes free mode.", Toast.LENGTH_LONG).show();
      }
    } else {
      retval = super.onOptionsItemSelected(item);
    }
    return retval;
  }

  /**
   * Toggle eyes free mode.
   */
  protected void toggleEyesFreeMode() {
    final ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(ViewIds.viewSwitcher);
    // The eyes-free view is built once and added to the switcher; later calls reuse it.
    if (eyesFreeView == null) {
      eyesFreeView = new EyesFreeReaderView(this);
      eyesFreeView.setCommandListener(this);
      eyesFreeView.setFocusableInTouchMode(true);
      eyesFreeView.setFocusable(true);
      viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
      viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
      viewSwitcher.addView(eyesFreeView);
    }
    // A ViewSwitcher holds at most two children, so showNext alternates between the layout view
    // and the eyes-free view. The new mode is stored so onResume can restore it.
    eyesFreeMode = !eyesFreeMode;
    viewSwitcher.showNext();
    TextSettingsActivity.setEyesFreeMode(this, eyesFreeMode);
  }

  /**
   * Refresh contents of the page view.
   */
  protected abstract void refreshView();

  @Override
  public void onResult(boolean result) {
    // Mirrors the touch highlight on the eyes-free button, and on the eyes-free view once it
    // exists.
    if (result) {
      ((ImageView) findViewById(ViewIds.eyesFreeButton)).setColorFilter(0xFFFF9000, PorterDuff.Mode.SRC_ATOP);
    } else {
      ((ImageView) findViewById(ViewIds.eyesFreeButton)).setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
    }
    if (eyesFreeView != null) {
      eyesFreeView.setHighlight(result);
    }
  }

  /**
   * Changes the playback speed.
   *
   * @param playbackRate Set the playback speed.
   */
  protected abstract void setPlaybackRate(float playbackRate);

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean retval = false;
    // In eyes-free mode every touch is consumed even if the view declines it, unless handling it
    // left eyes-free mode. Otherwise the activity does not consume touches.
    if ((eyesFreeView != null) && eyesFreeMode) {
      retval = eyesFreeView.onTouchEvent(event);
      if ((eyesFreeView != null) && eyesFreeMode) {
        retval = true;
      }
    }
    return retval;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    int speed;
    // Digits 1 to 9 and the letter keys Q to O select speed steps 1 to 9; 0 and P select step 10.
    switch (keyCode) {
      case KeyEvent.KEYCODE_0:
      case KeyEvent.KEYCODE_P:
        speed = 10;
        break;
      case KeyEvent.KEYCODE_1:
      case KeyEvent.KEYCODE_Q:
        speed = 1;
        break;
      case KeyEvent.KEYCODE_2:
      case KeyEvent.KEYCODE_W:
        speed = 2;
        break;
      case KeyEvent.KEYCODE_3:
      case KeyEvent.KEYCODE_E:
        speed = 3;
        break;
      case KeyEvent.KEYCODE_4:
      case KeyEvent.KEYCODE_R:
        speed = 4;
        break;
      case KeyEvent.KEYCODE_5:
      case KeyEvent.KEYCODE_T:
        speed = 5;
        break;
      case KeyEvent.KEYCODE_6:
      case KeyEvent.KEYCODE_Y:
        speed = 6;
        break;
      case KeyEvent.KEYCODE_7:
      case KeyEvent.KEYCODE_U:
        speed = 7;
        break;
      case KeyEvent.KEYCODE_8:
      case KeyEvent.KEYCODE_I:
        speed = 8;
        break;
      case KeyEvent.KEYCODE_9:
      case KeyEvent.KEYCODE_O:
        speed = 9;
        break;
      default:
        speed = -1;
        break;
    }
    boolean retval;
    if (speed != -1) {
      String[] speedOptions = getResources().getStringArray(ArrayIds.speedValues);
      // Step n reads entry n-1: key 3 or E reads index 2, and key 0 reads index 9, so the speed
      // array needs at least ten entries. Each entry must parse as a float.
      String speedSetting = speedOptions[speed - 1];
      // The chosen value is stored before it is applied.
      TextSettingsActivity.setPlaybackSpeed(this, speedSetting);
      setPlaybackRate(Float.parseFloat(speedSetting));
      retval = true;
    } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
      onSpeechResult(ReaderAction.PAUSE_RESUME);
      retval = true;
    } else {
      Log.d(TAG, "KeyDown! " + keyCode);
      retval = super.onKeyDown(keyCode, event);
    }
    return retval;
  }

}
