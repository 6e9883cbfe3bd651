package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.reader.types.SmilElement;
import com.draletro.mobile.daisy.navigation.ClipPoint;
import com.draletro.mobile.daisy.navigation.NavItem;
import com.draletro.mobile.daisy.navigation.NavNode;
import com.draletro.mobile.daisy.navigation.TextLabel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class exposes a SAX 2.0 ContentHandler interface so it can be used with a
 * SAX2 XMLReader to parse NCX navigation control files.
 */
class NcxHandler extends XmlContentHandler {
    private NavItem currentTarget;
    private TextLabel currentLabel;
    private NavPointStack navPointStack = new NavPointStack( this );
    private NcxState state;

    /**
     * Creates a ContentHandler that parses NCX files
     */
    public NcxHandler( String baseDirectory, NavDocument loader )
    {
        super( baseDirectory, loader );
        // The stack's root is handed to the document at once, so the tree fills in place during
        // parsing. XhtmlHandler later swaps in its own root.
        loader.setRootNode( navPointStack.root );
        state = NcxState.INIT;
    }

    protected NavDocument getNavDocument()
    {
        return (NavDocument)loader;
    }

    /**
     * Receive notification of the start of an XML element.
     *
     * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace
     *		URI or if Namespace processing is not being performed.
     * @param local The local name (without prefix), or the empty string if Namespace processing
     *		is not being performed.
     * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
     * @param attributes The attributes attached to the element.  If there are no attributes, it
     *		shall be an empty Attributes object.
     * @see org.xml.sax.Attributes
     */
    @Override
    public void startElement( final String namespaceURI, final String local, final String qName, final Attributes attributes )
    throws SAXException
    {
        super.startElement( namespaceURI, local, qName, attributes );
        String localName = local;
        if( localName.length() == 0 ) {
            localName = qName;
        }
        // Section tags are checked one by one and only set state. Nothing resets state on an end
        // tag, so it stays until the next section element starts.
        if( localName.equalsIgnoreCase( "head" ) ) {
            state = NcxState.HEAD;
        }
        if( localName.equalsIgnoreCase( "docTitle" ) ) {
            state = NcxState.DOC_TITLE;
        }
        if( localName.equalsIgnoreCase( "docAuthor" ) ) {
            state = NcxState.DOC_AUTHOR;
        }
        if( localName.equalsIgnoreCase( "navMap" ) ) {
            state = NcxState.NAVMAP;
        }
        if( localName.equalsIgnoreCase( "pageList" ) ) {
            state = NcxState.PAGELIST;
        }
        if( localName.equalsIgnoreCase( "navList" ) ) {
            state = NcxState.NAVLIST;
        }

        // Label and content elements are handled in every state, before the section switch runs.
        if( localName.equalsIgnoreCase( "navLabel" ) ) {
            currentLabel = new TextLabel( "", "" );
        }
        else if( localName.equalsIgnoreCase( "content" ) ) {
            // Precondition: a navPoint, pageTarget or navTarget is open, because currentTarget is
            // not null-checked here.
            currentTarget.setTitle( attributes.getValue( "src" ) );
        }
        else if( localName.equalsIgnoreCase( "img" ) ) {
            // img and audio outside a navLabel, docTitle or docAuthor are ignored.
            if( currentLabel != null ) {
                currentLabel.setAudioRefs( attributes.getValue( "src" ), attributes.getValue( "class" ) );
            }
        }
        else if( localName.equalsIgnoreCase( "audio" ) ) {
            if( currentLabel != null ) {
                currentLabel.setClipRange( attributes.getValue( "src" ), attributes.getValue( "clipBegin" ),
                                           attributes.getValue( "clipEnd" ), attributes.getValue( "class" ) );
            }
        }

        // In DOC_TITLE and DOC_AUTHOR, the section tag itself starts a fresh label, which its
        // text and audio children then fill.
        switch( state ) {
        case HEAD:
            if( !localName.equalsIgnoreCase( "smilCustomTest" ) ) {
                if( localName.equalsIgnoreCase( "meta" ) ) {
                    String name = attributes.getValue( "name" );
                    String content = attributes.getValue( "content" );
                    // The "dtb:" prefix is stripped, so "dtb:uid" and "uid" both match.
                    if( name.startsWith( "dtb:" ) ) name = name.substring( 4 );
                    if( name.equalsIgnoreCase( "uid" ) ) {
                        getNavDocument().setUid( content );
                    }
                    else if( name.equalsIgnoreCase( "depth" ) ) {
                        // Non-numeric content is ignored, leaving the previous value (0 if never
                        // set).
                        try { getNavDocument().setDepth( Integer.parseInt( content ) ); }
                        catch( NumberFormatException nfe ) {}
                    }
                    else if( name.equalsIgnoreCase( "generator" ) ) {
                        getNavDocument().setGenerator( content );
                    }
                    else if( name.equalsIgnoreCase( "totalPageCount" ) ) {
                        try { getNavDocument().setTotalPageCount( Integer.parseInt( content ) ); }
                        catch( NumberFormatException nfe ) {}
                    }
                    else if( name.equalsIgnoreCase( "maxPageNumber" ) ) {
                        try { getNavDocument().setMaxPageNumber( Integer.parseInt( content ) ); }
                        catch( NumberFormatException nfe ) {}
                    }
                }
            }
            break;
        case DOC_TITLE:
            if( localName.equalsIgnoreCase( "docTitle" ) ) currentLabel = new TextLabel( "", "" );
            break;
        case DOC_AUTHOR:
            if( localName.equalsIgnoreCase( "docAuthor" ) ) currentLabel = new TextLabel( "", "" );
            break;
        case NAVMAP:
            if( localName.equalsIgnoreCase( "navPoint" ) ) {
                // The new navPoint becomes current, so navPoints nested inside it become its
                // children.
                currentTarget = new NavNode( attributes.getValue( "id" ), attributes.getValue( "playOrder" ), attributes.getValue( "class" ) );
                navPointStack.push( (NavNode)currentTarget );
            }
            break;
        case PAGELIST:
            if( localName.equalsIgnoreCase( "pageTarget" ) ) {
                // The page target is built here but only stored at its end tag.
                currentTarget = new ClipPoint(SmilElement.fromType(attributes.getValue( "type" )),
                        attributes.getValue( "id" ), attributes.getValue( "value" ),
                                              attributes.getValue( "playOrder" ), attributes.getValue( "class" ) );
            }
            break;
        case NAVLIST:
            if( localName.equalsIgnoreCase( "navTarget" ) ) {
                currentTarget = new NavItem( attributes.getValue( "id" ), attributes.getValue( "playOrder" ), attributes.getValue( "class" ) );
            }
            break;
        default:
            break;
        }
    }

