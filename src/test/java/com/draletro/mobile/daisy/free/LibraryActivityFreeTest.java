package com.draletro.mobile.daisy.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.c.a.database.BookDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityFreeTest {

	@Test
	public void launcherShowsTheLibraryAndRecordsTheTrial() {
		LibraryActivityFree activity = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		ListView list = activity.getListView();
		assertEquals(1, list.getAdapter().getCount());
		TextView footer = (TextView) ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals("Get more books from the book sources", footer.getText().toString());

		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		assertTrue(db.hasPurchase("initial_registration"));
		db.close();
	}
}
