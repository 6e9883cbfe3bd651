/*
 * Checks that XML read through EncryptedXmlInputStream, built here with a null second argument,
 * still parses to the same text and attribute values: escaped markup stays escaped, and the
 * accented character survives the UTF-8 round trip.
 */
package com.draletro.mobile.daisy.security.encryption;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptedXmlInputStreamTest {

	@Test
	public void rebuiltXmlKeepsEscapedMarkupAndAccentedText() throws Exception {
		String xml = "<ncx><text title=\"a &quot;b&quot; &amp; c\">caf\u00e9 &lt;b&gt; &amp; co</text></ncx>";
		InputStream in = new EncryptedXmlInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		// The input is longer than the 64-byte buffer, so the stream must deliver it over more
		// than one read call.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}

		Element text = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray())).getElementsByTagName("text").item(0);
		// If the escaping were lost, <b> would parse as an element and the bare & would be a parse
		// error.
		assertEquals("caf\u00e9 <b> & co", text.getTextContent());
		assertEquals("a \"b\" & c", text.getAttribute("title"));
	}
}
