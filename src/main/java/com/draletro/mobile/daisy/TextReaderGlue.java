/*
 * Connects the reading web view, the text-to-speech engine and a background ReaderEventThread.
 * User commands become ReaderAction events on that thread, while the page's script calls back
 * through the js* methods. Page updates go back as javascript: URLs in Messages sent to uiHandler.
 * jsTextHighlighted turns the highlighted text into Sentence objects, and sentenceIndex, wordIndex
 * and charIndex track the reading and word-exploring position inside them. The setEvent-based
 * methods do nothing until onStart has created the thread, whereas navigateTo starts the thread
 * itself.
 */
package com.draletro.mobile.daisy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.draletro.mobile.daisy.navigation.EncodedPair;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.book.reader.BookLoader;
import com.draletro.mobile.daisy.c.a.database.PageEntry;
import com.draletro.mobile.daisy.exception.NoMatchException;
import com.draletro.mobile.daisy.textchunk.ChunkBuffer;
import com.draletro.mobile.daisy.reader.NavigationUnit;
import com.draletro.mobile.daisy.reader.SpeechSectionListener;
import com.draletro.mobile.daisy.reader.WordEventListener;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TextReaderGlue implements SpeechSectionListener, WordEventListener
{
    ChunkBuffer controller = null;
    /**
     * Stays null when the glue is built with useSpeech false; the methods that check it then do
     * nothing.
     */
    TtsSpeaker speech = null;
    boolean ready = false;

    // Current Section
    String currentSection = "";
    /**
     * Replaced as a whole by jsTextHighlighted; highlightSentence and onWordEvent index it with
     * sentenceIndex.
     */
    List<Sentence> sentences = new ArrayList<Sentence>(1);
    int sentenceIndex = 0;
    /**
     * -1 means no word is selected, so the first NEXT_WORD lands on word 0.
     */
    int wordIndex = -1;
    /**
     * Position inside the selected word, from -1 (before the first character) up to the word
     * length (after the last).
     */
    int charIndex = 0;
    /**
     * While true, the page update methods send nothing to the web view.
     */
    boolean stopped = false;
    boolean voiceEnabled = true;
    /**
     * Non-null from onStart until onStop; while it is null the event methods drop their events.
     */
    private ReaderEventThread playbackThread = null;
    // a flag that allows a pending highlight to complete before continuing
    boolean highlightPending = false;

    // preference data
    PairList punctuation = null;


    // JS specific
    TextReaderWebView webView = null;

    // active links
    EncodedPair activeLink = null;

    // Default from constructor
    BookLoader callback = null;

    // Keep a reference to the context
    Context context = null;

    // Used to set the starting position of the book
    private PageEntry pendingPosition = null;

    // Handler to pass messages from JS to the UI thread
    final Handler uiHandler = new JavascriptMessageHandler(this);

    // Handler to capture touched words
    private WordHandler touchWordHandler = new WordHandler(this);


    /**
     * Registers itself as the web view's word listener. The context must be a TextReaderActivity
     * when speech is used, because of the cast passed to setStateCallback.
     */
    public TextReaderGlue(Context c, TextReaderWebView wv, BookLoader callback, PageEntry initialPosition, boolean useSpeech)
    {
        context = c;
        webView = wv;
        controller = null;
        this.callback = callback;
        pendingPosition = initialPosition;
        wv.setListener(this);

        if ( useSpeech )
        {
            // Create speech controller
            speech = new TtsSpeaker(c);
            speech.setListener(this);
            speech.setStateCallback((TextReaderActivity) context);
        }
    }

    void markReady()
    {
        ready = true;
    }

    void resetWordIndex()
    {
        wordIndex = -1;
    }

    void resetCharIndex()
    {
        charIndex = 0;
    }

    void markHighlightPending()
    {
        highlightPending = true;
    }


    /**
     * Returns the index of the current sentence
     */
    public int getCurSentenceIndex()
    {
        return sentenceIndex;
    }

    /**
     *
     * @return the current sentence as a string
     */
    public String getCurSentence()
    {
        if ( sentences == null )
            return "";
        else if ( sentences.size() == 0 )
            return "";
        else
        {
            // Out-of-range indexes are clamped rather than rejected: past the end gives the last
            // sentence and a negative index the first.
            int index = sentenceIndex;
            if ( sentenceIndex >= sentences.size() )
            {
                index = sentences.size()-1;
            }
            else if ( sentenceIndex < 0 )
            {
                index = 0;
            }

            Sentence s = (Sentence) sentences.get(index);
            return s.getFullText();
        }
    }

    /**
     * Dropping the reference lets a later onStart build a fresh thread; the old thread is not
     * joined here.
     */
    public void onStop()
    {
        stopped = true;
        playbackThread = null;

    }

    /**
     * Repeated calls keep the running thread. stopped is cleared before the new thread starts, so
     * page updates are allowed again.
     */
    public void onStart()
    {
        if ( playbackThread == null )
        {
            stopped = false;

            playbackThread = new ReaderEventThread(this);
            playbackThread.start();
        }
    }

    /**
     * Leaves playbackThread set, so event methods still reach the thread after shutdown.
     */
    public void shutdown()
    {
        this.callback = null;

        stopped = true;
        // Stop the speech processor
        if ( speech != null )
            speech.shutdown();
    }

    public void speakWithoutCallback(String speakThis)
    {
        if ( speech != null )
        {
            speech.speakSilently(speakThis);
        }
    }

    /**
     * Reads display and voice preferences and applies rate and pitch to speech directly. It then
     * rebuilds the punctuation PairList and sends the display settings to the page as JSON passed
     * to updateCSS.
     */
    public void pushPreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int textColor = prefs.getInt("color_text", TextSettingsActivity.defaultTextColor);
        int textHighlightColor = prefs.getInt("color_sentence", TextSettingsActivity.defaultSentenceColor);
        int sectionHighlightColor = prefs.getInt("color_section", TextSettingsActivity.defaultSectionColor);
        int backgroundColor = prefs.getInt("color_background", TextSettingsActivity.defaultBackgroundColor);
        boolean showImages = prefs.getBoolean("color_display_images", true);

        // Speed and pitch are stored as strings; a non-numeric value makes parseFloat throw
        // NumberFormatException, which the JSONException catch below does not cover.
        float speechRate = Float.parseFloat(prefs.getString("voice_speed", "0.0"));
        float speechPitch = Float.parseFloat(prefs.getString("voice_pitch", "1.0"));
        boolean speakPages = prefs.getBoolean("voice_speak_pages", true);
        voiceEnabled = prefs.getBoolean("voice_enabled", true);

        // Uses the "~~key|value" form parsed by PairList. The empty default gives empty lists,
        // while an entry without "|" makes PairList throw.
        String punctuationPairs = prefs.getString("voice_punctuation", "");
        String fontSize = prefs.getString("font_size", "1.4em");
        String lineSpacing = prefs.getString("line_spacing", "1.3");
        String sentenceHighlight = prefs.getString("sentence_highlight", "none");

        String justification = prefs.getString("text_justification", "justify");

        // Convert colors to their RGB values
        String textForeground = "#" + String.format("%06x", textColor & 0x00FFFFFF);
        // As with the text color above, masking with 0x00FFFFFF drops the alpha byte so %06x gives
        // exactly six hex digits; 0xFF336699 becomes "#336699".
        String textBackground = "#" + String.format("%06x", textHighlightColor & 0x00FFFFFF);
        String sectionBackground = "#" + String.format("%06x", sectionHighlightColor & 0x00FFFFFF);
        String mainBackground = "#" + String.format("%06x", backgroundColor & 0x00FFFFFF);

        // Set the speech engine's prefs
        if ( speech != null )
        {
            speech.setSpeechRate(speechRate);
            speech.setPitch(speechPitch);
        }

        // Prepare the punctuation pair list
        punctuation = new PairList(punctuationPairs);

        try
        {
            // generate the json string
            JSONObject settings = new JSONObject();

            settings.put("color_text", textForeground);
            settings.put("color_sentence", textBackground);
            settings.put("color_section", sectionBackground);
            settings.put("color_background", mainBackground);
            settings.put("color_display_images", showImages);

            // Used by web client
            settings.put("font_size", fontSize);
            settings.put("line_spacing", lineSpacing);
            settings.put("sentence_highlight", sentenceHighlight);
            settings.put("voice_speak_pages", speakPages);
            settings.put("text_justification", justification);

            // Prepare the javascript call
            String jsStr = "javascript:updateCSS('" + settings.toString() + "');";
            Log.d("DaisyStreamer", jsStr);

            // Setup a message to the UI to do the updateCSS call
            Message m = new Message();
            // Every page update in this class puts its script in the Bundle under the key
            // "javascript" for uiHandler to read.
            Bundle b = new Bundle();
            b.putString("javascript", jsStr);
            m.setData(b);

            // Send off the bundle
            uiHandler.sendMessage(m);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    final void setSpeechRate(float rate)
    {
        if ( speech != null )
        {
            speech.setSpeechRate(rate);
        }
    }

    public void backSection()
    {
        Log.d("TextReaderGlue", "Prev Section:");
        if ( playbackThread != null )
        {
            playbackThread.setEvent(ReaderAction.SECTION_PREV);
        }
    }

    /**
     * Also reached from speechSectionComplete, so each finished utterance posts JUMP_FORWARD.
     */
    public void nextSentence()
    {
        Log.d("TextReaderGlue", "Next sentence:");
        if ( playbackThread != null )
        {
            playbackThread.setEvent(ReaderAction.JUMP_FORWARD);
        }
    }

    public void prevSentence()
    {
        Log.d("TextReaderGlue", "Prev sentence:");
        if ( playbackThread != null )
        {
            playbackThread.setEvent(ReaderAction.JUMP_BACKWARD);
        }
    }

    public void nextSection(boolean jumpToNext)
    {
        Log.d("TextReaderGlue", "next section:");
        if ( playbackThread != null )
        {
            playbackThread.setEvent(ReaderAction.SECTION_NEXT);
        }
    }

    /**
     * Acts on the speech engine directly rather than through the playback thread; speech must be
     * non-null here.
     */
    public void pauseImmediately()
    {
        speech.pause();
        speech.speakSilently("");
    }

    public void clearQueue()
    {
        if ( playbackThread != null )
        {
            // Posts UNKNOWN; how the thread treats it is decided in the thread.
            playbackThread.setEvent(ReaderAction.UNKNOWN);
        }
    }

    public void pause(boolean clearQueue)
    {
        Log.d("TextReaderGlue", "Pause:");
        if ( playbackThread != null )
        {
            // The same event serves both pausing and resuming; the argument plays no part.
            playbackThread.setEvent(ReaderAction.PAUSE_RESUME);
        }
    }

    public void navigateTo(IdRef link)
    {
        // Unlike the event methods, starts the playback thread when it is missing, so the queued
        // section is not dropped.
        Log.d("TextReaderGlue", "Navigate to:");
        if ( playbackThread == null )
            onStart();
        playbackThread.queueSection(link);
    }

    public void navigateTo(PageEntry bookmark)
    {
        Log.d("TextReaderGlue", "Navigate to:");
        if ( playbackThread == null )
            onStart();
        playbackThread.queueBookmark(bookmark);
    }

    /**
     * Checks if the speech engine is paused
     */
    public boolean isPaused()
    {
        // Having no speech engine counts as not paused.
        if ( speech == null )
            return false;
        else
            return speech.isPaused();
    }

    /**
     * Highlights a whole section on the page
     */
    void highlightSection(String section)
    {
        // currentSection is stored even while stopped, so later sentence and word highlights name
        // this section.
        currentSection = section;
        if ( webView != null && !stopped)
        {
            // Setup a message to the UI to do the highlightSection call
            Message m = new Message();
            Bundle b = new Bundle();

            String jsStr = String.format("javascript:highlightSection('%s');", section);
            b.putString("javascript", jsStr);
            m.setData(b);

            // Send off the bundle
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Highlights an image in the given section
     */
    void highlightImage(String section, String image)
    {
        currentSection = section;
        if ( webView != null && !stopped)
        {
            // Setup a message to the UI to do the highlightImage call
            Message m = new Message();
            Bundle b = new Bundle();

            // The image is Base64-encoded so its characters cannot break the single-quoted script
            // literal; section is inserted unencoded.
            String enc = Base64Codec.encodeToString( image.getBytes() );
            String jsStr = String.format("javascript:highlightImage('%s', '%s')", section, enc);
            b.putString("javascript", jsStr);
            m.setData(b);

            // Send off the bundle
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Highlights the current sentence on the page
     */
    void highlightSentence()
    {
        // The page gets the sentence as a word offset within the section plus a length. With
        // sentences of 4 and 6 words and sentenceIndex 2, the offset is 10 and the length is the
        // third sentence's word count.
        int wordCount = countWordsBeforeSentence();
        if ( webView != null && !stopped)
        {
            // Setup a message to the UI to do the highlightSentence call
            Message m = new Message();
            Bundle b = new Bundle();

            // sentenceIndex must be a valid index here, otherwise get throws
            // IndexOutOfBoundsException.
            int sentenceWords = ((Sentence) sentences.get(sentenceIndex)).getWordCount();
            String jsStr = String.format("javascript:highlightSentence('%s', %d, %d);", currentSection, wordCount, sentenceWords);
            b.putString("javascript", jsStr);
            m.setData(b);

            // Send off the bundle
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Count the number of words before the "sentence" index
     */
    final int countWordsBeforeSentence()
    {

        // Sums the word counts of sentences 0 to sentenceIndex-1, giving 0 when sentenceIndex is
        // 0.
        int total = 0;
        for ( int i=0; i<sentenceIndex; i++ )
        {
            total += ((Sentence) sentences.get(i)).getWordCount();
        }

        return total;
    }

    /*
     * Functions to do UI things from a background thread
     */
    public void pushChunk(String content)
    {
        if ( webView != null && !stopped)
        {
            // Setup a message to the UI to do the updateHTML call
            Message m = new Message();
            Bundle b = new Bundle();

            // Base64 encode the string
            String enc = Base64Codec.encodeToString( content.getBytes() ) ;
            String jsStr = String.format("javascript:updateHTML('%s');", enc);
            b.putString("javascript", jsStr);
            m.setData(b);

            // Send off the bundle
            uiHandler.sendMessage(m);
        }
        // Logged even when stopped or without a web view, when nothing was sent.
        Log.d("DaisyStreamer", "Pushed Chunk");
    }

    /**
     * Highlights a single word on the page
     */
    public void highlightSingleWord(int index)
    {

        // index counts from the start of the current sentence; adding the earlier words gives the
        // section-wide number, e.g. word 2 after 10 earlier words is sent as 12.
        int wordCount = countWordsBeforeSentence();
        if ( webView != null && !stopped)
        {
            // Setup a message to the UI to do the highlightSingleWord call
            Message m = new Message();
            Bundle b = new Bundle();

            // Set the javascript string
            String jsStr = String.format("javascript:highlightSingleWord('%s', %d);", currentSection, wordCount+index);
            b.putString("javascript", jsStr);
            m.setData(b);

            // Send off the bundle
            uiHandler.sendMessage(m);
        }
    }

    public void jsDomReady()
    {
        // Once the page DOM exists, styles are pushed first, then either the saved position is
        // queued or the next section is requested. Either request only reaches the playback thread
        // if it has been started.
        pushPreferences();

        // At this point we can check for a position
        if ( pendingPosition != null )
        {
            // Trigger a page load for the beginning position
            if ( playbackThread != null )
            {
                playbackThread.queueBookmark(pendingPosition);
            }
        }
        else
            nextSection(true);

        ((Activity)context).runOnUiThread(new ReaderRefreshTask(this));

    }

    public void jsTextHighlighted(String sectionId, String textHighlighted, String prefix, String suffix)
    {
        // Empty or whitespace-only text becomes a single one-space sentence, so after this call
        // the list is never empty.
        String cleaned = textHighlighted.trim();
        if ( cleaned.equals("") )
        {
            sentences = new ArrayList<Sentence>(1);
            sentences.add(new Sentence(" ", 0, 1));
        }
        else
            sentences = Sentence.splitSentences(cleaned);

        // Add the prefix to the first sentence
        if ( sentences.size() > 0 &&  !prefix.equals("") )
        {
            // The prefix goes on the first sentence and the suffix on the last; with a single
            // sentence both land on it.
            Sentence s = (Sentence) sentences.get(0);
            s.setPrefix(prefix);
        }

        // Add the suffix to the last sentence
        if ( sentences.size() > 0 && !suffix.equals("") )
        {
            Sentence s = (Sentence) sentences.get(sentences.size()-1);
            s.setSuffix(suffix);
        }

        // Posted only after the list is replaced, so the thread reads the new sentences;
        // highlightPending is cleared afterwards.
        if ( playbackThread != null )
        {
            playbackThread.setEvent(ReaderAction.READ_CURRENT_SENTENCE);
        }

        highlightPending = false;
    }

    public void jsTouchedWord(String word)
    {
        // Find the first number or word in the touched text
        Pattern p = Pattern.compile("([0-9\\.,%$]+)|([0-9A-Za-z'\\-]+)");
        // The number alternative is tried first at each position, so "$5.00," yields "$5.00,",
        // while "don't!" yields "don't". Only the first match is posted, and no match posts
        // nothing.
        Matcher m = p.matcher(word);
        if (m.find())
            touchWordHandler.postWord(m.group());
    }

    public void jsSetScrollBounds(int startScroll, int endScroll, int docHeight)
    {
        // The bounds reach the view through ZoomRunnable on the UI thread, not from the calling
        // thread.
        Activity act = (Activity) context;
        act.runOnUiThread(new ZoomRunnable(this, startScroll, endScroll, docHeight));
    }

    /**
     * ScrollCheckRunnable is given bottom before top.
     */
    public void jsScrollBrowser(int top, int bottom)
    {
        ((Activity)context).runOnUiThread(new ScrollCheckRunnable(this, bottom, top));
    }

    @Override
    public void speechSectionComplete()
    {
        // Each finished utterance advances through nextSentence, so reading goes on without user
        // input.
        Log.d("TextReaderGlue", "Speech complete");
        nextSentence();
    }

    public EncodedPair getActiveLink() throws NoMatchException
    {
        // Throws NoMatchException rather than returning null when no link is active.
        if ( activeLink == null )
            throw new NoMatchException();
        else
            return activeLink;
    }

    /**
     * Handles word-exploring keys from the web view. It stops speech, moves wordIndex or charIndex
     * within the current sentence, then speaks the word, a character name, the spelled word or a
     * boundary message. It returns without speaking when sentenceIndex is outside the list.
     */
    @Override
    public void onWordEvent(NavigationUnit nav)
    {
        String bundle = "";

        // Get the current sentence using the current sentence index
        Sentence thisSent = null;

        try
        {
            thisSent = (Sentence) sentences.get(sentenceIndex);
        }
        catch ( IndexOutOfBoundsException e )
        {
            // No more sentences?
            return;
        }

        // Stop playback
        pauseImmediately();

        // prep it all
        if ( nav == NavigationUnit.NEXT_WORD )
        {
            try
            {
                // Stepping past the end clamps wordIndex to the word count, so a following
                // PREV_WORD lands on the last word. With 3 words and wordIndex 2, NEXT_WORD tries
                // 3, fails, keeps 3 and says "End of sentence."; charIndex -1 restarts character
                // stepping.
                wordIndex++;
                charIndex = -1;
                bundle = thisSent.getWord(wordIndex);

                highlightSingleWord(wordIndex);
            }
            catch ( IndexOutOfBoundsException e )
            {
                // end of sentence
                wordIndex = thisSent.getWordCount();
                bundle = "End of sentence.";
            }
        }
        else if ( nav == NavigationUnit.PREV_WORD )
        {
            try
            {
                // Going before the first word resets to -1, the no-word state, so the next
                // NEXT_WORD selects word 0.
                wordIndex--;
                charIndex = -1;
                bundle = thisSent.getWord(wordIndex);
                highlightSingleWord(wordIndex);
            }
            catch ( IndexOutOfBoundsException e )
            {
                // beginning of sentence
                wordIndex = -1;
                bundle = "Beginning of sentence.";
            }
        }
        else if ( nav == NavigationUnit.NEXT_CHAR )
        {
            bundle = "No word selected, use the up and down arrows to select a word.";
            try
            {
                // getWord throws when wordIndex is -1 or at the end, which leaves the no-word
                // message. For "cat" starting at -1, presses give 'c', 'a', 't', and a fourth
                // press clamps to 3 and says "End of word."
                String word = thisSent.getWord(wordIndex);
                charIndex++;
                if ( charIndex >= word.length() )
                {
                    charIndex = word.length();
                    bundle = "End of word.";
                }
                else
                {
                    char ch = word.charAt(charIndex);
                    bundle = TtsSpeaker.punctuationName(ch);
                }
            }
            catch ( IndexOutOfBoundsException e )
            {
                // no word selected
            }
        }
        else if ( nav == NavigationUnit.PREV_CHAR )
        {
            bundle = "No word selected, use the up and down arrows to select a word.";
            try
            {
                // This mirrors NEXT_CHAR. From the clamped length 3 of "cat" it steps to 't', and
                // below 0 it clamps to -1.
                String word = thisSent.getWord(wordIndex);
                charIndex--;
                if ( charIndex < 0 )
                {
                    charIndex = -1;
                    bundle = "Beginning of word.";
                }
                else
                {
                    char ch = word.charAt(charIndex);
                    bundle = TtsSpeaker.punctuationName(ch);
                }
            }
            catch ( IndexOutOfBoundsException e )
            {
                // no word selected
            }
        }
        else if ( nav == NavigationUnit.SPELL_WORD )
        {
            bundle = "No word selected, use the up and down arrows to select a word.";
            try
            {
                // Upper-cases the word and names each character with a space between; charIndex
                // returns to -1 so stepping restarts at the first letter.
                String word = thisSent.getWord(wordIndex);
                word = word.toUpperCase();
                charIndex = -1;
                StringBuilder temp = new StringBuilder();
                for ( int i=0; i<word.length(); i++ )
                {
                    char ch = word.charAt(i);
                    temp.append(TtsSpeaker.punctuationName(ch));
                    temp.append(' ');
                }
                bundle = temp.toString().trim();
            }
            catch ( IndexOutOfBoundsException e )
            {
                // no word selected
            }
        }


        // Every unit ends here; a unit matching no branch speaks the empty default.
        speech.speakSilently(bundle);
    }

}
