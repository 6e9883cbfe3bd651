package com.draletro.mobile.daisy;

import android.app.Activity;
import android.util.Log;

import com.draletro.mobile.daisy.textchunk.ChunkMissException;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoMatchException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.exception.ParseFailureException;
import com.draletro.mobile.daisy.c.a.database.PageEntry;
import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.navigation.NavContainer;
import com.draletro.mobile.daisy.navigation.NavLeaf;
import com.draletro.mobile.daisy.navigation.NavText;
import com.draletro.mobile.daisy.error.AppException;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Reads incoming events from the
 * user interface.
 *
 */
final class ReaderEventThread extends Thread
{
	final TextReaderGlue glue;

    /** holds pending action */
    private volatile ReaderAction pendingEvent = ReaderAction.UNKNOWN;

    /** holds pending section for reader to navigate to */
    private volatile IdRef pendingSection = null;

    /** holds pending page for reader to navigate to */
    private volatile PageEntry pendingSearch = null;

    public ReaderEventThread(TextReaderGlue glue)
    {
    	this.glue = glue;
    }
    
    /**
     * Sets the action needed to be done
     *
     * @param pending the user action
     */
    public final synchronized void setEvent(final ReaderAction pending)
    {
        // Overwrites any event not yet taken, so only the latest one is processed.
        pendingEvent = pending;
    }

    /**
     * Queues the book to navigate to one of its sections.
     * @param sectionId The section to navigate to.
     */
    public final synchronized void queueSection(final IdRef sectionId)
    {
        // OTHER only wakes the loop; run checks pendingSection before looking at the action, so
        // any event type would serve.
        pendingSection = sectionId;
        pendingEvent = ReaderAction.OTHER;
    }

    /**
     * Queues the book to navigate to one of its pages.
     * @param pageEntry The page to navigate to.
     */
    public final synchronized void queueBookmark(final PageEntry pageEntry)
    {
        // Checked after pendingSection, so if both are queued the section goes first and the page
        // stays queued until another event arrives.
        pendingSearch = pageEntry;
        pendingEvent = ReaderAction.OTHER;
    }

