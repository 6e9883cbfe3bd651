package com.draletro.mobile.daisy.c.a.smil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Represents the html navigation item in DAISY 2.0.2 books.
 */
public final class HtmlNavDocument extends NavDocument
{
        String bookTitle = "";
        String creator = "";
        String publisher = "";
        /**
         * The set gives the duplicate check and the list keeps first-seen order.
         */
        private HashSet linkSet = new HashSet();
        private List links = new ArrayList();

        /**
         * Constructs a NavDocument object
         *
         * @param title the id of the NavDocument
         * @param baseDirectory where it can be found
         * @param path it's filename
         */
        public HtmlNavDocument( String title, String baseDirectory, String path )
        {
                super( title, baseDirectory, path );
        }

        final void addUniqueLink( final String link )
        {
                // A repeated link keeps only its first position. For example, a, b, a gives [a,
                // b].
                if( !linkSet.contains( link ) ) {
                   linkSet.add( link );
                        links.add( link );
                }
        }

        final List getLinks()
        {
                return links;
        }

        @Override
        public final NcxHandler newHandler()
        {
                return new XhtmlHandler( baseDir, this );
        }
}
