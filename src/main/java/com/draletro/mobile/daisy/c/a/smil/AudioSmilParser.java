/*
 * Supplies the node factories that the SmilDocumentParser base calls for audio, text and image
 * elements, turning element attributes into TimeRange, AnchorNode and NavText objects tied to the
 * SMIL file being read. Audio clip times are accepted in several notations and converted to
 * ClockValue, and malformed times come out as SAXException.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.reader.ClockValue;
import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.navigation.NavText;
import com.draletro.mobile.daisy.navigation.TimeRange;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class AudioSmilParser extends SmilDocumentParser {
   /**
    * The loader must be an ExtendedSmilFileItem, or this cast throws ClassCastException.
    */
   @Override
   protected final SmilFileItem getSmilItem() {
      return (ExtendedSmilFileItem) this.loader;
   }

   public AudioSmilParser(String book, SmilFileItem aFileItem) {
      super(book, aFileItem);
   }

   /**
    * Reads the clip start and end, converts both to ClockValue and wraps them with the element's
    * id and src in a TimeRange.
    */
   @Override
   protected final TimeRange createAudioElement(Attributes attrs) throws SAXException {
      try {
         String begin = "";
         String end = "";
         // Both the hyphenated and the camel-case attribute spellings are accepted, hyphenated
         // first; if neither begin attribute exists, begin stays empty and the element is rejected
         // below.
         if (attrs.getIndex("clip-begin") != -1) {
            begin = attrs.getValue("clip-begin");
            end = attrs.getValue("clip-end");
         } else if (attrs.getIndex("clipBegin") != -1) {
            begin = attrs.getValue("clipBegin");
            end = attrs.getValue("clipEnd");
         }

         if (begin.equals("")) {
            throw new SAXException("Unable to read audio timing tags");
         } else {
            ClockValue clipBegin;
            ClockValue clipEnd;
            String beginValue;
            // Timing may be given as "npt=...s", "smpte=...", "...s" or a plain clock value
            if (begin.startsWith("npt=")) {
               // Only begin's notation is checked, and end is parsed as if it used the same one.
               // "npt=12.5s" loses the four-character prefix and the trailing character to give
               // "12.5", and a decimal comma, as in "npt=1,5s", becomes "1.5".
               beginValue = begin.substring(4, begin.length() - 1);
               String endValue = end.substring(4, end.length() - 1);
               beginValue = beginValue.trim().replace(',', '.');
               endValue = endValue.trim().replace(',', '.');
               clipBegin = new ClockValue(Double.parseDouble(beginValue));
               clipEnd = new ClockValue(Double.parseDouble(endValue));
            } else if (begin.startsWith("smpte=")) {
               // SMPTE values keep their clock text after the six-character prefix and are parsed
               // by ClockValue's string constructor.
               beginValue = begin.substring(6);
               end = end.substring(6);
               clipBegin = new ClockValue(beginValue);
               clipEnd = new ClockValue(end);
            } else if (begin.endsWith("s")) {
               // A bare seconds value such as "3.2s" loses its trailing "s" and is parsed as 3.2.
               beginValue = begin.substring(0, begin.length() - 1);
               end = end.substring(0, end.length() - 1);
               clipBegin = new ClockValue(Double.parseDouble(beginValue));
               clipEnd = new ClockValue(Double.parseDouble(end));
            } else {
               clipBegin = new ClockValue(begin);
               clipEnd = new ClockValue(end);
            }

            return new TimeRange(attrs.getValue("id"), (ExtendedSmilFileItem) this.loader, attrs.getValue("src"), clipBegin, clipEnd);
         }
      } catch (NumberFormatException e) {
         // Number parse failures are reported as SAXException, the only checked exception this
         // method declares.
         throw new SAXException("Failed to parse audio timing tags");
      }
   }

   /**
    * Text and image elements keep only their id and src attributes; no timing is read for them.
    */
   @Override
   protected final AnchorNode createTextElement(Attributes attrs) {
      return new AnchorNode(attrs.getValue("id"), (ExtendedSmilFileItem) this.loader, attrs.getValue("src"));
   }

   @Override
   protected final NavText createImageElement(Attributes attrs) {
      return new NavText(attrs.getValue("id"), (ExtendedSmilFileItem) this.loader, attrs.getValue("src"));
   }
}
