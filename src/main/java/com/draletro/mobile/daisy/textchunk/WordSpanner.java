/*
 * Wraps each whitespace-separated run of characters outside tags in a span of class wrd, copying
 * tags unchanged.
 */
package com.draletro.mobile.daisy.textchunk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WordSpanner {

    /**
     * A tag is a "<" followed by non-"<" characters up to a ">".
     */
    private final static Pattern tagPattern =
            Pattern.compile("<[^<]+>");
    public final static Pattern wordPattern =
            Pattern.compile("\\S+");

    public final static StringBuffer wrapWords(String input) {
        final Matcher m = tagPattern.matcher(input);
        int endIndex = 0;
        StringBuffer sb = new StringBuffer(input.length() * 3);

        while (m.find()) {
            if (endIndex != m.start()) {
                appendWords(input.substring(endIndex, m.start()), sb);
            }
            sb.append(input.substring(m.start(), m.end()));
            endIndex = m.end();
        }

        if (endIndex < input.length()) {
            appendWords(input.substring(endIndex, input.length()), sb);
        }

        return sb;
    }

    private final static void appendWords(String words, StringBuffer sb) {
        final Matcher m = wordPattern.matcher(words);
        while (m.find()) {
            sb.append("<span class=\"wrd\">");
            sb.append(words.substring(m.start(), m.end()));
            // Each span is followed by one space, so any original whitespace becomes a single
            // space: "Hi  there" yields two spans, each trailed by a space.
            sb.append("</span> ");
        }
    }
}
