/*
 * Wraps an XML stream and re-emits it as UTF-8 bytes, with each EncryptedData element replaced by
 * the decrypted text of its CipherValue and every other tag and text rewritten with escaped
 * values. Output waits in a character buffer that fillBuffer refills from a pull parser whenever
 * it holds under 1024 characters. Passing that mark raises BufferOverflowException, which ends the
 * pass so a later read resumes at the next event. The read, skip and available methods work only
 * on that buffer.
 */
package com.draletro.mobile.daisy.security.encryption;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Rebuilds the XML as UTF-8, replacing each EncryptedData element with the decrypted content of its
 * CipherValue. It parses only about 1024 bytes ahead per call.
 */
public final class EncryptedXmlInputStream extends FilterInputStream {
	/**
	 * Pending output; each char holds one UTF-8 byte (0 to 255), so its length counts bytes.
	 */
	private StringBuilder buffer;
	private Decryptor decryptor;
	private XmlPullParser parser;
	/**
	 * Set only when the parser reaches END_DOCUMENT without an overflow; from then on fillBuffer
	 * does nothing.
	 */
	private boolean finished = false;

	public EncryptedXmlInputStream(final InputStream stream,
			Decryptor decryptor) throws IOException {
		super(stream);
		this.decryptor = decryptor;
		this.buffer = new StringBuilder(1536);
		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			f.setNamespaceAware(true);
			parser = f.newPullParser();
			// The parser reads the wrapped stream; a null encoding lets it detect the input
			// encoding itself.
			parser.setInput(in, null);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public final int read() throws IOException {
		this.fillBuffer();

		if (this.buffer.length() == 0) {
			return -1;
		} else {
			// Each buffered character holds one byte of the UTF-8 text, from 0 to 255.
			int c = this.buffer.charAt(0);
			this.buffer.delete(0, 1);
			return c;
		}
	}

	@Override
	public final int read(byte[] buffer) throws IOException {
		return this.read(buffer, 0, buffer.length);
	}

	@Override
	public final int read(byte[] buffer, int offset, int byteCount)
			throws IOException {
		this.fillBuffer();

		if (this.buffer.length() == 0) {
			return -1;
		} else {
			// A short buffer gives a short read: with 300 characters buffered and 1024 asked, 300
			// is returned.
			if (this.buffer.length() < byteCount) {
				byteCount = this.buffer.length();
			}
			for (int i = 0; i < byteCount; i++) {
				// Each read() call may refill the buffer, but byteCount was capped beforehand, so
				// the copy never asks for more than was buffered.
				buffer[i + offset] = (byte) this.read();
			}
			return byteCount;
		}
	}

	@Override
	public final int available() {
		return buffer.length();
	}

	@Override
	public final void close() throws IOException {
		super.close();
		buffer = null;
	}

	@Override
	public final boolean markSupported() {
		return false;
	}

	@Override
	public final long skip(long count) {
		// Only already buffered characters are skipped and nothing is parsed, so the result can be
		// less than count, even zero.
		int blen = this.buffer.length();
		if (blen < count) {
			this.buffer.delete(0, blen);
			count = blen;
		} else
			this.buffer.delete(0, (int) count);
		return count;
	}

	/**
	 * Fills the buffer if neccessary. Reads through the XML structure until the
	 * buffer contains more than 1024 characters.
	 */
	private void fillBuffer() throws IOException {

		if (!finished) {
			try {

				// Starting the loop from getEventType() rather than next() resumes at the event
				// where the last overflow left the parser.
				if (this.buffer.length() < 1024) {
					try {
						for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
								.next()) {
							if (event == XmlPullParser.START_TAG) {
								if (parser.getName().equalsIgnoreCase(
										"EncryptedData")) {
									// decryptNode consumes events up to the EncryptedData end tag;
									// since event still holds START_TAG, that end tag is not
									// echoed.
									parser = decryptNode(parser);
									if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
										break;
								} else {
									StringBuilder startTagBuffer = new StringBuilder();
									startTagBuffer.append("<");
									startTagBuffer.append(parser.getName());
									for (int i = 0; i < parser
											.getAttributeCount(); i++) {
										startTagBuffer.append(" ");
										startTagBuffer.append(parser
												.getAttributeName(i));
										startTagBuffer.append("=\"");
										startTagBuffer.append(TextUtils.htmlEncode(parser
												.getAttributeValue(i)));
										startTagBuffer.append("\"");
									}
									startTagBuffer.append(">");
									this.appendToBuffer(startTagBuffer
											.toString());
								}

							}
							if (event == XmlPullParser.END_TAG) {
								StringBuilder endTagBuffer = new StringBuilder();
								endTagBuffer.append("</");
								endTagBuffer.append(parser.getName());
								endTagBuffer.append(">");
								this.appendToBuffer(endTagBuffer.toString());
							}
							if (event == XmlPullParser.TEXT) {
								this.appendToBuffer(TextUtils.htmlEncode(parser.getText()));
							}
						}

					} catch (XmlPullParserException e) {
						throw new IOException(e.getMessage());
					} catch (BufferOverflowException e) {
						try {
							// The overflowing event's text is already buffered, so the parser
							// steps past it first; the outer catch then swallows the exception and
							// finished stays false.
							parser.next();
						} catch (XmlPullParserException e1) {
							throw new IOException(e1.getMessage());
						}
						throw e;
					}
					finished = true;
				}
			} catch (BufferOverflowException e) {
			}
		}
	}

	private XmlPullParser decryptNode(XmlPullParser xpp) throws IOException {
		try {
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("CipherValue")) {
						byte[] decoded = null;
						try {
							// Only a text event right after the CipherValue start tag is
							// decrypted; any decryptor failure becomes an IOException.
							if (xpp.next() == XmlPullParser.TEXT) {
								decoded = decryptor.decrypt(xpp.getText());
							}
						} catch (Exception e) {
							throw new IOException(e.getMessage());
						}
						if (decoded != null) {
							try {
								this.appendToBuffer(new String(decoded));
							} catch (BufferOverflowException e) {

								// The decrypted text is already buffered; on overflow the rest of
								// this EncryptedData is skipped to its end tag so the caller
								// continues after it.
								while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp
										.getName().equalsIgnoreCase(
												"EncryptedData"))
										&& xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
									xpp.next();
								}
								break;
							}

						}

					}
				}
				if (event == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("EncryptedData")) {
						break;
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
		return xpp;
	}

	

	private void appendToBuffer(String text) throws BufferOverflowException {
		if (text != null) {
			// Encoding as UTF-8 and decoding as ISO-8859-1 maps each UTF-8 byte to one char, e.g.
			// "é" becomes the two chars 0xC3 and 0xA9.
			this.buffer.append(new String(text.getBytes(Charset.forName("UTF-8")), Charset.forName("ISO-8859-1")));
			// The check runs after appending, so the buffer can exceed 1024 by a whole append,
			// such as a large decrypted block.
			if (this.buffer.length() > 1024) {
				throw new BufferOverflowException();
			}
		}
	}

}
