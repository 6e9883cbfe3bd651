/*
 * SAX handler that turns each DTBook element into a TextFragment carrying a running tag number,
 * its id, a rebuilt opening tag, any image alt text and any smilref, and writes these in batches
 * to the task's SmilDatabase. A fragment is pushed when its element opens and popped when it
 * closes, so the stack gives it its parent's tag number, and the buffer receives children before
 * their parents. The buffer is written every 3000 fragments and once more at document end. A
 * failed write marks the parse as failed, and endDocument then throws.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.c.a.database.TextFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class DtbookParser extends XmlContentHandler {
	private List buffer = new ArrayList(3000);
	private Stack openElements = new Stack();
	private DtbookStage stage = DtbookStage.INIT;
	/**
	 * Numbering starts at the database's current tag count, so tags from this file continue after
	 * tags already stored.
	 */
	private long nextId;

	public DtbookParser(String baseName, DtbookContentTask task) {
		super(baseName, task);
		nextId = task.getTags().countTags();
		// Character data is not gathered, because fragments keep only tag names and attributes.
		collecting = false;
	}

	@Override
	public final void startElement(String uri, String local, String raw,
			Attributes attributes) throws SAXException {
		super.startElement(uri, local, raw, attributes);
		// Uses the local name, or the raw qualified name when the reader supplies no local name.
		String tagname = local.length() == 0 ? raw : local;

		if (tagname.equalsIgnoreCase("frontmatter")) {
			stage = DtbookStage.FRONTMATTER;
		}

		if (tagname.equalsIgnoreCase("bodymatter")) {
			stage = DtbookStage.BODYMATTER;
		}

		if (tagname.equalsIgnoreCase("rearmatter")) {
			stage = DtbookStage.REARMATTER;
		}

		// The number is taken before the increment, so the first element of this file gets exactly
		// countTags().
		TextFragment tf = new TextFragment(nextId, tagname, attributes
				.getValue("id"), DtbookParser.buildOpenTag(tagname, attributes));
		nextId++;

		if (tagname.equalsIgnoreCase("img")) {
			if (attributes.getValue("alt") != null)
				tf.setAltText(attributes.getValue("alt"));
		}

		if (attributes.getValue("smilref") != null)
			tf.setSmilRef(attributes.getValue("smilref"));

		openElements.push(tf);
	}

	@Override
	public final void endElement(String uri, String local, String raw) {
		super.endElement(uri, local, raw);
		String tagname = local.length() == 0 ? raw : local;

		// Pops the fragment pushed by the matching startElement; SAX delivers well-formed nesting,
		// so stack order matches element order.
		TextFragment current_tf = (TextFragment) openElements.pop();

		// Copies the tag number of the parent that is still open. The outermost element gets
		// -1.
		if (openElements.size() == 0)
			current_tf.setParentTag(-1L);
		else
			current_tf
					.setParentTag(((TextFragment) openElements.peek()).tagNumber);

		buffer.add(current_tf);
		// Flushing at 3000 bounds memory for large books; the rest is written in endDocument.
		if (buffer.size() >= 3000) {
			flushBuffer();
		}

		// Closing bodymatter moves the stage to REARMATTER; the stage is only recorded and does
		// not change what is stored.
		switch (this.stage) {
		case BODYMATTER:
			if (tagname.equalsIgnoreCase("bodymatter")) {
				stage = DtbookStage.REARMATTER;
			}

			break;
		default:
			break;
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
		flushBuffer();
		if (hasFailed) {
			throw new SAXException("Error writing tags to DB");
		}
	}

	private void flushBuffer() {
		// Gets the offset and the database through the task that created this handler.
		DtbookContentTask task = (DtbookContentTask) loader;
		long offset = task.getOffset();
		boolean result = task.getTags().insertTags(offset, buffer);

		// A failed insert marks the parse as failed, and endDocument then ends it with an error.
		if (!result) {
			System.out.println("Error writing tags to DB");
			hasFailed = true;
		}

		// A new list is created rather than clearing the old one, so the list already passed to
		// insertTags is never changed afterwards.
		buffer = new ArrayList(3000);
	}

	/**
	 * Rebuilds the opening tag from the parsed attributes, e.g. img with src a.png and alt x
	 * becomes <img src="a.png" alt="x">. Double quotes inside a value become single quotes so the
	 * value stays delimited. The capacity is only a size estimate.
	 */
	private static String buildOpenTag(String tagName, Attributes attrs) {
		StringBuilder buf = new StringBuilder(tagName.length() * 2
				+ attrs.getLength() * 50);

		buf.append("<");
		buf.append(tagName);
		for (int i = 0; i < attrs.getLength(); i++) {
			buf.append(" ");
			buf.append(attrs.getLocalName(i));
			buf.append("=\"");
			buf.append(attrs.getValue(i).replace("\"", "'"));
			buf.append("\"");
		}
		buf.append(">");
		return buf.toString();
	}
}
