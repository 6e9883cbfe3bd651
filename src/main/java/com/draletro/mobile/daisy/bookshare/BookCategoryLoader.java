/*
 * Runs the category load off the UI thread and reports the outcome to the handler as an integer
 * status_code: 0 when categories were loaded, 3 when the load returned none, 1 for a
 * ServiceException, and 2 for a remote or XML parse failure. CategoryHandler interprets these
 * codes.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

final class BookCategoryLoader extends Thread {

	final BookCategoryActivity activity;
	Handler handler;

	BookCategoryLoader(BookCategoryActivity activity,
			Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bundle bundle = new Bundle();
		Message message = this.handler.obtainMessage();
		try {
			this.activity.loadCategories();
			if (this.activity.categories == null) {
				bundle.putInt("status_code", 3);
			} else {
				bundle.putInt("status_code", 0);
			}
		} catch (ServiceException e) {
			bundle.putInt("status_code", 1);
		} catch (RemoteException2 e) {
			bundle.putInt("status_code", 2);
		} catch (XmlParseException e) {
			bundle.putInt("status_code", 2);
		} 
			// Reached after success or after any of the three caught exceptions, so the handler
			// gets a reply in each of those cases.
			message.setData(bundle);
			this.handler.sendMessage(message);
		
	}
}
