/*
 * Loads navigation documents and checks the NavNode trees they give. One is a DAISY 3 NCX from a
 * sample book, with nested points and page targets. The others are DAISY 2.02 NCC files read
 * through HtmlNavDocument, whose headings nest by level, including a hand-written file with a
 * skipped level and an empty file. Runs as plain JUnit, with files in a TemporaryFolder.
 */
package com.draletro.mobile.daisy.c.a.smil;

import static org.junit.Assert.assertEquals;

import com.draletro.mobile.daisy.SampleBooks;
import com.draletro.mobile.daisy.navigation.ClipPoint;
import com.draletro.mobile.daisy.navigation.NavNode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NavDocumentTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Calls load before getRootNode, the order every test relies on.
	 */
	private NavNode load(NavDocument document) throws Exception {
		document.load();
		return document.getRootNode();
	}

	private static NavNode child(NavNode node, int index) {
		// getChildren is read as a raw list, hence the cast.
		return (NavNode) node.getChildren().get(index);
	}

	@Test
	public void ncxLoadsAsNestedTreeWithPageTargets() throws Exception {
		File folder = SampleBooks.copy("daisy3", temp.newFolder());
		// The folder path is passed with a trailing slash, as in every constructor call here.
		NavDocument ncx = new NavDocument("ncx", folder.getPath() + "/", "book.ncx");
		NavNode root = load(ncx);

		assertEquals(2, root.getChildren().size());
		assertEquals("Chapter One", child(root, 0).getLabel().getText());
		assertEquals("s1.smil#p1", child(root, 0).getTitle());
		assertEquals("Section 1.1", child(child(root, 0), 0).getLabel().getText());
		assertEquals("Chapter Two", child(root, 1).getLabel().getText());

		List<?> pages = ncx.getPageTargets();
		assertEquals(2, pages.size());
		// A page target's title is its SMIL file and fragment; the second page here is s2.smil#p4.
		assertEquals("s2.smil#p4", ((ClipPoint) pages.get(1)).getTitle());
	}

	@Test
	public void nccHeadingsNestAsWritten() throws Exception {
		File folder = SampleBooks.copy("daisy202", temp.newFolder());
		NavNode root = load(new HtmlNavDocument("ncx", folder.getPath() + "/", "ncc.html"));

		// h1, h2, h3, h1: the second h1 is a sibling of the first, the h3 under the h2.
		assertEquals(2, root.getChildren().size());
		NavNode partA = child(child(root, 0), 0);
		assertEquals("s1.smil#p2", partA.getTitle());
		assertEquals("s2.smil#p3", child(partA, 0).getTitle());
		assertEquals("s2.smil#p4", child(root, 1).getTitle());
	}

	@Test
	public void nccHeadingAfterASkippedLevelNestsUnderTheHigherHeading() throws Exception {
		File folder = temp.newFolder();
		// The order is h1 A, h3 B, h2 C. B nests under A despite the skipped h2, and C, being a
		// higher level than B, becomes A's second child rather than B's.
		Files.write(new File(folder, "ncc.html").toPath(), ("<html><body><h1><a href=\"s.smil#a\">A</a></h1>"
				+ "<h3><a href=\"s.smil#b\">B</a></h3><h2><a href=\"s.smil#c\">C</a></h2></body></html>").getBytes("UTF-8"));
		NavNode root = load(new HtmlNavDocument("ncx", folder.getPath() + "/", "ncc.html"));

		assertEquals(1, root.getChildren().size());
		assertEquals(2, child(root, 0).getChildren().size());
		assertEquals("s.smil#c", child(child(root, 0), 1).getTitle());
	}

	@Test
	public void anEmptyFileLoadsAsAnEmptyTree() throws Exception {
		File folder = temp.newFolder();
		new File(folder, "book.ncx").createNewFile();
		// A zero-byte file must load without error and give a root with no children.
		assertEquals(0, load(new NavDocument("ncx", folder.getPath() + "/", "book.ncx")).getChildren().size());
	}
}