    /**
     * Polls every 40 ms instead of blocking; interrupts are swallowed, so only glue.stopped ends
     * the thread.
     */
    @Override
    public final void run()
    {
    	// loop until glue.stopped is set
        while(!glue.stopped)
        {
            // Each pass sleeps at least 40 ms, even when an event is already waiting.
            try
            {
                // sleep a bit
                ReaderEventThread.sleep(40);
            }
            catch (final InterruptedException ignored)
            {
            	
            }

            // Waits in 40 ms steps until an event arrives or the glue is stopped.
            while((pendingEvent==ReaderAction.UNKNOWN)&&(!glue.stopped))
            {
                try
                {
                    // sleep a bit
                    ReaderEventThread.sleep(40);
                }
                catch (final InterruptedException ignored)
                {
                	
                }
            }

            // break out this loop if we've been stopped
            if (glue.stopped) break;

            // Copy and reset together, so an event set in between is not lost; one set while this
            // one is being processed stays queued for the next pass.
            final ReaderAction action;
            synchronized (this)
            {
                action = pendingEvent;

                // reset pending event
                pendingEvent = ReaderAction.UNKNOWN;
            }

            Log.d("TextReaderGlue","PROCESSING EVENT: " + action.name());

            // handle section navigation
            if (pendingSection != null)
            {
                final IdRef sectionGuid = pendingSection;
                // clear our queue
                pendingSection = null;

                try
                {
                    // Navigating unpauses speech so the new section is read aloud.
                    if (glue.speech.isPaused()) glue.speech.resume();

                    // reset
                    glue.sentenceIndex = 0;

                    glue.resetWordIndex();
                    glue.resetCharIndex();

                    final List<?> items = glue.callback.getSegmentsAt(sectionGuid);

                    handleElements(items);
                }
                catch (final ItemsUnavailableException ignored)
                {
                    // notify the user
                    if (glue.speech != null)
                    {
                        // Spoken through the shared scheduler about 500 ms later, not at once.
                        glue.speech.speakDelayed("Error navigating to section.  The link was not found in the document.");
                    }
                }
                catch (final AppException ignored)
                {
                	
                }
                catch (final ParseFailureException ignored)
                {
                    // notify the user
                    if (glue.speech != null)
                    {
                        glue.speech.speakDelayed("Error loading the database.");
                    }
                }

                // The UI is refreshed whether or not the load succeeded.
                refreshUi();
            }
            // handle page navigation
            else if (pendingSearch != null)
            {
                final PageEntry pageEntry = pendingSearch;

                // clear our queue
                pendingSearch = null;

                try
                {
                    if (glue.speech.isPaused()) glue.speech.resume();

                    // The page entry's end offset becomes the sentence index, cast from long to
                    // int.
                    glue.sentenceIndex = (int) pageEntry.getTextOffset();

                    glue.resetWordIndex();
                    glue.resetCharIndex();

                    final List<?> items = glue.callback.getSegmentsFrom(pageEntry.getSmilPath(),pageEntry.getSmilStack());

                    handleElements(items);
                }
                catch (final ItemsUnavailableException ignored)
                {
                    // notify the user
                    if (glue.speech != null)
                    {
                        // Unlike the section errors, these are spoken at once, and silently, so
                        // they never report the section as complete.
                        glue.speech.speakSilently("Error navigating to section.");
                    }
                }
                catch (final AppException ignored)
                {
                	
                }
                catch (final ParseFailureException ignored)
                {
                    // notify the user
                    if (glue.speech != null)
                    {
                        glue.speech.speakSilently("Error loading the database.");
                    }
                }

                refreshUi();
            }
            else if (action == ReaderAction.READ_CURRENT_SENTENCE)
            {
                advanceSentence();
            }
            // pause button?
            else if (action == ReaderAction.PAUSE_RESUME)
            {
                // switch between
                if (!glue.speech.isPaused())
                {
                    glue.speech.pause();
                    // An empty silent utterance flushes the queue, cutting off the current
                    // sentence, and its "ignore" id keeps the cut one from reporting completion.
                    glue.speech.speakSilently("");
                }
                else
                {
                    glue.speech.resume();
                    // Resuming restarts the current sentence from its beginning.
                    advanceSentence();
                }
            }
            else if (action == ReaderAction.SECTION_PREV)
            {
                // Unlike next-section and forward jumps, this does not unpause speech.
                previousSection();
            }
            else if (action == ReaderAction.SECTION_NEXT)
            {
                if (glue.speech.isPaused())
                    glue.speech.resume();
                nextSection();
            }
            // handle jumping forwards or backwards
            // sentence by sentence
            else if (action == ReaderAction.JUMP_FORWARD)
            {
                if (glue.speech.isPaused())
                    glue.speech.resume();
                // May run past the last sentence; advanceSentence then moves on to the next
                // section.
                glue.sentenceIndex++;
                advanceSentence();
            }
            else if (action == ReaderAction.JUMP_BACKWARD)
            {
                // if we can jump back in this section then do it
                glue.sentenceIndex--;
                // At -1 the previous section is loaded instead and the new sentence is not spoken
                // here.
                if (glue.sentenceIndex >= 0)
                {
                    advanceSentence();
                }
                else
                {
                	final List<Sentence> current = glue.sentences;
                	previousSection();
                	// Set after previousSection returns: the last sentence of the section it
                	// loaded, or the first of this one when there is no previous section.
                	glue.sentenceIndex = (glue.sentences == current) ? 0 : Math.max(glue.sentences.size() - 1, 0);
                }
            }
        }
    }
    
