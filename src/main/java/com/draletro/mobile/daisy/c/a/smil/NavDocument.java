/*
 * Holds what NcxHandler reads from an NCX file: head metadata, title and author labels, the
 * navigation tree root and the page and nav target lists. createHandler always delegates to
 * newHandler, so subclasses swap the parser by overriding newHandler. The handler built there sets
 * rootNode in its constructor and fills the rest through the package-private setters while
 * parsing.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.reader.types.FileKind;
import com.draletro.mobile.daisy.navigation.ClipPoint;
import com.draletro.mobile.daisy.navigation.NavItem;
import com.draletro.mobile.daisy.navigation.NavNode;
import com.draletro.mobile.daisy.navigation.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Represents an NCX navigation control file.
 */
public class NavDocument extends XmlDocumentTask
{
        // META data
        private String uid;
        /**
         * Stays 0 when the dtb:depth meta is absent or not an integer, because the handler ignores
         * that parse error; the same holds for the two page counts below.
         */
        private int depth;
        private int totalPageCount;
        private int maxPageNumber;
        private String generator;

        // Document metadata
        private TextLabel docTitle;
        private TextLabel docAuthor;

        /**
         * Set before parsing by the handler's constructor to the root of its NavPointStack;
         * XhtmlHandler then replaces it with its own heading root.
         */
        protected NavNode rootNode;
        protected List pageTargets = new ArrayList();
        protected List navTargets = new ArrayList();

        /**
         * Template method to inject a different NavDocument parser
         *
         * @return a fully constructed concrete parser object.
         */
        public NcxHandler newHandler()
        {
                // HtmlNavDocument overrides this to return XhtmlHandler, and SourcedNavDocument
                // overrides it to return NcxStreamHandler.
                return new NcxHandler( baseDir, this );
        }

        @Override
        public final XmlContentHandler createHandler()
        {
                return newHandler();
        }

        /**
         * Constructs a NavDocument object
         *
         * @param title the id of the NavDocument
         * @param baseDirectory where it can be found
         * @param path it's filename
         */
        public NavDocument( final String title, final String baseDirectory, final String path )
        {
                // Every subclass gets the NCX file kind, including the html navigation document.
                super( title, baseDirectory, path, FileKind.Navigation_Control_File_NCX );
        }

        /**
         * Cancels the parsing.
         */
        @Override
        public final void cancel()
        {
                super.cancel();
                // After cancel these lists are null, so getPageTargets returns null and the add
                // methods must not be called.
                rootNode = null;
                pageTargets = null;
                navTargets = null;
        }

        final void addPageTarget( final ClipPoint page )
        {
                pageTargets.add( page );
        }

        public final void addNavTarget( final NavItem target )
        {
                navTargets.add( target );
        }

        final void setUid( final String uid )
        {
                this.uid = uid;
        }

        final void setDepth( final int depth )
        {
                this.depth = depth;
        }

        final void setTotalPageCount( final int totalPageCount )
        {
                this.totalPageCount = totalPageCount;
        }

        final void setMaxPageNumber( final int maxPageNumber )
        {
                this.maxPageNumber = maxPageNumber;
        }

        final void setGenerator( final String generator )
        {
                this.generator = generator;
        }

        final void setDocTitle( final TextLabel docTitle )
        {
                this.docTitle = docTitle;
        }

        final void setDocAuthor( final TextLabel docAuthor )
        {
                this.docAuthor = docAuthor;
        }

        public final NavNode getRootNode()
        {
                return rootNode;
        }

        final void setRootNode( final NavNode rootNode )
        {
                this.rootNode = rootNode;
        }

        public final List getPageTargets()
        {
                return pageTargets;
        }
}
