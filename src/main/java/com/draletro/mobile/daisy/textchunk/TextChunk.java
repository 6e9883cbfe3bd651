package com.draletro.mobile.daisy.textchunk;

import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.c.a.database.TextFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores a portion of markup read from a text file.
 */
final class TextChunk implements Runnable {

    private List prefixMarkup;
    private List suffixMarkup;
    private String path;
    private StringBuffer text;
    private String anchorId = null;
    private long offset;
    private boolean running = false;
    private boolean processed = false;
    private boolean wrapWords;
    private final boolean stripSmilRef;

    public TextChunk(StringBuffer text, String path, long offset,
            boolean wrapWords, boolean stripSmilRef) {
        this.stripSmilRef = stripSmilRef;
        this.text = text;
        this.offset = offset;
        this.path = path;
        this.wrapWords = wrapWords;
    }

    /**
     * Splits chunk into workable parts and performs markup normalization on
     * chunk.
     */
    final void process() throws IOException {
        // process edits this.text in place. prefixMarkup and suffixMarkup stay null unless an
        // anchor id is found.
        final StringBuffer textBuffer = this.text;
        final boolean cutHeader = this.stripSmilRef;

        // cut header junk for quick processing
        final int tagOpenPos = textBuffer.indexOf("<");
        final int headPos = textBuffer.indexOf(">");
        // If the first ">" comes before the first "<", the chunk starts inside a tag, so
        // everything through that ">" is dropped.
        if (headPos < tagOpenPos) {
            textBuffer.delete(0, headPos + 1);
        }

        // if chunk contains "smilref", drop the tag holding the last
        // occurrence and everything after it
        if (!cutHeader) {
            // This runs only when stripSmilRef is false, which the loaders pass when they stopped
            // before the end of the file.
            final int smilRefPos = textBuffer.lastIndexOf("smilref");
            if (smilRefPos != -1) {
                textBuffer.delete(smilRefPos, textBuffer.length());
                textBuffer.delete(textBuffer.lastIndexOf("<"), textBuffer.length());
            }
        }

        // clean tail; drop an unterminated trailing tag
        int tagPos = textBuffer.lastIndexOf("<");
        int endTagPos = textBuffer.lastIndexOf(">");
        if (tagPos > endTagPos) {
            textBuffer.delete(tagPos, textBuffer.length());
        }

        // find the anchor id at the first element
        collectTags(this.text.toString());

        // get the db
        final SmilDatabase db = new SmilDatabase(this.path, false);

        if (this.anchorId != null) {
            final StringBuffer prefix = new StringBuffer();
            this.prefixMarkup = new ArrayList(5); // save for later

            // Fragment texts are prepended in list order to rebuild the markup that encloses the
            // chunk.
            List l = db.getTagPath(this.offset, this.anchorId);
            final Iterator iter = l.iterator();
            while (iter.hasNext()) {
                TextFragment tf = (TextFragment) iter.next();
                this.prefixMarkup.add(tf.rebuiltTag);
                prefix.append(tf.rebuiltTag);
            }

            // This runs over prefix plus text, so elements opened in the prefix and not closed in
            // the chunk also get closing tags.
            this.suffixMarkup = collectTags(prefix.append(this.text).toString());
        }

        db.close();
        // Only this.text is wrapped; prefix and suffix markup stay as they are. Suffix tags were
        // collected before any spans were added.
        if (wrapWords) {
            this.text = new WordSpanner().wrapWords(this.text.toString());
        }
        this.processed = true;
    }

    /**
     * Checks whether this chunk contains the string referenced by the given
     * anchor node.
     * 
     * @param node AnchorNode to search for
     * @return boolean indicating whether node was found in chunk.
     */
    public final boolean contains(AnchorNode node) {
        // This is a plain substring search, so it also matches when the id is part of a longer id
        // or appears in the text.
        final String text = node.getTarget().getFragment();
        return this.text.indexOf(text) != -1;
    }

    public final String getText() throws IOException {
        // The chunk is processed here if the background run has not marked it processed.
        if (!this.processed) {
            process();
        }
        final String prefix = joinMarkup(this.prefixMarkup);
        final String suffix = joinMarkup(this.suffixMarkup);
        final String exclaim = prefix + this.text.toString() + suffix;
        // This also applies inside tags and attribute values. A single newline or tab is left
        // alone.
        return exclaim.replaceAll("\\s\\s+", " ");  // collapse runs of whitespace
    }

    @Override
    public final String toString() {
        return this.text.toString();
    }

    private final static String joinMarkup(List markup) {
        // A null list gives "".
        if (markup != null) {

            StringBuffer buf = new StringBuffer();
            final Iterator iter = markup.iterator();
            while (iter.hasNext()) {
                buf.append((String) iter.next());
            }

            return buf.toString();
        }

        return "";
    }

    /**
     * Without an anchor id, cuts the text before the first element, takes its
     * id as anchor id and returns null. Otherwise returns the closing tags for
     * the elements left open in the given markup.
     */
    private final List collectTags(String first) {

        // Holds the names of elements still open. Any closing tag pops the latest one whatever its
        // name, and extra closing tags are ignored.
        final Stack result = new Stack();

        String second = first;

        // Tags whose last character before ">" is "/" do not match, so self-closing elements never
        // reach the stack.
        final Matcher m = Pattern.compile("<(|/)\\b[^>]*[^/]>").matcher(second);
        final Matcher elementStart = Pattern.compile("<(|/)\\b\\w+\\b").matcher("");

        while (m.find()) {
            final String _tmp = m.group();
            elementStart.reset(_tmp);

            // ignore non-element tags (comments, etc)
            if (!elementStart.find()) {
                continue;
            }

            if (elementStart.group().substring(1, 2).equals("/")) {  // '</'
                // clean up stack
                if (result.size() > 0) {
                    result.pop();
                }
            } else {
                // take first tag as anchor node
                String tag = elementStart.group().substring(1);
                if (this.anchorId != null) {
                    result.push(tag);
                } else {
                    // get anchor id
                    int endIndex = m.start();
                    // m.start() indexes first, which equals this.text at this point, so the cut
                    // lands on the first element.
                    this.text.delete(0, endIndex);
                    // This searches all remaining text, not just the first tag, and only finds
                    // double-quoted ids. If none is found, anchorId stays null.
                    final Matcher idPatternMatch =
                            Pattern.compile("id\\s*=\\s*\\\"[^\\\"]*\\\"")
                            .matcher(this.text.toString());
                    if (idPatternMatch.find()) {
                        final String id = idPatternMatch.group();
                        int idStart = id.indexOf("\"");
                        int idEnd = id.lastIndexOf("\"");
                        // For example, id = "p12" gives p12.
                        this.anchorId = id.substring(idStart + 1, idEnd);
                    }

                    return null;
                }
            }
        }

        // Popping yields the innermost first: open div then p gives "</p>", "</div>".
        final List retStack = new ArrayList(result.size());
        while (result.size() > 0) {
            String tag = "";
            tag = "</" + ((String) result.pop()).replace("<", "") + ">";
            retStack.add(tag);
        }

        return retStack;
    }

    public final boolean isRunning() {
        return this.running;
    }

    @Override
    public final void run() {
        this.running = true;
        try {
            process();
        } catch (IOException ex) {
            // A failed run leaves processed false, so getText calls process again.
            this.processed = false;
        }
        this.running = false;
    }
}
