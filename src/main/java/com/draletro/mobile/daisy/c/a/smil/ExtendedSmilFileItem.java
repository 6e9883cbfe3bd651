/*
 * A SmilFileItem that parses with AudioSmilParser instead of SmilDocumentParser; cursor and
 * database behavior are inherited unchanged.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.c.a.database.SmilDatabase;

public final class ExtendedSmilFileItem extends SmilFileItem {
	public ExtendedSmilFileItem(String id, String label, String baseDir,
			SmilDatabase dataSource) {
		super(id, label, baseDir, dataSource);
	}

	@Override
	public final SmilDocumentParser createSmilParser() {
		return new AudioSmilParser(baseDir, this);
	}
}
