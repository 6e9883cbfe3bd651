/*
 * Turns the h1–h6 headings of an html navigation document into a NavNode tree. It also fills the
 * HtmlNavDocument with its title, creator, publisher and the distinct file paths of its links. A
 * heading opens a node; an anchor with a fragment supplies its link and the anchor's text its
 * label. At the heading's end tag the node is placed by level on headingStack, whose root becomes
 * the document's root node, and headings without such a link are dropped.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.navigation.NavNode;
import com.draletro.mobile.daisy.navigation.TextLabel;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler that builds the navigation tree from the headings of an XHTML navigation document.
 * The NCX element handling of the superclass is bypassed.
 */
public final class XhtmlHandler extends NcxHandler
{
        // Keeps track of current heading level
        private int headingLevel = -1;

        // Keeps track of current link
        private IdRef currentLink = null;

        // Keeps track of last found heading
        private NavNode currentHeading = null;

        // Play order given to the next heading
        int headingCount = 1;

        /**
         * The superclass's own stack is private, so headings need this separate one.
         */
        private NavPointStack headingStack = new NavPointStack( this );

        // Level of each heading in the tree, so going up stops under a higher heading
        private final HashMap<NavNode, Integer> headingLevels = new HashMap<NavNode, Integer>();

        @Override
        protected final NavDocument getNavDocument()
        {
                // The loader must be an HtmlNavDocument, as the casts below assume.
                return (HtmlNavDocument)loader;
        }

        public XhtmlHandler( String baseDirectory, NavDocument loader )
        {
                super( baseDirectory, loader );
                // Runs after NcxHandler's constructor set its own root, so this root replaces it.
                loader.setRootNode( headingStack.root );
        }

        @Override
        public final void startElement( final String namespaceURI, String localName, String qName, final Attributes attributes )
    throws SAXException {
                // Under this name NcxHandler's state stays INIT and none of its element branches
                // run.
                super.startElement( namespaceURI, "nevergonnamatch!", "nevergonnamatch!", attributes );

                if( localName.length() == 0 ) localName = qName;

                if( localName.equalsIgnoreCase( "h1" )
                    || localName.equalsIgnoreCase( "h2" )
                    || localName.equalsIgnoreCase( "h3" )
                    || localName.equalsIgnoreCase( "h4" )
                    || localName.equalsIgnoreCase( "h5" )
                    || localName.equalsIgnoreCase( "h6" ) )
                {
                   // A missing id becomes "" and a missing css falls back to the id; the result is
                   // used as the node's id.
                   String id = (attributes.getIndex( "id" ) != -1)? (attributes.getValue( "id" )) : "";
                   String css = (attributes.getIndex( "css" ) != -1)? (attributes.getValue( "css" )) : id;
                   // The play order counts every heading seen from 1, even one later dropped, so
                   // after a dropped first heading the next gets "2".
                   currentHeading = new NavNode( css, String.valueOf( headingCount ), "" );

                   currentHeading.setLabel( new TextLabel( "", "" ) );

                   headingCount++;
                }

                if( localName.equalsIgnoreCase( "a" ) ) {
                   int hrefIndex = attributes.getIndex( "href" );
                   if ( hrefIndex != -1 )
                   {
                          // Each fragment link's file path goes once into the document's links,
                          // the spine fallback when master.smil is absent.
                          currentLink = IdRef.parse( attributes.getValue( hrefIndex ) );
                          // A link without a fragment is discarded, so its heading will not be
                          // placed.
                          if( ( currentLink == null )
                          || ( currentLink.getFragment().equals( "" ) == true ) )
                          {
                             currentLink = null;
                          } else
                          {
                      ((HtmlNavDocument)loader).addUniqueLink( currentLink.getPath() );
                   }
                 }
                }

                if( localName.equalsIgnoreCase( "meta" ) ) {

                   String name = "";
                   if( attributes.getIndex( "name" ) != -1 )
                      name = attributes.getValue( "name" );

                   // The title element's end tag overwrites bookTitle unconditionally. A dc:title is
                   // only taken while bookTitle is still empty.
                   if( name.equalsIgnoreCase( "dc:title" ) )
                   {
                      // Only the first dc:title is kept
                      if( ((HtmlNavDocument)loader).bookTitle.equals( "" ) )
                      {
                         ((HtmlNavDocument)loader).bookTitle = attributes.getValue( "content" );
                      }
                   }

                   else if( name.equalsIgnoreCase( "dc:creator" ) )
                      ((HtmlNavDocument)loader).creator = attributes.getValue( "content" );
                   else if( name.equalsIgnoreCase( "dc:publisher" ) )
                      ((HtmlNavDocument)loader).publisher = attributes.getValue( "content" );
                   // Silently ignore the others
            }
        }

        @Override
        public final void endElement( final String namespaceURI,
                                        String localName,
                                      final String qName )
        {
                super.endElement( namespaceURI, "nevergonnamatch!", "nevergonnamatch!" );

                if( localName.length() == 0 ) localName = qName;

                // The anchor's trimmed text labels the open heading; an anchor outside any heading
                // labels nothing.
                if( localName.equalsIgnoreCase( "a" ) ) {
                   if( currentHeading != null )
                      currentHeading.getLabel().setText( text.toString().trim() );
            }

                else if( localName.equalsIgnoreCase( "title" ) )
                {
                   ((HtmlNavDocument)loader).bookTitle = text.toString().trim();
            }

                else if( localName.equalsIgnoreCase( "h1" )
                    || localName.equalsIgnoreCase( "h2" )
                    || localName.equalsIgnoreCase( "h3" )
                    || localName.equalsIgnoreCase( "h4" )
                    || localName.equalsIgnoreCase( "h5" )
                    || localName.equalsIgnoreCase( "h6" ) )
                {
                   // Only a heading that got a fragment link is placed, with the link's string
                   // form as its title.
                   if( ( currentLink != null )
                          && ( currentHeading != null ) )
                   {
                      currentHeading.setTitle( currentLink.toString() );

                          // Only h1–h6 reach here, so the second character is the level, e.g. "h3"
                          // gives 3.
                          int level = Integer.parseInt( localName.substring( 1, 2 ) );
                          headingLevels.put( currentHeading, level );

                          // headingLevel starts at -1, so the first placed heading always takes
                          // the push branch under the root.
                          if( level == headingLevel )
                          {
                             // The previous sibling is popped so the new heading joins the same
                             // parent.
                             headingStack.pop();
                             headingStack.push( currentHeading );
                      }
                          else if( level > headingLevel )
                          {
                             // A deeper level nests directly under the current heading with no
                             // filler nodes, e.g. h1 then h3 puts the h3 under the h1.
                             headingStack.push( currentHeading );
                      }
                          else // level < headingLevel
                          {
                             // Going up pops every open heading of the same or a deeper level,
                             // never past the root. For example, after h1, h2, h3 or after h1, h3,
                             // an h2 lands under the h1.
                             while( headingStack.current != headingStack.root && headingLevels.get( headingStack.current ) >= level )
                                headingStack.pop();
                             headingStack.push( currentHeading );
                      }

                          headingLevel = level;
                   }

                   // Cleared whether or not the heading was placed, so nothing carries into the
                   // next heading.
                   currentLink = null;
                   currentHeading = null;
            }
        }
}