    /**
     * Runs when we're navigating to the previous section
     */
    private void previousSection()
    {
    	// Does nothing without a callback.
    	if (glue.callback != null)
        {
            try
            {
                boolean exceptionRaised;

                // Retries until a section loads: each failed load steps one further back, and only
                // NoPreviousException ends the loop.
                do
                {
                    exceptionRaised = false;

                    try
                    {
                        glue.sentenceIndex = 0;

                        glue.resetWordIndex();
                        glue.resetCharIndex();

                        // previous section
                        final List<?> items = glue.callback.getPreviousSegments();

                        handleElements(items);
                    }
                    catch (final AppException ignored)
                    {
                        exceptionRaised = true;
                    }
                    catch (final ParseFailureException ignored)
                    {
                        // notify the user
                        if (glue.speech != null)
                        {
                            glue.speech.speakSilently("Error loading the database.");
                        }

                        // keep going back until a section loads
                        exceptionRaised = true;
                    }
                } while (exceptionRaised);
            }
            catch (final NoPreviousException ignored)
            {
                // no more sections available
                glue.speech.speakSilently
                (
                	glue.context.getString(Strings.noPreviousSection)
                );
            }
        }
    }
    
    /**
     * Runs when we're navigating to the next section
     */
    private void nextSection()
    {
    	if (glue.callback != null)
        {
            try
            {
            	// Unlike previousSection, this unpauses speech before loading.
            	if (glue.speech.isPaused())
            	{	
            		glue.speech.resume();
            	}
        		
        		boolean exceptionRaised;

                // Same retry rule as previousSection, stepping forward; only NoNextException or a
                // NullPointerException ends it early.
                do
                {
                    exceptionRaised = false;

            		try
                    {
                        glue.sentenceIndex = 0;

                        glue.resetWordIndex();
                        glue.resetCharIndex();

                        // next section
                        final List<?> items = glue.callback.getNextSegments();

                        handleElements(items);
                    }
                    catch (final AppException ignored)
                    {
                    	exceptionRaised = true;
                    }
                    catch (final ParseFailureException ignored)
                    {
                        // notify the user
                        if (glue.speech != null)
                        {
                            glue.speech.speakSilently("Error loading the database.");
                        }

                        // keep going forward until a section loads
                        exceptionRaised = true;
                    }
                } while (exceptionRaised);
            }
            catch (final NoNextException ignored)
            {
                // no more sections available
                glue.speech.speakSilently
                (
                	glue.context.getString(Strings.noNextSection)
                );
            }
            catch (final NullPointerException ignored)
            {
            	
            }
        }
    }
    
    /**
     * Speaks the current sentence in the buffer,
     * or moves on to the next section once the
     * sentences have run out
     */
    private void advanceSentence()
    {
        glue.resetWordIndex();

        // An index at or past the end, as after an overshooting JUMP_FORWARD, moves on to the next
        // section instead.
        if (glue.sentenceIndex < glue.sentences.size())
        {
            String toSpeak = glue.sentences.get(glue.sentenceIndex).getFullText();

            // With voice off the sentence is still highlighted but nothing is spoken.
            if (glue.voiceEnabled)
            {
                if (glue.punctuation != null)
                {
                    // substitute symbols
                    for (int index = 0;index < glue.punctuation.getKeys().size();index++)
                    {
                        toSpeak = toSpeak.replace(glue.punctuation.getKeys().get(index),
                                glue.punctuation.getValues().get(index));
                    }
                }

                // Only a section's first sentence gets the link prefix.
                if (glue.sentenceIndex == 0)
                {
                    if (glue.activeLink != null)
                    {
                        if (glue.activeLink.isHidden()) toSpeak = "External Link, " + toSpeak;
                        else                         toSpeak = "Internal Link, " + toSpeak;
                    }
                }

                // tell the speech engine to say what's in this string
                glue.speech.speak(toSpeak);
            }

            glue.highlightSentence();
        }
        // move to the next section
        else
        {
            glue.nextSection(true);
        }
    }
    
