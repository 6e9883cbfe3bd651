/*
 * Parses a manifest file with a RefHandler and keeps the strings passed to addEntry in insertion
 * order, duplicates included. getEntries returns the live list, not a copy.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.reader.types.FileKind;

import java.util.ArrayList;
import java.util.List;

public final class SmilFileListTask extends XmlDocumentTask {

    private List entries = new ArrayList();

    public SmilFileListTask(String title, String baseDir, String manifestFile) {
        super(title, baseDir, manifestFile, FileKind.SMIL_files);
    }

    @Override
    protected final XmlContentHandler createHandler() {
        return new RefHandler(baseDir, this);
    }

    final void addEntry(String entry) {
        entries.add(entry);
    }

    final List getEntries() {
        return entries;
    }
}
