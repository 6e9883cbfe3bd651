/*
 * Shows a text book in a web view and reads it aloud through a TextReaderGlue object that links
 * page JavaScript, the BookLoader held in speechEngine, and speech output. onCreate opens the book
 * database and picks the saved bookmark with index 0 as the start position. It builds the glue,
 * exposes it to JavaScript as "glue", and loads the master.html asset with the book folder as base
 * URL. A progress dialog covers loading until onStart2 reports the DOM loaded, and that also sets
 * pageLoaded, which gates saving the position in onPause. Button taps and speech callbacks funnel
 * into onSpeechResult, and lifecycle methods pause and clear the glue's speech queue before
 * stopping or tearing down.
 */
package com.draletro.mobile.daisy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draletro.mobile.daisy.navigation.EncodedPair;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.book.reader.BookLoader;
import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookRecord;
import com.draletro.mobile.daisy.c.a.database.PageEntry;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoMatchException;
import com.draletro.mobile.daisy.exception.NoSuchPageException;
import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.reader.SpeechControlListener;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;
import com.draletro.mobile.daisy.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Besides the activity lifecycle, it receives text-to-speech init results, button clicks, and
 * reader callbacks (onStart2, onStop2, onText, onRate, onSpeechResult) from the glue side.
 */
public class TextReaderActivity extends AbstractReaderActivity implements TextToSpeech.OnInitListener, View.OnClickListener, SpeechControlListener {    
    /**
     * Page load in the web view is asynchronous and page loaded variable 
     * stores the state of the webview page
     */
    private boolean pageLoaded = false;
    /**
     * Built in onCreate and destroyed in onDestroy; it stays null when onCreate leaves early
     * because storage is unreadable.
     */
    private TextReaderWebView webView;
    private TextReaderGlue readerGlue;
    /**
     * One field is reused for the initial loading dialog and for later navigation dialogs;
     * onStart2 and onStop2 dismiss whichever is showing.
     */
    protected Dialog progressDialog;
    /**
     * Range 0 to 100; onRate writes it and getPercentComplete reads it back.
     */
    private ProgressBar progressBar = null;
    /**
     * Created lazily on the first onText call, so it is null until some text has been selected.
     */
    private WordPanelController wordSelector = null;
    /**
     * Snapshot taken in onPause of whether the glue was paused, so onScreenOff only restarts
     * reading the user had not paused.
     */
    private boolean wasPaused = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // Shown before any loading work, as indeterminate and cancelable; every early exit below
        // dismisses it before finish().
        progressDialog = ProgressDialog.show(this, "", getText(Strings.loading), true, true);
        // When storage cannot be read, the activity finishes before any view or glue exists,
        // leaving webView, readerGlue and speechEngine unset.
        if(!StorageUtils.isStorageReadable()) {
            Toast.makeText(this, "Error. Cannot access SD card.", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            finish();
            return;
        }

        //set up a progress bar
        LinearLayout progressContainer = (LinearLayout) findViewById(ViewIds.progressContainer);
        // A 5-pixel-high horizontal bar across the full width; with max 100, onRate's fraction
        // maps directly to percent.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.FILL_PARENT,
                                        5));
        progressBar.setMax(100);
        progressContainer.addView(progressBar);                

        //setup our web view
        ViewGroup webContainer = (ViewGroup) findViewById(ViewIds.webContainer);
        // Created in code and added to the layout container instead of being declared in the
        // layout.
        webView = new TextReaderWebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));
        webContainer.addView(webView);
        webView.setContentDescription("Book Reader");

        //allow javascript and set other settings
        webView.getSettings().setJavaScriptEnabled(true);
        // Cache, pop-up windows and zoom are all switched off for the reading view.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false); 
        webView.getSettings().setSupportZoom(false); 

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.getSettings().setEnableSmoothTransition(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);                
        // Focusable in touch mode so the requestFocus calls in onResume and toggleEyesFreeMode can
        // move focus to it.
        webView.setFocusableInTouchMode(true);        

        //set the webview client
        webView.setWebViewClient(new ReaderWebViewClient(this));
        
        webView.setWebChromeClient(new JsTimeoutChromeClient(this));

        //replaces the chrome client set above
        webView.setWebChromeClient(new ReaderWebChromeClient(this)); 

        // get book id and open the database
        Bundle extras = getIntent().getExtras();     
        // The book's text id comes from the "BookID" intent extra; the extras bundle must be
        // present.
        bookId = extras.getString("BookID");
        BookDatabase db = new BookDatabase(this);
        // On success the database stays open; onDestroy closes the database reached through
        // speechEngine's book, and the catch blocks close it on failure.
        db.openDatabase();
       
        
        //create a book loader
        try {
            // load the book from disk
            BookRecord rec = db.getBookByTextId(bookId);
            speechEngine = new BookLoader(rec.getRootPath(), rec.getSource(), db, false);
            

            //find the saved reading position among the bookmarks
            PageEntry position = null;

            // A bookmark with index 0 is the auto-saved reading position written by onPause; the
            // first such entry wins, and position stays null if none exists.
            for(PageEntry bookmark:(List<PageEntry>) db.getBookmarks(bookId)) {
                if(bookmark.getIndex() == 0) {
                    position = bookmark;
                    break;
                }
            }
            readerGlue = new TextReaderGlue(this, webView, speechEngine, position, true);

            //add a javascript interface for book ui
            webView.addJavascriptInterface(readerGlue, "glue");
                        
            // Using the book's root folder as base URL lets relative references in master.html
            // resolve against the book's files.
            webView.loadDataWithBaseURL("file://" + rec.getRootPath(), loadMasterHtml(this), "text/html", "utf-8", "");
            
        } catch (ValidationException e) {
            Toast.makeText(this, "Error loading book.", Toast.LENGTH_LONG).show();
            db.close();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
        } catch (NoSuchPageException e) {
            Toast.makeText(this, "Error loading book.", Toast.LENGTH_LONG).show();
            db.close();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (isPaused()) {
            return;
        }
        
        if(readerGlue != null) {
            // Recorded before the glue can be paused by onStop, so it reflects the user's own
            // choice.
            wasPaused = readerGlue.isPaused();
        }
        
        // Nothing is saved before the page has loaded or when speech is disabled; the entry uses
        // index 0 so the next onCreate finds it as the saved position.
        if(!TextSettingsActivity.isSpeechDisabled(this) && pageLoaded) {
            PageEntry newEntry = new PageEntry(bookId, 0, "", speechEngine.getCurrentFileName(),
                    speechEngine.getCurrentPosition(), 0, readerGlue.getCurSentenceIndex());

            speechEngine.getBook().getBookDatabase().saveBookmark(newEntry);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if(eyesFreeMode && eyesFreeView != null) {
            eyesFreeView.requestFocus();
        } else if (webView != null) {
            webView.requestFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        readerGlue.onStart();
        Log.d("TextReaderActivity", "on Start!!");
    }
   
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Speech is only stopped here when isPaused() is false and speech is enabled.
        if (isPaused() || TextSettingsActivity.isSpeechDisabled(this)) {
            return;
        }
        
        // Pause first, then drop queued utterances, then stop the glue; clearing before pausing
        // could let the current utterance keep playing.
        if (!readerGlue.isPaused()) {
            readerGlue.pauseImmediately();
        }
        
        readerGlue.clearQueue();
        
        readerGlue.onStop();
        Log.d("TextReaderActivity", "on Stop!!");
    }

    
    @Override
    protected void onDestroy() {
        // Glue teardown follows the onStop order and then shuts it down fully.
        if(readerGlue != null) {
            if (!readerGlue.isPaused()) {
                readerGlue.pauseImmediately();
            }
            readerGlue.clearQueue();
            readerGlue.onStop();
            readerGlue.shutdown();
        }
        
        if(speechEngine != null) {
            speechEngine.getBook().getBookDatabase().close();
            speechEngine.close();
            // Clearing speechEngine makes onClick ignore any later taps.
            speechEngine = null;
        }
        
        if(webView != null) {
            // The web view is destroyed before super.onDestroy so it is released while the
            // activity still exists.
            webView.destroy();
        }
        
        super.onDestroy();
    }
   
    @Override
    protected final void onScreenOff() {
        super.onScreenOff();

        // Only when reading was not paused at onPause: the glue is restarted, and if it reports
        // paused, pause(false), the same call the pause/resume button makes, is issued.
        if(readerGlue != null && !wasPaused) {
            readerGlue.onStart();

            if (readerGlue.isPaused()) {
                readerGlue.pause(false);
            }
        }
    }

    
    @Override
    public void onClick(View btn) {
        // Feedback is given before the null check, so every tap vibrates even if no book is
        // loaded.
        btn.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if(speechEngine == null) {
            return;
        }

        // Only navigation buttons set req; word-panel buttons act directly and leave it UNKNOWN.
        ReaderAction req = ReaderAction.UNKNOWN;

        if(btn.getId() == ViewIds.jumpForwardButton) {
            req = ReaderAction.JUMP_FORWARD;
        } else if(btn.getId() == ViewIds.jumpBackButton) {
            req = ReaderAction.JUMP_BACKWARD;
        } else if(btn.getId() == ViewIds.pauseResumeButton) {
            req = ReaderAction.PAUSE_RESUME;
        } else if(btn.getId() == ViewIds.nextSectionButton) {
            req = ReaderAction.SECTION_NEXT;
        } else if(btn.getId() == ViewIds.previousSectionButton) {
            req = ReaderAction.SECTION_PREV;
        } else if(btn.getId() == ViewIds.dictionaryButton) {
            String textSelection = wordSelector.getText();
            // The selected word is appended to the lookup address and opened in an external
            // viewer.
            startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("http://www.dictionary.com/browse/" + textSelection)));
        } else if(btn.getId() == ViewIds.wikipediaButton) {
            String textSelection = wordSelector.getText();
            startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("http://en.wikipedia.org/wiki/" + textSelection)));
        } else if(btn.getId() == ViewIds.nextWordButton) {
            try {
                // When wordSelector throws IndexOutOfBoundsException at either end, a spoken
                // notice is used instead of a word.
                readerGlue.speakWithoutCallback(wordSelector.nextWord());
            } catch(IndexOutOfBoundsException e) {
                readerGlue.speakWithoutCallback("End of word.");
            }
        } else if(btn.getId() == ViewIds.previousWordButton) {
            try {
                readerGlue.speakWithoutCallback(wordSelector.previousWord());
            } catch(IndexOutOfBoundsException e) {
                readerGlue.speakWithoutCallback("Beginning of word.");
            }
        } else if(btn.getId() == ViewIds.hideButton) {
            wordSelector.hide();
        }

        // Navigation taps go through onSpeechResult, the same path spoken commands take.
        if(req != ReaderAction.UNKNOWN) {
            onSpeechResult(req);
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.dividerId, menu);
        return true;
    }
        
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Without a glue no link item can be checked, so the menu is prepared as the base class
        // does.
        if(readerGlue == null) {
            return super.onPrepareOptionsMenu(menu);
        } else {
            // Opening the menu stops reading and empties the speech queue.
            if (!readerGlue.isPaused()) {
                readerGlue.pauseImmediately();
            }
            readerGlue.clearQueue();
        }

        MenuItem linkItem = menu.findItem(ViewIds.linkItem);

        try {
            // NoMatchException means no link is active, and the link item is hidden; isHidden
            // selects the external or internal title.
            EncodedPair pair = readerGlue.getActiveLink();

            if(pair.isHidden()) {
                linkItem.setTitle("External Link");
            } else {
                linkItem.setTitle("Internal Link");
            }
            linkItem.setVisible(true);
        } catch(NoMatchException e) {
            linkItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.linkItem) {
            try {
                EncodedPair pair = readerGlue.getActiveLink();
                if (pair.isHidden()) {
                    // External links are handed to the system as a URI view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pair.getValue())));    
                } else {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(this, "", "Navigating, please wait.", true, true);
                    }
                    
                    String linkName = pair.getValue();
                    
                    // A fragment link such as "#chapter3" is looked up as "chapter3".
                    if (linkName.startsWith("#")) {
                        linkName = linkName.substring(1);
                    }
                    
                    IdRef idRef;
                    try {
                        // On ItemsUnavailableException the dialog is dismissed here; on success it
                        // stays until onStop2 reports navigation complete.
                        idRef = speechEngine.getPosition(linkName);
                        jumpToSmilLink(idRef);
                    } catch(ItemsUnavailableException ie) {
                        Toast.makeText(this, "Error navigating to link", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }    
                }
            } catch(NoMatchException e) {
                Toast.makeText(this, "Link no longer exists.", Toast.LENGTH_LONG).show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        
        return true;
    }

    /**
     * Returns the asset's text, or a short error page if the asset cannot be opened.
     */
    public static String loadMasterHtml(Context context) {
        AssetManager assets = context.getAssets();

        try {
            InputStream in = assets.open("master.html");
            return readStream(in);
        } catch(IOException e) {
            Log.e("tag", e.getMessage());
        }
        
        return "<html><body>An error has occured.  Please try reopening the book.</body></html>";
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1; an IOException is swallowed and whatever
     * was read so far is returned, converted with the platform default charset.
     */
    private static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int length;
            while ((length = is.read(buffer)) != -1) {
                bo.write(buffer, 0, length);
            }
            bo.close();
            is.close();
        } catch (IOException e) {
 
        }
 
        return bo.toString();
    }
    
    
    
    
    
    // ----------------------------- Interface methods ----------------
    @Override
    public final void onStart2() {
        Log.d("TextReaderActivity", "DOM load complete event.");
        // Ends the initial loading dialog and marks the page as loaded, which enables bookmark
        // saving in onPause and dialog dismissal in onStop2.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        pageLoaded = true;
    }
    
    @Override
    public final void onPause2() {
    }
    
    @Override
    public final void onStop2() {
        Log.d("TextReaderActivity", "Navigation complete event.");
        // A navigation event that arrives before the initial page load does not close the loading
        // dialog.
        if(progressDialog.isShowing() && pageLoaded) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected final void jumpToSmilLink(IdRef idRef) {
        // Reuses a dialog already shown by onOptionsItemSelected rather than stacking a second
        // one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", "Navigating, please wait.", true, true);
        }
        
        readerGlue.navigateTo(idRef);
    }
    
    @Override
    protected final void seekToPosition(PageEntry position) {
        // Always shows a new dialog; onStop2 dismisses it when navigation completes.
        progressDialog = ProgressDialog.show(this, "", "Navigating, please wait.", true, true);
        readerGlue.navigateTo(position);
    }
    
    @Override
    protected final void stopPlayback() {
    }
    
    @Override
    protected final void refreshView() {
        readerGlue.pushPreferences();
    }
    

    @Override
    public final void onSpeechResult(ReaderAction req) {
        // Any reader action closes the word panel first.
        if(wordSelector != null) {
            wordSelector.hide();
        }

        // Backward moves pause speech first; forward sentence and next section are passed on
        // without pausing.
        if(req == ReaderAction.JUMP_BACKWARD) {
            if (!readerGlue.isPaused()) {
                readerGlue.pauseImmediately();
            }

            readerGlue.prevSentence();
        } else if(req == ReaderAction.JUMP_FORWARD) {
            readerGlue.nextSentence();
        } else if(req == ReaderAction.PAUSE_RESUME) {
            readerGlue.pause(false);
        } else if(req == ReaderAction.SECTION_NEXT) {
            readerGlue.nextSection(false);
        } else if(req == ReaderAction.SECTION_PREV) {
            if (!readerGlue.isPaused()) {
                readerGlue.pauseImmediately();
            }

            readerGlue.backSection();
        } else if(req == ReaderAction.LOAD_BOOKMARK) {
            if (!readerGlue.isPaused()) {
                readerGlue.pauseImmediately();
            }
            // Speech is silenced before the bookmark dialog opens so it is not read over.
            readerGlue.clearQueue();

            String fileName = speechEngine.getCurrentFileName();
            PagePosition position = speechEngine.getCurrentPosition();
            // The bookmark offered is the current sentence, file name, position text and sentence
            // index.
            showBookmarkOptions(readerGlue.getCurSentence(), fileName, position.toString(), 0, readerGlue.getCurSentenceIndex());
        } else if(req == ReaderAction.NAVIGATION) {
            if (!readerGlue.isPaused()) {
                readerGlue.pauseImmediately();
            }
            readerGlue.clearQueue();
            openNavigation();
        }
    }

    
    @Override
    public final void onText(String text) {
        // Selected text is ignored in eyes-free mode; otherwise reading stops, the panel shows the
        // text and it is spoken once.
        if(!eyesFreeMode) {

            if(wordSelector == null) {
                wordSelector = new WordPanelController(this);
            }

            if (!readerGlue.isPaused()) {
                readerGlue.pauseImmediately();
            }

            readerGlue.clearQueue();
            wordSelector.showText(text);
            readerGlue.speakWithoutCallback(text);
        }
    }

    
    @Override
    protected final void toggleEyesFreeMode() {
        super.toggleEyesFreeMode();

        if(eyesFreeView != null) {
            // Set after the base toggle so the eyes-free view, once it exists, sends words to the
            // glue.
            eyesFreeView.setWordListener(readerGlue);
        }

        if(eyesFreeMode && eyesFreeView != null) {
            eyesFreeView.requestFocus();
        } else if(webView != null) {
            webView.requestFocus();
        }
    }

    @Override
    public void onInit(int result) {
        // On any result other than SUCCESS, a non-cancelable dialog offers the speech settings or
        // cancel, handled by the named listeners.
        if(result != TextToSpeech.SUCCESS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your Android device does not have Text-to-Speech enabled.  You must enable Text-to-Speech in your Android settings in order to play text books.  Do you wish to go to your Android settings now?")
            .setCancelable(false)
            .setPositiveButton("Android Settings", new SettingsDialogClickListener(this))
            .setNegativeButton("Cancel", new FinishDialogClickListener(this));
            builder.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open word panel and only leaves the activity when none is showing.
        if(wordSelector != null && wordSelector.isShowing()) {
           wordSelector.hide();
        } else {
           super.onBackPressed();
        }
    }


    @Override
    protected final void setPlaybackRate(float value) {
        // Speech is paused, the rate changed, then pause(false) issued so reading continues at the
        // new rate.
        readerGlue.pauseImmediately();
        readerGlue.setSpeechRate(value);
        readerGlue.pause(false);
    }
    

    // updates the progress bar from a fraction between 0 and 1
    @Override
    public final void onRate(float rate) {
        if (progressBar != null) {
            // A fraction of 0.375 becomes 37 after the int cast, which truncates.
            progressBar.setProgress((int) (rate * 100));
        }
    }
    
    
    @Override
    protected final float getPercentComplete() {
        // Returns the bar's 0 to 100 progress as a float, or 0 when no bar was created.
        return progressBar != null ? progressBar.getProgress() : 0;
    }
}