    /**
     * A UI event has occurred.
     * Update the user interface
     * elements with this info.
     *
     */
    private void refreshUi()
    {
        ((Activity) glue.context).runOnUiThread(new UiRefreshRunnable(this));
    }
    
    /**
     * Sets up reading for the first NavText or AnchorNode in items; throws AppException when there
     * is none, or when a NavText has no source.
     */
    private void handleElements(final List<?> items) throws AppException, ParseFailureException
    {
        NavLeaf firstTextNode = null;

        // find first text element
        for (final Iterator<?> iter = items.iterator(); iter.hasNext();)
        {
            // Every item must be a NavLeaf, or the cast throws.
            final NavLeaf element = (NavLeaf) iter.next();

            if (element instanceof NavText || element instanceof AnchorNode)
            {
                firstTextNode = element;
                break;
            }
        }

        // no text element?
        if (firstTextNode == null)
        {
            throw new AppException();
        }

        // is it an anchor node?
        if (firstTextNode instanceof AnchorNode)
        {
            final AnchorNode element = (AnchorNode) firstTextNode;

            try
            {
                final NavContainer sm = element.getContainer();
                glue.activeLink = sm.getLink();
            }
            catch (final NoMatchException ignored)
            {
                // Without a matching container the active link is cleared, so no link prefix is
                // spoken.
                glue.activeLink = null;
            }

            // update user interface
            ((Activity) glue.context).runOnUiThread(new ProgressRunnable(this,element));

            // The first load searches chunks from scratch; the direction comes from the
            // reverse-order setting.
            if (glue.controller == null)
            {
                final boolean reverse = TextSettingsActivity.isReverseOrder(glue.context);
                glue.controller = glue.callback.getSegmentText(element,!reverse);
                glue.pushChunk(glue.controller.getText());
                Log.d("TextChunk","Performed long chunk search");
            }
            else
            {
                try
                {
                    // Reuses the controller when it already holds the element; a
                    // ChunkMissException pushes its current chunk again.
                    if (glue.controller.seek(element))
                    {
                        Log.d("TextChunk","chunks allready has what we need");
                    }
                    else
                    {
                        // nope.... full search it is!
                        final boolean reverse = TextSettingsActivity.isReverseOrder(glue.context);
                        glue.controller = glue.callback.getSegmentText(element,!reverse);
                        glue.pushChunk(glue.controller.getText());
                        Log.d("TextChunk","Inefficient chunk collection.  Had to do a fresh search");
                    }
                }
                catch (final ChunkMissException ignored)
                {
                    glue.pushChunk(glue.controller.getText());
                    Log.d("TextChunk","swapping chunk from the backbuffer");
                }
            }

            // Runs after whichever chunk was pushed above.
            glue.markHighlightPending();

            glue.highlightSection(element.getTarget().getFragment());

            // Waits in 75 ms steps for the highlight, giving up after 534 steps (elapsed 40050
            // ms); reading then goes on regardless.
            long elapsed = 0;

            while (glue.highlightPending)
            {
                try
                {
                    Thread.sleep(75);
                } catch (final InterruptedException ignored)
                {
                	
                }

                Log.d("DaisyStreamer","Sleeping for: " + String.valueOf(elapsed));

                elapsed += 75;

                // if over 40 seconds, then give up
                if (elapsed >= 40000)
                {
                    break;
                }
            }

        }
        else if (firstTextNode instanceof NavText)
        {

            final NavText element = (NavText) firstTextNode;

            String name;
            String altDescription;

            // verify source exists
            if (element.getText() == null)
            {
                throw new AppException();
            }

            // A missing name becomes the empty string.
            name = element.getType() == null ? "" : element.getType();

            // The alt text serves as the image's description text.
            altDescription = element.getText();

            glue.highlightImage(name,"Image description, " + altDescription);
        }
    }
}
