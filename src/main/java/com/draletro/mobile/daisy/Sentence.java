/*
 * Holds one sentence of text, its offsets in the cleaned source text, and the word spans that
 * WordSpanner.wordPattern finds in it. splitSentences collapses whitespace and cuts the text with
 * a US-locale sentence BreakIterator, making one Sentence per break range. getWord slices words
 * out of the sentence text by span, and getFullText wraps the text with an optional prefix and
 * suffix.
 */
package com.draletro.mobile.daisy;

import com.draletro.mobile.daisy.textchunk.WordSpanner;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Sentence
{
    /**
     * The prefix that will be added to the sentence
     */
    private String prefix = "";

    private String suffix = "";

    /**
     * The full sentence text
     */
    private String text;

    /**
     * The start offset in the web document
     */
    private int startOffset, endOffset;

    /**
     * Holds WordSpan objects in match order, so word index i is the i-th pattern match.
     */
    private List words;

    /**
     * Sets up the sentence
     */
    public Sentence(String sentence, int start, int end)
    {
        text = sentence;
        startOffset = start;
        endOffset = end;
        words = new ArrayList();

        Pattern p = WordSpanner.wordPattern;
        Matcher m = p.matcher(text);
        while ( m.find() )
        {
            words.add(new WordSpan(this, m.start(), m.end()));
        }
    }


    public final void setPrefix( String val )
    {
        prefix = val;
    }

    public final void setSuffix( String val )
    {
        suffix = val;
    }

    /**
     * The spaces are always added, so with empty prefix and suffix "Hi." comes back as " Hi. ".
     */
    public final String getFullText()
    {
        return prefix + " " + text + " " + suffix;
    }

    public final int getWordCount()
    {
        return words.size();
    }

    public final String getWord( int  index)
    {
        // Both bounds are checked, so -1 also throws IndexOutOfBoundsException; TextReaderGlue
        // catches this to detect the edges of a sentence.
        if ( index < 0 )
            throw new IndexOutOfBoundsException();
        if ( index >= words.size() )
            throw new IndexOutOfBoundsException();


        WordSpan span = (WordSpan) words.get(index);
        String result = text.substring(span.start, span.end);
        return result;
    }

    /**
     * Splits a full sentence into a list of subsentences.
     */
    public static List splitSentences( String sentText)
    {
        // clean up the text
        String cleaned = sentText.replaceAll("\\s+", " ");

        // Offsets handed to each Sentence refer to the cleaned string, not to sentText.
        BreakIterator sBreakIterator = BreakIterator.getSentenceInstance(Locale.US);
        sBreakIterator.setText(cleaned);


        List sent = new ArrayList(10);

        int start = sBreakIterator.first();
        int end = sBreakIterator.next();

        // first() is 0 and each next() gives the following boundary, so "A b. C d." yields [0,5)
        // "A b. " and [5,9) "C d.". Empty text gives DONE at once and an empty list.
        while (end != BreakIterator.DONE)
        {
            sent.add(new Sentence(cleaned.substring(start, end), start, end));

            start = end;
            end = sBreakIterator.next();
        }

        return sent;
    }
}
