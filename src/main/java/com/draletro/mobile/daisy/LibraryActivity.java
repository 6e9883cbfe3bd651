/*
 * Shows finished books and in-progress downloads in one sorted list, and lets the user open,
 * retry, abort or delete them. reloadBooks merges both kinds from BookDatabase into ListItems,
 * sorts them with the comparator chosen by setSortType and refreshes the adapter. It runs on
 * create and on every resume, and each resume also restarts DownloadService with a Messenger for
 * this screen's handler. Tapping a finished book picks a text or audio reader by its source, going
 * through EyesFreeModeSelection until that choice is made. Context-menu actions change download
 * records and restart the service.
 */
package com.draletro.mobile.daisy;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.StatFs;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookRecord;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.download.DownloadService;
import com.draletro.mobile.daisy.download.DownloadStatus;
import com.draletro.mobile.daisy.listadapters.BookListAdapter;
import com.draletro.mobile.daisy.listadapters.ListItem;
import com.draletro.mobile.daisy.listadapters.comparators.LabelComparator;
import com.draletro.mobile.daisy.listadapters.comparators.SizeComparator;
import com.draletro.mobile.daisy.listadapters.comparators.SortType;
import com.draletro.mobile.daisy.listadapters.comparators.StatusComparator;
import com.draletro.mobile.daisy.listadapters.comparators.TitleComparator;
import com.draletro.mobile.daisy.storage.StorageUtils;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LibraryActivity extends ListActivity {	
	
	Context context;
	/**
	 * Set by setSortType and used by every reloadBooks sort.
	 */
	Comparator comparator;
	
	BookListAdapter bookAdapter;
	
	/**
	 * An untyped list of ListItem passed to bookAdapter at creation. reloadBooks clears and
	 * refills this same list rather than replacing it, then notifies the adapter.
	 */
	ArrayList items;
	/**
	 * Holds download items only, keyed by download uid, and is rebuilt on each reload; finished
	 * books are not in it.
	 */
	HashMap<Long, ListItem> itemsById;
	
	//Database connection
	protected BookDatabase bookStore = null;
	
    /**
     * Handed to DownloadService inside a Messenger each time updates are requested.
     */
    private Handler messageHandler = new LibraryMessageHandler(this);
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.library);
				
		context = this;
		
		// Opened here so the first reloadBooks can run. onStop closes it and sets it to null, and
		// onStart opens a new connection then, so after that it is usable only between onStart
		// and onStop.
		bookStore = new BookDatabase(this);
		
		setSortType(TextSettingsActivity.getSortType(this));
		
		//Set up the book list
		items = new ArrayList(30);
		
		//the footer view of the list view. 
        View f;
        f = getLayoutInflater().inflate(LayoutIds.library_footer, getListView(), false);
        f.setTag(new Integer(3523521));
       // The footer is added before setListAdapter, which older Android versions require. It sits
       // after the book rows, so its position equals the adapter's count.
       this.getListView().addFooterView(f);      
		
		bookAdapter = new BookListAdapter(this, LayoutIds.book_list_item, ViewIds.book_list_item_text, items);
		setListAdapter(bookAdapter);
		getListView().setTextFilterEnabled(true);
		
		reloadBooks();
		
		registerForContextMenu(getListView());
	}
	
	void reloadBooks() {
		// Works through bookStore, so it needs the open connection from onCreate or onStart.
		List<DownloadItem> currentDownloads = bookStore.getAllBooks();
		List<BookRecord> completedDownloads = bookStore.getCompletedBooks();
		
		items.clear();
		
		for(DownloadItem b:currentDownloads) {
				items.add(new ListItem(b));
		}
		
		for(BookRecord b:completedDownloads) {
			items.add(new ListItem(b));
		}
		// Downloads are added before finished books, but the sort decides the final order.
		Collections.sort(items, comparator);
		itemsById = new HashMap<Long, ListItem>();
		for(Object o:items) {
			ListItem b = (ListItem) o;
			if (b.isDownload()) {
				itemsById.put(b.getDownload().getUid(), b);
			}
		}
		bookAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();	    
	    this.reloadBooks();
	    // Each resume starts DownloadService again with a fresh Messenger.
	    requestDownloadUpdates();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStart(){
		super.onStart();		
		if (bookStore == null) bookStore = new BookDatabase(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		bookStore.close();		
		bookStore = null;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
        
	private void requestDownloadUpdates() {		
		Intent background = new Intent(this.getApplicationContext(), DownloadService.class);
        background.putExtra("messenger", new Messenger(messageHandler));
        startService(background);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.library_menu, menu);
        return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menu_settings) {
			Intent openSettings = new Intent(this, TextSettingsActivity.class);
			startActivityForResult(openSettings, 1);
		} else if (item.getItemId() == ViewIds.menu_book_sources) {
			openBookSources();
		} else if (item.getItemId() == ViewIds.menu_disk_space) {
			File sdcard = new File(TextSettingsActivity.getBookDirectory(this));
			
			StatFs stat = new StatFs(sdcard.getAbsolutePath());
			// Casting before multiplying keeps block count times block size in long range. E.g.
			// 1,000,000 blocks of 4096 bytes with 250,000 free gives 4,096,000,000 total and
			// 1,024,000,000 free, so 976 MB free and 75 percent used.
			long totalBytes = (long)stat.getBlockCount() * stat.getBlockSize();
			long freeBytes = (long)stat.getFreeBlocks() * stat.getBlockSize();
			long freeMegaBytes = (long)freeBytes / (1024l * 1024l);
			double usedPercent = 100 * (((double)totalBytes - freeBytes) / totalBytes);
			
			String spaceString = String.format(
					"Your SD card is %d percent full.  You have %d MB remaining",
					(long) usedPercent, freeMegaBytes
				);			
			AlertDialog.Builder diskSpaceDialog = new AlertDialog.Builder(this);
			diskSpaceDialog.setTitle("Disk Space Remaining")
				.setMessage(spaceString)
				.setPositiveButton("OK", new NoOpClickListener(this));
						
			diskSpaceDialog.create().show();
			
		} else if (item.getItemId() == ViewIds.menu_sort){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Select Book Sorting");
	        builder.setItems(ArrayIds.sort_options, 
	        		new TextSizeClickListener(this, this));
	        builder.create().show();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	final void setSortType(SortType value){
		// Any other value keeps the previous comparator, which is still null on the first call
		// from onCreate.
		if (value==SortType.TITLE){
			comparator = new TitleComparator();
		}else if (value==SortType.AUTHOR){
			comparator = new LabelComparator();
		}else if (value==SortType.DOWNLOAD_DATE){
			comparator = new SizeComparator();
		}else if (value==SortType.SOURCE){
			comparator = new StatusComparator();
		}		
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// The footer row opens the book sources
		if (position >= bookAdapter.getCount()) {
			openBookSources();
		} else {
			ListItem item = bookAdapter.getItemAt(position);

			// Storage is checked before anything opens, and while it is unreadable only a toast
			// appears.
			if (!StorageUtils.isStorageReadable()){
				Toast.makeText(this, "Flash drive is not available.", Toast.LENGTH_SHORT).show();
			}else 				
				if (!item.isDownload()){
					//start the correct event handler based on book source
					BookRecord book = item.getBookInfo();
					// Only finished books open, and tapping a row that is still a download does
					// nothing. BOOKSHARE books go to the text reader, and NLS and LIBRIVOX books
					// go to the audio player.
					if (book.getSource() == BookSource.BOOKSHARE) {
						openBook(this, book.getTextId(), TextReaderActivity.class);
					} else if (book.getSource() == BookSource.NLS) {
						openBook(this, book.getTextId(), AudioPlayerActivity.class);
    				} else if (book.getSource() == BookSource.LIBRIVOX) {
    					openBook(this, book.getTextId(), AudioPlayerActivity.class);
    				}
					//manual books may hold text, audio or both
					if (book.getSource() == BookSource.MANUAL) {
    					// A manual book with balanced counts lets the user choose text or audio.
    					// Otherwise text opens only when the book is text-heavy and not
    					// audio-heavy, and every other case falls back to audio.
    					if (book.isCountsBalanced()) {
    						CharSequence[] options = {
    								"Read Book as Audio", 
    								"Read Book as Text"};
    						AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				        builder.setTitle("Playback Options");
    				        builder.setItems(options, new BookChoiceClickListener(this, this, book));
    				        builder.create().show();
    					} else if (!book.isAudioHeavy() && book.isTextHeavy()) {
    						openBook(this, book.getTextId(), TextReaderActivity.class);
    					} else {
    						openBook(this, book.getTextId(), AudioPlayerActivity.class);
    					}
					}
				}
		}
	}
	
	final void openBook(Context context, String bookId, Class classType) {
		// Until a mode has been chosen once, the book goes first to EyesFreeModeSelection, which
		// carries the reader class and book id on to the reader.
		if (TextSettingsActivity.isEyesFreeModeChosen(this)) {
        	Intent textReaderIntent = new Intent(context, classType);
        	textReaderIntent.putExtra("BookID", bookId);

            startActivity(textReaderIntent);
		} else {
			Intent eyesFree = new Intent(context, EyesFreeModeSelection.class);
			eyesFree.putExtra("BookID", bookId);
			eyesFree.putExtra("reader_class", classType);
			startActivity(eyesFree);
		}
	}
	
	private void openBookSources() {
		Intent sourcesIntent = new Intent(this, BookSourceListActivity.class);
		startActivity(sourcesIntent);
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// info.position is compared with the adapter's count below, so a long press on the footer
		// builds no menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		//test to see if they long press on footer view or not
		if (info.position < bookAdapter.getCount()) {
	        menu.setHeaderTitle("Book Options");
	        
	        // Item ids are 3201 delete, 3202 retry processing, 3203 abort and 3204 retry download;
	        // a failed download gets both a retry and delete.
	        ListItem li = bookAdapter.getItemAt(info.position);
	        //download-specific options
	        if (li.isDownload()) {
	        	// Statuses not tested here add no items, leaving the menu with just its title.
	        	DownloadStatus status = li.getDownload().getStatus();
	        	if (status == DownloadStatus.FAILED_DOWNLOADING) {
	        		menu.add(0, 3204, 0, "Retry Download");
	        	}
	        	if (status == DownloadStatus.FAILED_PROCESSING) {
	        		menu.add(0, 3202, 0, "Retry Processing");
	        	}
	        	if (status == DownloadStatus.FAILED_DOWNLOADING
	        			|| status == DownloadStatus.FAILED_EXTRACTING
	        			|| status == DownloadStatus.FAILED_PROCESSING) {
	        		menu.add(0, 3201, 0, "Delete this download");
	        	} else if (status == DownloadStatus.DOWNLOADING) {
	        		menu.add(0, 3203, 0, "Abort Download");
	        	}
	        } else {
	        	
	        	menu.add(0, 3201, 0, "Delete this book");
	        	
	        }
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		if (aItem.getItemId() == 3201){
			ListItem li = bookAdapter.getItemAt(info.position);
			if (li.isDownload()) { 
				// An unfinished download only has its record deleted.
				bookStore.deleteDownload(li.getDownload().getUid());
			} else if (li.getBookInfo() != null) {
				BookRecord book = li.getBookInfo();
				// A finished book is not removed on the spot. A DELETING download record pointing
				// at its root folder is queued, the book row is deleted and the service is
				// started.
				DownloadItem record = new DownloadItem(
						book.getSource(), 
						BookCategory.UNKNOWN.getId(), 
						book.getTitle(), 
						book.getAuthor(), 
						"", 
						null, 
						new File(book.getRootPath()));
				record.setStatus(DownloadStatus.DELETING);
				bookStore.insertDownload(record);
				//delete the whole row
				bookStore.deleteBook(book.getTextId());
				requestDownloadUpdates();
			}
			// The row leaves the list at once in both cases, without a reload.
			bookAdapter.remove(li);
			bookAdapter.notifyDataSetChanged();						
        	Toast.makeText(this, li.getTitle()+" Book successfully deleted.", Toast.LENGTH_SHORT).show();
		} else if (aItem.getItemId() == 3204){
			ListItem li = bookAdapter.getItemAt(info.position);
			DownloadItem item = li.getDownload();			
			// Both retries act only on download rows, the only ones offered these items. The new
			// status is saved and the service is restarted.
			item.setStatus(DownloadStatus.QUEUED);
			bookStore.updateDownloadStatus(item);
			requestDownloadUpdates();
		} else if (aItem.getItemId() == 3203) {
			ListItem li = bookAdapter.getItemAt(info.position);
			if (li.isDownload()) {
				Intent intent = new Intent(this.getApplicationContext(), DownloadService.class);
		        // Aborting is sent to the service as a cancel_download extra carrying the
		        // download's uid, and nothing changes in the database here.
		        intent.putExtra("cancel_download", li.getDownload().getUid());
		        startService(intent);
			}
		} else if (aItem.getItemId() == 3202){
			ListItem li = bookAdapter.getItemAt(info.position);
			DownloadItem item = li.getDownload();			
			item.setStatus(DownloadStatus.RETRYING_PROCESSING);
			bookStore.updateDownloadStatus(item);
			requestDownloadUpdates();
		}
		return super.onContextItemSelected(aItem);
	}
	
}
