package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.security.encryption.Decryptor;

/**
 * Represents an NCX navigation control file that is read through a Decryptor.
 */
public final class SourcedNavDocument extends NavDocument {
    private Decryptor source;

    /**
     * Constructs a NavDocument object
     *
     * @param title the id of the NavDocument
     * @param baseDirectory where it can be found
     * @param path it's filename
     */
    public SourcedNavDocument( final String title, final String baseDirectory, final String path, Decryptor source )
    {
        super( title, baseDirectory, path );
        // Held only so newHandler can hand it to each NcxStreamHandler, which reads the file
        // through it.
        this.source = source;
    }

    /**
     * Template method to inject a different NavDocument parser
     *
     * @return a fully constructed concrete parser object.
     */
    @Override
    public final NcxHandler newHandler()
    {
        return new NcxStreamHandler( baseDir, this, source );
    }
}
