/*
 * Checks that when the update check cannot reach its server, starting the library activity shows
 * no dialog, leaves the activity unfinished, and still lists exactly one entry.
 */
package com.jallalin.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The build points the update server setting at a closed port.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUnreachableTest {

	@Test
	public void unreachableServerLeavesTheStartAlone() throws Exception {
		ListActivity library = (ListActivity) UpdateOfferTest.startLauncher();
		UpdateOfferTest.awaitCheck();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(library.isFinishing());
		assertEquals(1, library.getListView().getAdapter().getCount());
	}
}
