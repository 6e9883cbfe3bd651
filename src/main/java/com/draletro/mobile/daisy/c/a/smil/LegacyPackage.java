package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.c.a.database.DaisyFormat;
import com.draletro.mobile.daisy.security.encryption.MediaEntries;

/**
 * Represents a DAISY 2.0.2 package that is kept in a single file.
 *
 */
public final class LegacyPackage extends OpfPackage
{
        private MediaEntries reader;

        @Override
        public final DaisyFormat getFormat() { return DaisyFormat.DAISY202; }

        /**
         * Creates the parser for this package.
         */
        @Override
        public final PackageParser newParser()
        {
                return new ProtectedPackageParser( basePath, this );
        }

        @Override
        public final boolean isSingleFile() {
                // Marks this package as held in one file, unlike OpfPackage.
                return true;
        }

        public final MediaEntries getReader()
        {
                return reader;
        }

        protected LegacyPackage()
        {
                // All constructor arguments are null, so basePath, getBookDatabase, getSmilDatabase and
                // getBookSource are null for this package.
                super( null, null, null, null, null );
        }
}
