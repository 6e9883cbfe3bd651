/*
 * SAX handler that builds a NavigatorBase's navigation tree from a SMIL file. On construction it
 * installs an empty root in the navigator, so readers see the tree grow while parsing runs. Inside
 * body, each par or seq becomes a group that is appended under the current container and made
 * current, with the enclosing a element's link attached. text, img and audio elements become
 * leaves of the most recent group. Closing a seq or par climbs one level.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.navigation.EncodedPair;
import com.draletro.mobile.daisy.navigation.NavContainer;
import com.draletro.mobile.daisy.navigation.NavGroupHead;
import com.draletro.mobile.daisy.navigation.NavSequence;
import com.draletro.mobile.daisy.navigation.NavText;
import com.draletro.mobile.daisy.navigation.TimeRange;
import com.draletro.mobile.daisy.book.reader.ClockValue;
import com.draletro.mobile.daisy.exception.NoMatchException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SmilParser extends AbstractSmilParser {
    private ParserState builder;
    private ParseStage stage;
    private NavContainer currentGroup;
    /**
     * Set when an a element opens and cleared when it closes, so only groups opened inside an a
     * get a link.
     */
    private EncodedPair currentAnchor = null;

    public SmilParser(String baseDir, NavigatorBase loader) {
        super(baseDir, loader);
        builder = new ParserState(this);
        // Publishes the root before parsing, which is what lets NavigatorBase read a partly built
        // tree.
        loader.setDocument(builder.root);
        collecting = false;
        stage = ParseStage.INIT;
    }

    @Override
    public void startElement(String uri, String local, String raw,
            Attributes attributes) throws SAXException {
        super.startElement(uri, local, raw, attributes);
        String tagname = local.length() == 0 ? raw : local;

        if (tagname.equalsIgnoreCase("head")) {
            stage = ParseStage.HEAD;
        }

        if (tagname.equalsIgnoreCase("body")) {
            stage = ParseStage.BODY;
        }

        // Only the BODY stage builds nodes; the head stage only inspects elements.
        switch (stage) {
        case INIT:
            break;
        case HEAD:
            if (tagname.equalsIgnoreCase("smilCustomTest")) {
            }

            if (tagname.equalsIgnoreCase("meta")) {
                String metaname = attributes.getValue("name");

                // Strips the prefix, e.g. "dtb:totalPageCount" becomes "totalPageCount".
                if (metaname.startsWith("dtb:"))
                    metaname = metaname.substring(4);

                if (metaname.equalsIgnoreCase("uid")) {
                } else if (metaname.equalsIgnoreCase("depth")) {
                } else if (metaname.equalsIgnoreCase("generator")) {
                } else if (metaname.equalsIgnoreCase("totalPageCount")) {
                } else if (metaname.equalsIgnoreCase("maxPageNumber")) {
                } else {
                }
            }

            break;
        case BODY:
            if (tagname.equalsIgnoreCase("par")) {
                // A par becomes a NavGroupHead keyed by its id and customTest attributes.
                currentGroup = new NavGroupHead(attributes.getValue("id"),
                        attributes.getValue("customTest"));
                currentGroup.setLink(currentAnchor);
                builder.append(currentGroup);
            } else if (tagname.equalsIgnoreCase("seq")) {
                // A seq also keeps its dur, end and fill values as raw strings.
                currentGroup = new NavSequence(attributes.getValue("id"),
                        attributes.getValue("customTest"));
                ((NavSequence) currentGroup).setDuration(attributes
                        .getValue("dur"));
                ((NavSequence) currentGroup).setEnd(attributes
                        .getValue("end"));
                ((NavSequence) currentGroup).setFill(attributes
                        .getValue("fill"));
                currentGroup.setLink(currentAnchor);
                builder.append(currentGroup);
            } else if (tagname.equalsIgnoreCase("a")) {
                boolean ext = false;

                try {
                    // parseBoolean is true only for "true", ignoring case; a missing attribute
                    // gives false.
                    ext = Boolean.parseBoolean(attributes.getValue("external"));
                } catch (Exception e) {
                }

                currentAnchor = new EncodedPair(attributes.getValue("id"),
                        attributes.getValue("href"), ext);
            } else if (tagname.equalsIgnoreCase("text")) {
            	((NavigatorBase) loader).addName(attributes.getValue("src").split("#")[0]);
                AnchorNode leaf = new AnchorNode(attributes.getValue("id"),
                        ((NavigatorBase) loader), attributes.getValue("src"));
                // Leaves attach to currentGroup, the group opened most recently, not to
                // builder.current.
                currentGroup.addChild(leaf);
            } else if (tagname.equalsIgnoreCase("img")) {
                NavText leaf = new NavText(attributes.getValue("id"),
                        (NavigatorBase) loader, attributes.getValue("src"));
                currentGroup.addChild(leaf);
            } else if (tagname.equalsIgnoreCase("audio")) {
                // The clipBegin and clipEnd strings are parsed into ClockValue objects for the
                // audio range.
                TimeRange leaf = new TimeRange(attributes.getValue("id"),
                        (NavigatorBase) loader, attributes.getValue("src"), 
                        new ClockValue(attributes.getValue("clipBegin")), 
                        new ClockValue(attributes.getValue("clipEnd")));
                currentGroup.addChild(leaf);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void endElement(String uri, String local, String raw) {
        super.endElement(uri, local, raw);
        String tagname = local.length() == 0 ? raw : local;

        switch (stage) {
        case BODY:
            if (tagname.equalsIgnoreCase("seq")
                    || tagname.equalsIgnoreCase("par")) {
                try {
                    // This can throw.
                    builder.current = builder.current.getContainer();
                } catch (NoMatchException e) {
                    builder.current = null;
                }
                // Leaves that follow before the next seq or par opens have no group to attach to.
                currentGroup = null;
            } else if (tagname.equalsIgnoreCase("a")) {
                currentAnchor = null;
            }
            break;
        default:
            break;
        }
    }
}
