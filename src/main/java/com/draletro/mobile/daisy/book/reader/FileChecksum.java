package com.draletro.mobile.daisy.book.reader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class FileChecksum {
	/**
	 * Streams the whole file through CRC32 in 128-byte reads and returns the checksum value. A
	 * missing or unreadable file throws, for the caller to report.
	 */
	public static long computeCrc32(String filename) throws IOException {
		long crc32 = -1;
		
		try {
			CheckedInputStream cis = null;
			try {
				cis = new CheckedInputStream(new FileInputStream(filename), new CRC32());
			} catch (FileNotFoundException e) {
				System.err.println("File not found.");
				throw e;
			}
			byte[] buf = new byte[128];
			// The empty body is intentional: reading alone updates the checksum until end of file.
			while(cis.read(buf) >= 0) {
			}
			crc32 = cis.getChecksum().getValue();
			cis.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return crc32;
	}
}
