/*
 * SMIL navigator whose parser decrypts the file with the given Decryptor while reading; navigation
 * itself is inherited unchanged from NavigatorBase.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.security.encryption.Decryptor;

public final class ExternalSmilNavigator extends NavigatorBase {
	private Decryptor decryptor;
	
    public ExternalSmilNavigator(String title, String baseDir, String fileName, Decryptor decryptor) {
        super(title, baseDir, fileName);
        this.decryptor = decryptor;        
    }

    @Override
    public final SmilParser createParser() {
        // Each call builds a new parser, which also installs a fresh empty tree in this navigator.
        return new StreamSmilParser(baseDir, this, decryptor);
    }
}
