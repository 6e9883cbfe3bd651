/*
 * Shows one Librivox book passed as the serializable "book" extra and lets the user queue it for
 * download. The single button has two roles chosen by the loggedIn flag: before a download it
 * starts one, warning first when Wi-Fi is not connected, and afterwards it returns to the book
 * source list. startDownload records a QUEUED DownloadItem and starts DownloadService with a
 * Messenger around DownloadProgressHandler, whose messages move the progress bar and, on SUCCESS,
 * call showLoggedIn. DownloadConfirmListener calls startDownload from the Wi-Fi warning dialog.
 */
package com.draletro.mobile.daisy.librivox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.BookSourceListActivity;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.Strings;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.api.archive.BookMetadata;
import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.download.DownloadService;
import com.draletro.mobile.daisy.download.DownloadStatus;
import com.draletro.mobile.daisy.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Shows metadata about a specific Librivox book.
 * 
 * If the book has not been downloaded yet, a download button is shown.
 * Once it is downloaded, the button leads back to the book source list.
 *
 */
public class BookDetailsActivity extends Activity implements View.OnClickListener{

	private BookMetadata book = null;
	/**
	 * Set by showLoggedIn, either when the book is already in the database or when a download
	 * reports SUCCESS; nothing here resets it.
	 */
	private boolean loggedIn = false;
	private ImageView coverImage;
	
	/**
	 * Built during construction on the main thread, so download messages are handled on that
	 * thread and may update views.
	 */
	private Handler downloadHandler = new DownloadProgressHandler(this);
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set the view
		setContentView(LayoutIds.bookDetails);

		// get book metadata from the intent
		Bundle extras = getIntent().getExtras();
		ImageView background = (ImageView)findViewById(ViewIds.background);
		background.setImageResource(AppConstants.background);
		
		// Must be a BookMetadata stored under the key "book", as BookListingActivity puts it.
		book = (BookMetadata) extras.getSerializable("book");

		String id = String.valueOf(book.getIdentifier());

		// populate the details fields
		TextView title = (TextView) findViewById(ViewIds.bookTitle);
		TextView author = (TextView) findViewById(ViewIds.bookAuthor);
		TextView description = (TextView) findViewById(ViewIds.bookDescription);
		TextView category = (TextView) findViewById(ViewIds.bookCategory);

		title.setText(book.getTitle());
		author.setText(book.getCreators());
		// The lazy pattern removes each tag on its own, for example "<p>Read by <b>A</b></p>"
		// becomes "Read by A"; a "<" with no later ">" is left as is.
		description.setText(book.getDescription().replaceAll("\\<.*?>", ""));
		
		category.setText("" + "");
		
		coverImage = (ImageView) findViewById(ViewIds.coverImage);

		// handling the login button
		Button loginButton = (Button) findViewById(ViewIds.loginButton);
		loginButton.setOnClickListener(this);

		BookDatabase database = new BookDatabase(this);
		// A book already stored under this content id for the LIBRIVOX source goes straight to the
		// finished state, so the download is not offered again.
		if (database.hasBookWithContentId(BookSource.LIBRIVOX, id)) {
			showLoggedIn();
		}
		database.close();
	}

	/**
	 * Package-private so DownloadProgressHandler can swap the progress layout back for the button
	 * once the download succeeds.
	 */
	final void showLoggedIn() {
		loggedIn = true;
		Button loginButton = (Button) findViewById(ViewIds.loginButton);

		LinearLayout progressLayout = (LinearLayout)findViewById(ViewIds.progressLayout);
		progressLayout.setVisibility(View.GONE);
		loginButton.setVisibility(View.VISIBLE);
		loginButton.setText("Log Out of Librivox");
	}

	/**
	 * Handler for the Login/Download button
	 */
	public void onClick(View v) {
		if (v.getId() == ViewIds.loginButton) {
			if (loggedIn) {
				//go back to the book source list
				Intent intent = new Intent(getApplicationContext(),
						BookSourceListActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing BookSourceListActivity in the
				// task, finishing the screens above it instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				
				//check that wifi is connected... if not, then show a confirmation dialog
				NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// getNetworkInfo can return null on a device without Wi-Fi; that case is treated
				// like no Wi-Fi and leads to the warning dialog.
				if(wifi != null && wifi.isConnectedOrConnecting()){
					//wifi, just download
					this.startDownload();
				}else{
					//show a confirmation dialog
			        AlertDialog.Builder alert = new AlertDialog.Builder(this);
			        alert.setMessage("Librivox books are large in size.  It is recommended that you connect to a Wifi network before starting this download.  Please choose to either continue the download anyway, or cancel.");
			        // Not cancelable, so the dialog closes only through Cancel, whose null
			        // listener just dismisses it, or through Download.
			        alert.setCancelable(false);
			        alert.setNegativeButton("Cancel", null);
			        alert.setPositiveButton("Download", new DownloadConfirmListener(this));

			        AlertDialog dialog = alert.create();
			        dialog.show();
				}
			}
		}
	}

	final void startDownload(){
		BookDatabase database = new BookDatabase(this);
		String id = book.getIdentifier();
		String title = book.getTitle();
		
		// An existing download row for this id and source stops a second one from being queued;
		// each of the three branches closes the database before returning.
		if (database.getDownloadBySource(id, BookSource.LIBRIVOX) != null) {
			Toast.makeText(getApplicationContext(), getString(Strings.bookAlreadyDownloaded), 
					Toast.LENGTH_LONG).show();
			database.close();
		} else if (!StorageUtils.isStorageWritable()) {
			Toast.makeText(getApplicationContext(),
					"SD Card is not available.  Cannot download book.",
					Toast.LENGTH_LONG).show();
			database.close();
		} else {
			Button loginButton = (Button) findViewById(ViewIds.loginButton);
			
			LinearLayout progressLayout = (LinearLayout)findViewById(ViewIds.progressLayout);
			progressLayout.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);

			// A random UUID names both the zip file and its unzip folder, so separate downloads
			// get distinct paths; a guid g gives g.zip in the download path and a folder g under
			// the system dir.
			String guid = UUID.randomUUID().toString();
			String bookFilename = guid + ".zip";
			int categoryId = BookCategory.HAS_TEXT.getId();
			try {
				File bookFile = new File(StorageUtils.getDownloadFilePath(this, bookFilename));
				File unzipDir = new File(StorageUtils.getSystemDir(this), guid);
				DownloadItem item = new DownloadItem(BookSource.LIBRIVOX, 
						categoryId, title, book.getCreators(),
						id, bookFile, unzipDir);
				item.setStatus(DownloadStatus.QUEUED);
				// Saved with QUEUED status before DownloadService is started; the service intent
				// carries only the messenger, not the item.
				database.insertDownload(item);
				
				// start the download service
				Intent downloader = new Intent(getApplicationContext(), DownloadService.class);
				// Messages sent through this Messenger are delivered to downloadHandler on this
				// activity's main thread.
				downloader.putExtra("messenger", new Messenger(downloadHandler));
				startService(downloader);
			} catch (IOException e) {
				Toast.makeText(this, 
						"Error downloading book.  Could not save file to your SD card.",
						Toast.LENGTH_LONG).show();
			}
			database.close();
		}
	}
}
