/*
 * Fetches one page of Librivox books off the main thread for BookListingActivity and reports the
 * outcome to its handler as "status_code" in the message data: 0 when books are available, 3 when
 * there are none, 1 for a ServiceException and 2 for a RemoteException2 or XmlParseException. The
 * first result becomes the activity's list; later pages are appended on the UI thread.
 */
package com.draletro.mobile.daisy.librivox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.api.archive.DaisyReader;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;
import com.draletro.mobile.daisy.bookshare.SearchType;

import java.util.List;

final class BookFetchThread extends Thread {

	Handler handler;
	final BookListingActivity activity;
	
	BookFetchThread(BookListingActivity activity, Handler h){
		super();
		
		this.activity = activity;
		this.handler = h;
	}
	
	@Override
	public final void run() {
		final Bundle bundle = new Bundle();
        final Message msg = handler.obtainMessage();
        try {
            // Stays null for any search type other than Latest, Search_TitleAuthor and
            // Search_TitleAuthor_Voice, which ends in status 3 on a first load.
            List books = null;
            final DaisyReader br = new DaisyReader();
           
            // get the latest books or the search results
            if (activity.searchType == SearchType.Latest) {
                books = br.getLatestBooks(activity.page);
            } else if (activity.searchType == SearchType.Search_TitleAuthor || 
            		activity.searchType == SearchType.Search_TitleAuthor_Voice) {
           		books = br.searchBooks(activity.query);
            }
            
            if(activity.books == null){
            	// The first page is assigned from this thread; ListingResultHandler reads it only
            	// after the message below has arrived.
            	activity.books = books;
            }else if(books != null){
            	// Appended on the UI thread, which reads the list the adapter shows.
            	final List pageBooks = books;
            	// The runnable is posted to the main looper before the message is sent, so the
            	// append runs before ListingResultHandler refreshes the adapter.
            	activity.runOnUiThread(new Runnable() {
            		public void run() {
            			activity.books.addAll(pageBooks);
            		}
            	});
            }
            
            // Checks the activity's whole list, not this page, so a null later page still reports
            // 0 once earlier pages exist.
            if (activity.books == null) {
                bundle.putInt("status_code", 3);
            }else{
            	bundle.putInt("status_code", 0);
            }
        }catch (final ServiceException e) {
            bundle.putInt("status_code", 1);
        }catch (final RemoteException2 | XmlParseException e) {
            // most likely connection issue
            bundle.putInt("status_code", 2);
        }
        
        // send message to update UI
        msg.setData(bundle);
        handler.sendMessage(msg);
	}
}
