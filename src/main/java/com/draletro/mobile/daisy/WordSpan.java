package com.draletro.mobile.daisy;

/**
 * The half-open [start, end) character range of one word within its owner's text.
 */
final class WordSpan
{
    /*
    * Sentence that this word belongs to
    */
    final Sentence owner;

    /*
     * The offset of this word, relative to the sentence directly
     */
    final int start, end;

    public WordSpan(Sentence s, int start, int end)
    {
        this.owner = s;
        this.start = start;
        this.end = end;
    }
}
