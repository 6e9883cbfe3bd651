/*
 * Checks that starting the library activity shows no dialog when the served update data offers
 * version code 1. The class setup writes an app folder holding a 3-byte package and its
 * properties. Before any test runs, it sets UpdateServer.PROPERTY to what UpdateServer.serve
 * returns for the folder above it, and the teardown puts back the earlier value.
 */
package com.jallalin.upgrade;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.UpdateServer;

/**
 * The server's newest version is the installed one (version code 1).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotNewerTest {

	private static String setting;

	@BeforeClass
	public static void standIn() throws Exception {
		File app = Files.createTempDirectory("update").resolve("YOUR_APP_ID").toFile();
		app.mkdir();
		Files.write(new File(app, "package.apk").toPath(), new byte[] { 1, 2, 3 });
		// size=3 matches the three bytes written into package.apk above.
		Files.write(new File(app, "app.properties").toPath(),
				"id=YOUR_APP_ID\nversion_code=1\nversion_name=1.0\nsize=3\n".getBytes("UTF-8"));
		setting = System.getProperty(UpdateServer.PROPERTY);
		System.setProperty(UpdateServer.PROPERTY, UpdateServer.serve(app.getParentFile(), 0));
	}

	@AfterClass
	public static void restore() {
		System.setProperty(UpdateServer.PROPERTY, setting);
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		UpdateOfferTest.startLauncher();
		UpdateOfferTest.awaitCheck();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
