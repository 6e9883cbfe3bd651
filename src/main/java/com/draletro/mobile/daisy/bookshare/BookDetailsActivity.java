/*
 * Shows the details of either a book or a periodical edition and queues its download. onCreate
 * takes a "book" BookSummary or, failing that, a "periodical" BookEntry from the extras, then
 * starts a BookDetailsFetchThread that reports to detailsHandler behind a progress dialog.
 * showDetails then reads bookDetails or periodicalDetails, so the matching field must be set
 * before it runs, and it may start a cover thread that reports to coverHandler. The action button
 * has two roles, switched by loggedIn: once the item is in BookDatabase it returns to the source
 * list; otherwise a click checks preconditions, stores a QUEUED DownloadItem and starts
 * DownloadService.
 */
package com.draletro.mobile.daisy.bookshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.BookSourceListActivity;
import com.draletro.mobile.daisy.DateFormatUtil;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.Strings;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare2.BookDetail;
import com.draletro.mobile.daisy.bookshare2.BookEntry;
import com.draletro.mobile.daisy.bookshare2.BookInfo;
import com.draletro.mobile.daisy.bookshare2.BookSummary;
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

public class BookDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * Exactly one of book and periodical is set in onCreate, and every branch below tests these
	 * two fields to choose its path.
	 */
	BookSummary book = null;
	BookEntry periodical = null;
	BookDetail bookDetails;
	BookInfo periodicalDetails;

	UserParamParcel userParams;
	ImageView coverImage;
	ProgressDialog progressDialog;

	/**
	 * When true, the action button navigates away instead of starting a download.
	 */
	private boolean loggedIn = false;

	private Handler messengerHandler = new BookDetailsHandler(this);

	final Handler detailsHandler = new BookDetailsStatusHandler(this);

	final Handler coverHandler = new BookDetailsImageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.bookDetails);

		Bundle extras = getIntent().getExtras();
		String uuid;
		// The presence of the "book" key decides the item type; any other intent is read as a
		// periodical.
		if (extras.containsKey("book")) {
			book = (BookSummary) extras.getSerializable("book");
			// The summary id is used only for this early already-downloaded check; the download
			// itself uses the content id from the fetched details.
			uuid = String.valueOf(book.getId());
		} else {
			periodical = (BookEntry) extras.getSerializable("periodical");
			uuid = String.valueOf(periodical.getId());
		}
		userParams = (UserParamParcel) extras.getParcelable("user_params");

		coverImage = (ImageView) findViewById(ViewIds.coverView);
		Button downloadButton = (Button) findViewById(ViewIds.actionButton);
		downloadButton.setOnClickListener(this);

		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(BookDetailsActivity.this, "",
					"Retrieving Book Details...", true, true);
			BookDetailsFetchThread detailsLoader = new BookDetailsFetchThread(
					this, detailsHandler);
			detailsLoader.start();
		}

		// Already downloaded?
		BookDatabase booksDb = new BookDatabase(this);
		if (booksDb.hasBookWithContentId(BookSource.BOOKSHARE, uuid)) {
			showLogoutButton();
		}
		booksDb.close();
	}

	/**
	 * Hides the progress area, shows the button with the log-out label, and sets loggedIn so the
	 * next click goes back to the source list.
	 */
	final void showLogoutButton() {
		loggedIn = true;
		Button actionButton = (Button) findViewById(ViewIds.actionButton);
		LinearLayout coverLayout = (LinearLayout) findViewById(ViewIds.progressLayout);
		coverLayout.setVisibility(View.GONE);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("Log Out of Bookshare");
	}

	public void onClick(View v) {
		if (v.getId() == ViewIds.actionButton) {
			if (loggedIn) {
				Intent logoutIntent = new Intent(getApplicationContext(), BookSourceListActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing BookSourceListActivity and
				// finishes the activities above it, instead of stacking a new copy.
				logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(logoutIntent);
			} else {
				BookDatabase bookDb = new BookDatabase(this);
				String uuid;
				String title;
				if (book != null) {
					// This needs bookDetails to be loaded before the click, because the book is
					// keyed by its content id, not by the summary id.
					uuid = Integer.toString(bookDetails.getContentId());
					title = bookDetails.getTitle();
				} else {
					uuid = Integer.toString(periodicalDetails.getContentId());
					// The edition date is appended as unpadded month/day/year so that editions of
					// one periodical get distinct titles.
					title = periodical.getTitle()
							+ String.format(" %d/%d/%d", periodical.getMonth(),
									periodical.getDay(), periodical.getYear());

				}
				// Each refusal below shows a toast, closes bookDb itself and returns before any
				// view changes. The checks run in this order: already stored, no DAISY periodical,
				// unavailable book, then storage not writable.
				if (bookDb.getDownloadBySource(uuid, BookSource.BOOKSHARE) != null) {
					Toast.makeText(getApplicationContext(),
							getString(Strings.bookExists), Toast.LENGTH_LONG)
							.show();
					bookDb.close();
					return;
				}
				if (periodical != null && !periodicalDetails.isDaisy()) {
					Toast.makeText(getApplicationContext(),
							"DAISY format is not available for this periodical",
							Toast.LENGTH_LONG).show();
					bookDb.close();
					return;
				}

				if (book != null && !bookDetails.isAvailableToDownload()) {
					Toast.makeText(getApplicationContext(),
							getString(Strings.notAvailable),
							Toast.LENGTH_LONG).show();
					bookDb.close();
					return;
				}

				if (!StorageUtils.isStorageWritable()) {
					Toast.makeText(getApplicationContext(),
							"SD Card is not available.  Cannot download book.",
							Toast.LENGTH_LONG).show();
					bookDb.close();
					return;
				}

				Button actionButton = (Button) findViewById(ViewIds.actionButton);
				LinearLayout coverLayout = (LinearLayout) findViewById(ViewIds.progressLayout);
				// The progress area replaces the button before the download is queued, and neither
				// is restored in this method.
				coverLayout.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.GONE);

				// Download the book
				String bookId = UUID.randomUUID().toString();
				// One random UUID names both the downloaded zip and the book's directory, so two
				// downloads never share a path.
				String filename = bookId + ".zip";
				
				// The category is a bit mask. A book with images gets HAS_TEXT | HAS_IMAGES, a
				// book without images gets only HAS_TEXT, and a periodical gets HAS_TEXT |
				// IS_PERIODICAL.
				int bookCategory = 0;
				if(book != null) {
					bookCategory |= BookCategory.HAS_TEXT.getId();
					if(book.getImageCount() > 0)
						bookCategory |= BookCategory.HAS_IMAGES.getId();
				} else {
					bookCategory |= BookCategory.HAS_TEXT.getId();
					bookCategory |= BookCategory.IS_PERIODICAL.getId();
				}

				try {
					// The zip goes to the download path and the book directory to the system dir;
					// StorageUtils can throw IOException here, which is caught below.
					File downloadFile = new File(
							StorageUtils.getDownloadFilePath(this, filename));
					File bookFile = new File(
							StorageUtils.getSystemDir(BookDetailsActivity.this),
							bookId);

					DownloadItem downloadItem = new DownloadItem(
							BookSource.BOOKSHARE, bookCategory, title, "", uuid,
							downloadFile, bookFile);
					// The member domain is passed only on a secure connection; otherwise an empty
					// domain is stored.
					if (userParams.getSecureConnection()) {
						downloadItem.setBookshareParams(
								userParams.getUsername(),
								userParams.getPassword(),
								userParams.getApiKey(), userParams.getDomain());
					} else {
						downloadItem.setBookshareParams(
								userParams.getUsername(),
								userParams.getPassword(),
								userParams.getApiKey(), "");
					}
					// The item is stored as QUEUED before the service starts, and the service
					// intent carries only a Messenger over messengerHandler, not the item.
					downloadItem.setStatus(DownloadStatus.QUEUED);
					bookDb.insertDownload(downloadItem);

					Intent downloadIntent = new Intent(getApplicationContext(),
							DownloadService.class);
					downloadIntent.putExtra("messenger", new Messenger(
							messengerHandler));
					startService(downloadIntent);
				} catch (IOException ioe) {
					Toast
							.makeText(
									this,
									"Error downloading book.  Could not save file to your SD card.",
									Toast.LENGTH_LONG).show();
				}
				// bookDb is closed here after both the success path and the IOException path.
				bookDb.close();
			}
		}
	}

	final void showDetails() {
		TextView titleLabel = (TextView) findViewById(ViewIds.titleLabel);
		TextView authorLabel = (TextView) findViewById(ViewIds.authorLabel);
		TextView synopsisLabel = (TextView) findViewById(ViewIds.synopsisLabel);
		TextView detailsLabel = (TextView) findViewById(ViewIds.detailsLabel);
		if (book != null) {
			titleLabel.setText(bookDetails.getTitle());
			authorLabel.setText(bookDetails.getAuthors());
			synopsisLabel.setText(bookDetails.getSynopsis());
			// Load the cover image by ISBN when one is known
			if (!DateFormatUtil.isEmpty(bookDetails.getIsbn13())) {
				// The cover host is the "bookshare.cover.url" system property when it is set.
				String coverUrl = String.format(
						"%s/b/isbn/%s-M.jpg",
						System.getProperty("bookshare.cover.url", "http://covers.openlibrary.org"),
						bookDetails.getIsbn13());
				// The cover loads on its own thread, and its result comes back through
				// coverHandler.
				new BookDetailsImageThread(this, coverHandler, coverUrl).start();
			}
			// appendField leaves out empty fields, so the details text lists only the values that
			// are present.
			StringBuilder details = new StringBuilder();
			appendField(details, "Quality", bookDetails.getQuality());
			appendField(details, "Language", bookDetails.getLanguage());
			appendField(details, "ISBN", bookDetails.getIsbn13());
			detailsLabel.setText(details.toString());
		} else {
			titleLabel.setText(periodical.getTitle());
			authorLabel.setText(DateFormatUtil.formatDate(periodical.getYear(),
					periodical.getMonth(), periodical.getDay()));
			synopsisLabel.setText("");
			detailsLabel.setText("");
			// An edition is stored under its content id, known once its details have arrived.
			BookDatabase booksDb = new BookDatabase(this);
			if (booksDb.hasBookWithContentId(BookSource.BOOKSHARE,
					Integer.toString(periodicalDetails.getContentId()))) {
				showLogoutButton();
			}
			booksDb.close();
		}
	}

	/**
	 * Appends one "field: value" line, for example ("Language", "English") adds "Language:
	 * English\n". A value that DateFormatUtil.isEmpty reports as empty adds nothing.
	 */
	static void appendField(StringBuilder b, String field, String value) {
		if (!DateFormatUtil.isEmpty(value)) {
			b.append(field);
			b.append(": ");
			b.append(value);
			b.append("\n");
		}
	}
}