    /**
     * Receive notification of the end of an XML element.
     *
     * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace
     *		URI or if Namespace processing is not being performed.
     * @param local The local name (without prefix), or the empty string if Namespace processing
     *		is not being performed.
     * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
     */
    @Override
    public void endElement( final String namespaceURI, final String local, final String qName )
    {
        super.endElement( namespaceURI, local, qName );
        String localName = local;
        if( localName.length() == 0 ) {
            localName = qName;
        }
        if( localName.equalsIgnoreCase( "text" ) ) {
            if( currentLabel != null ) {
                // The collected character text goes into whichever label is open at that moment.
                currentLabel.setText( text.toString() );
            }
        }
        else if( localName.equalsIgnoreCase( "navLabel" ) ) {
            if( currentTarget != null ) {
                // A navLabel outside any target is dropped when the label is cleared.
                currentTarget.setLabel( currentLabel );
            }
            currentLabel = null;
        }
        else if( localName.equalsIgnoreCase( "docTitle" ) ) {
            getNavDocument().setDocTitle( currentLabel );
            currentLabel = null;
        }
        else if( localName.equalsIgnoreCase( "docAuthor" ) ) {
            getNavDocument().setDocAuthor( currentLabel );
            currentLabel = null;
        }

        switch( state ) {
        case NAVMAP:
            if( localName.equalsIgnoreCase( "navPoint" ) ) {
                // Each navPoint end pops once, matching the push at its start, so stack depth
                // follows element nesting.
                navPointStack.pop();
                currentTarget = null;
            }
            break;
        case PAGELIST:
            if( localName.equalsIgnoreCase( "pageTarget" ) ) {
                // The cast holds because in PAGELIST, currentTarget is only ever set to a
                // ClipPoint.
                getNavDocument().addPageTarget( (ClipPoint)currentTarget );
                currentTarget = null;
            }
            break;
        case NAVLIST:
            if( localName.equalsIgnoreCase( "navTarget" ) ) {
                getNavDocument().addNavTarget( currentTarget );
                currentTarget = null;
            }
            break;
        default:
            break;
        }
    }
}
