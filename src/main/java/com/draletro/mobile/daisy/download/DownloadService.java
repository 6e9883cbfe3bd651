package com.draletro.mobile.daisy.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.draletro.mobile.daisy.LibraryActivity;
import com.draletro.mobile.daisy.Master;
import com.draletro.mobile.daisy.R;
import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.api.archive.DaisyAudioFile;
import com.draletro.mobile.daisy.api.archive.DaisyBookSaver;
import com.draletro.mobile.daisy.api.archive.DaisyReader;
import com.draletro.mobile.daisy.api.archive.TrackList;
import com.draletro.mobile.daisy.error2.DaisyException;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.XmlParseException;
import com.draletro.mobile.daisy.book.BookException;
import com.draletro.mobile.daisy.book.reader.BookLoader;
import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;
import com.draletro.mobile.daisy.storage.StorageException;
import com.draletro.mobile.daisy.storage.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The download service is an intent service responsible for downloading and
 * storing books. It can only download one book at a time.
 */
public class DownloadService extends CustomIntentService {

    private BookDatabase libraryStore;

    private Messenger messenger = null;
    private DownloadItem currentItem = null;

    /**
     * Constructor
     */
    public DownloadService() {
        super("DaisyDownloadService");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        System.out.println("Download service start");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("Download service stop");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The messenger and cancel extras below are read on every start command, including ones
        // that add no new work, before the pass is queued, so its first messages reach the new
        // messenger.

        // Register a handler if one was passed
        if (intent.hasExtra("messenger")) {
            Bundle extras = intent.getExtras();
            // The latest messenger replaces any earlier one. All later status and progress
            // messages go only to it.
            this.messenger = (Messenger) extras.get("messenger");
        }

        // Check if a download was cancelled
        if (intent.hasExtra("cancel_download")) {
            Bundle extras = intent.getExtras();
            long cancelUid = extras.getLong("cancel_download");

            // A cancel only reaches the item that is currently DOWNLOADING with a matching uid.
            // Cancels for queued, extracting or processing items, or for other uids, are ignored.
            // saveStream acts on the flag at its next read.
            // Read once, since the worker thread may clear the field meanwhile.
            DownloadItem current = this.currentItem;
            if (current != null
                    && current.getStatus() == DownloadStatus.DOWNLOADING
                    && cancelUid == current.getUid()) {
                current.cancel();
            }

        }

        // The base class result is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected final void onHandleIntent() {

        // Opened for each handling pass and closed at the end of it, after the queue is cleared.
        this.libraryStore = new BookDatabase(this);

        // Check for doc pack
        if (!TextSettingsActivity.isDocPackCopied(this) && StorageUtils.isStorageWritable()) {
            AssetManager assetManager = getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("doc-pack.zip");
                out = new FileOutputStream(StorageUtils.getDownloadDir(this) + "/doc-pack.zip");

                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();

                TextSettingsActivity.setDocPackCopied(this);
            } catch (Exception e) {
                // Assume doc pack doesn't exist; close what was opened
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e2) {
                }
            }

            // Re-import books in tag directory
            try {
                int i = 1;
                for (File bookdir : StorageUtils.listTagDirs(this)) {
                    // These entries have no archive, so they skip download and extraction. Titles
                    // are numbered from 1, e.g. "Re-importing Book #1", "Re-importing Book #2".
                    DownloadItem reimport = new DownloadItem(BookSource.MANUAL, BookCategory.UNKNOWN.getId(), "Re-importing Book #" + i, "", bookdir.getAbsolutePath(), null, bookdir);
                    reimport.setStatus(DownloadStatus.RETRYING_PROCESSING);
                    this.libraryStore.insertDownload(reimport);
                    i++;
                }
            } catch (Exception e) {

            }
        }



        // Get a list of known directories
        List<DownloadItem> books = this.libraryStore.getAllBooks();
        // Holds the file name of every tracked book. Folders and archives with these names are
        // excluded from the re-import scans below.
        List<String> bookFolders = new ArrayList<String>(books.size());
        for (DownloadItem item : books) {
            bookFolders.add(item.getFile().getName());
        }

        // Re-import any book folders that were found in the download dir
        try {
            // Each untracked folder is moved under a random UUID name in the system dir, so it
            // cannot clash with an existing book folder.
            for (File bookFolder : StorageUtils.listDirectories(this, bookFolders)) {
                // Generate a new unique name for the book
                String uniqueName = UUID.randomUUID().toString();
                File dest = new File(StorageUtils.getSystemDir(this), uniqueName);

                // Move the folder to the system dir
                bookFolder.renameTo(dest);

                // Add a database entry for the folder
                DownloadItem reimported = new DownloadItem(
                        BookSource.MANUAL,
                        BookCategory.UNKNOWN.getId(),
                        bookFolder.getName(),
                        "",
                        uniqueName,
                        null,
                        dest
                        );
                // RETRYING_PROCESSING makes the loop below process the folder in place, with no
                // extraction step.
                reimported.setStatus(DownloadStatus.RETRYING_PROCESSING);
                this.libraryStore.insertDownload(reimported);
            }
        } catch (IOException e) {
            // If anything goes wrong then just don't bother re-importing the folders
        }

        // Re-import any archives that were found in the download dir
        try {
            for (File archive : StorageUtils.listArchives(this, bookFolders)) {
                // Generate new unique name
                String uniqueName = UUID.randomUUID().toString();
                File dest = new File(StorageUtils.getSystemDir(this), uniqueName);

                // Add an entry for the archive
                DownloadItem reimported = new DownloadItem(
                        BookSource.MANUAL,
                        BookCategory.UNKNOWN.getId(),
                        archive.getName(),
                        "",
                        uniqueName,
                        archive,
                        dest
                        );
                // QUEUED with the archive as its file sends the entry through extractBook, because
                // its source is MANUAL.
                reimported.setStatus(DownloadStatus.QUEUED);
                this.libraryStore.insertDownload(reimported);

                // The download loop below should pick this up and start
                // extracting it.
            }
        } catch (IOException | StorageException e) {

        }

        // Continue while the active queue is not empty
        while (this.libraryStore.getActiveDownload() != null) {

            // Get a reference to the active download
            DownloadItem item = this.libraryStore.getActiveDownload();
            // Exposes the item to onStartCommand so that a cancel request can reach it. It is
            // cleared once the item has been handled.
            this.currentItem = item;

            // Check if this is just retrying processing
            if (item.getStatus() == DownloadStatus.RETRYING_PROCESSING) {
                updateStatus(item, DownloadStatus.PROCESSING);
                if (item.getSource() == BookSource.BOOKSHARE) {
                    processBook(item);
                } else if (item.getSource() == BookSource.MANUAL) {
                    processBook(item);
                }
            } else if (item.getStatus() == DownloadStatus.DELETING) {
                // Delete the files
                StorageUtils.deleteFile(item.getFolder());

                // Remove item from library store. DELETED is sent so the library drops the row; no
                // notification is posted for a deletion.
                updateStatus(item, DownloadStatus.DELETED);
                this.libraryStore.deleteDownload(item.getUid());
            } else {
                updateStatus(item, DownloadStatus.DOWNLOADING);

                // Make a download connection to the download item's source
                if (item.getSource() == BookSource.BOOKSHARE) {
                    downloadBookshare(item);
                } else if (item.getSource() == BookSource.LIBRIVOX) {
                    downloadDaisy(item);
                } else if (item.getSource() == BookSource.NLS) {
                    // We do not support this operation at the moment
                } else if (item.getSource() == BookSource.MANUAL) {
                    extractBook(item);
                }
            }

            this.currentItem = null;
        }

        // Once the queue is empty, check the processing queue and mark all
        // items as failed
        while (this.libraryStore.getProcessingDownload() != null) {

            // Get a reference to the queued download
            DownloadItem item = this.libraryStore.getProcessingDownload();

            // Each interrupted stage maps to its own failure status. Any other status counts as a
            // download failure.
            if (item.getStatus() == DownloadStatus.PROCESSING) {
                updateStatus(item, DownloadStatus.FAILED_PROCESSING);
            } else if (item.getStatus() == DownloadStatus.EXTRACTING) {
                updateStatus(item, DownloadStatus.FAILED_EXTRACTING);
            } else {
                updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
            }

        }

        this.libraryStore.deleteIncompleteBooks();
        this.libraryStore.close();

    }

    /**
     * Handles book status changes. Specifically, update the database, send a
     * message to the registered handler, and post a notification.
     */
    private void updateStatus(DownloadItem item, DownloadStatus newStatus) {
        // -1 means no book uid is attached to the message.
        updateStatus(item, newStatus, -1);
    }

    /**
     * Handles book status changes. Specifically, update the database, send a
     * message to the registered handler, and post a notification.
     *
     * @param bookUid Used to attach a book uid to success messages.
     */
    private void updateStatus(DownloadItem item, DownloadStatus newStatus, long bookUid) {

        // Update status of the item
        item.setStatus(newStatus);
        // The database is updated before the handler is messaged and before any notification is
        // posted.
        this.libraryStore.updateDownloadStatus(item);

        // Send a message to the registered handler if one exists
        if (this.messenger != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putLong("uid", item.getUid());
            bundle.putInt("statusupdate", newStatus.getCode());

            // Also attach book uid if given
            if (bookUid != -1) {
                bundle.putLong("bookuid", bookUid);
            }

            msg.setData(bundle);
            try {
                // A client that has gone away does not stop the download. The failed send is
                // dropped.
                this.messenger.send(msg);
            } catch (RemoteException e) {
            }
        }

        // Post a notification
        if (newStatus == DownloadStatus.SUCCESS) {
            showNotification(item, "Download Complete", "Successfully downloaded.");
        } else if (newStatus == DownloadStatus.DOWNLOADING) {
            showNotification(item, "Download Started", "Downloading book.");
        } else if (newStatus == DownloadStatus.FAILED_DOWNLOADING || newStatus == DownloadStatus.FAILED_EXTRACTING || newStatus == DownloadStatus.FAILED_PROCESSING) {
            showNotification(item, "Download Failed", "Download failed.");
        }
    }

    private void showNotification(DownloadItem item, String message, String subtext) {

        // Build the notification
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.notification;
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();

        Context context = getApplicationContext();
        CharSequence contentTitle = item.getTitle();
        CharSequence contentText = subtext;
        // Every notification opens the library of this edition (the free one's is behind its trial
        // gate), using request code 0 and no flags.
        Class libraryClass = ((Master) getApplication()).getReaderClass();
        Intent notificationIntent = new Intent(this, libraryClass != null ? libraryClass : LibraryActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setWhen(when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .getNotification();

        // The uid, cast to int, is the notification id, so each download replaces its own earlier
        // notification.
        notificationManager.notify((int) item.getUid(), notification);
    }

    private void downloadDaisy(DownloadItem item) {

        DaisyReader daisyReader = new DaisyReader();

        try {

            TrackList trackList = daisyReader.getTrackList(item.getBookId());

            // Setup the folder for the audio files
            File audioSubFolder = new File(item.getFolder(), "audio/");
            // Tracks are saved in track order as audio/0.mp3, audio/1.mp3 and so on. A folder that
            // already exists is reused.
            if (audioSubFolder.exists() || audioSubFolder.mkdirs()) {

                // Compute total bytes that need to be downloaded
                long totalBytes = 0;
                for (DaisyAudioFile audioFile : trackList.getTracks()) {
                    totalBytes += audioFile.getSize();
                }

                long currentDownloadedBytes = 0;

                for (int i = 0; i < trackList.getTracks().size(); i++) {
                    DaisyAudioFile audioFile = trackList.getTracks().get(i);

                    // Attempt downloading the file 3 times
                    for (int j = 0; j < 3; j++) {
                        try {
                            // Prepare a destination file
                            File audioDestFile = new File(audioSubFolder, String.valueOf(i) + ".mp3");

                            // If it doesn't exist, or it exists but the file is
                            // incomplete, try getting a stream.
                            if (!audioDestFile.exists() || audioDestFile.length() < audioFile.getSize()) {

                                URLConnection connection = daisyReader.openConnection(audioFile.getUrl());

                                saveStream(item, audioDestFile.getAbsolutePath(), connection, currentDownloadedBytes, totalBytes);
                            }

                            break;

                        } catch (RemoteException2 e) {
                            // Try to re-establish connection if it's not the
                            // last iteration of the for-loop.
                            if (j != 2) {
                                continue;
                            }

                            // Notify user of failure
                            com.b.a.e.a(e);
                            updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
                            return;
                        }
                    }
                    // The offset advances by the expected size even when a track was skipped,
                    // which keeps later progress aligned with the total.
                    currentDownloadedBytes += audioFile.getSize();
                }

            } else {
                // Failed to create sub-folder
                updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
                return;
            }

            // Finish the daisy reader
            daisyReader.finish();

            // Save the book details
            DaisyBookSaver.save(item.getTitle(), item.getAuthor(), item.getFolder().getAbsolutePath(), trackList);

            // Pass processing onto to base library
            processBook(item);

        }
        catch (XmlParseException e) {
            com.b.a.e.a(e);
            updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
        }
        catch (DaisyException e) {
            com.b.a.e.a(e);
            updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
        }
        catch (DownloadCancelledException e) {
            com.b.a.e.a(e);
            updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
        }
    }

    private void sendProgress(long uid, long done, long total) {
        // Without a registered messenger, progress is dropped.
        if (this.messenger != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            bundle.putLong("downloaded_bytes", done);
            bundle.putLong("total_bytes", total);
            msg.setData(bundle);
            try {
                this.messenger.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    private void downloadBookshare(DownloadItem item) {
        // Up to 3 attempts, each with a new client and connection. Only RemoteException2 leads to
        // another attempt.
        for (int i = 0; i < 3; i++) {
            try {
                // Download source file to specified destination.
                BookshareClient bs = new BookshareClient(item.getApiKey(), item.getApiSecret());
                URLConnection connection = item.getFormat().equals("") ? bs.downloadContent(item.getBookId()) : bs.downloadMemberContent(item.getBookId(), item.getFormat());
                // The -1 baselines make saveStream report progress against this file's own
                // Content-Length.
                saveStream(item, item.getFile().getAbsolutePath(), connection, -1, -1);

                // Pass processing on to extractBook()
                extractBook(item);

                // End bookshare client
                bs.clearSession();
                break;
            } catch (RemoteException2 e) {

                // Try to re-establish connection if it's not the last
                // iteration of the for-loop.
                if (i != 2) {
                    continue;
                }

                // Update status to failed downloading
                updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);

            } catch (XmlParseException e) {
                com.b.a.e.a(e);
                updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
                break;
            } catch (DownloadCancelledException e) {
                updateStatus(item, DownloadStatus.FAILED_DOWNLOADING);
                break;
            }
        }

    }

    /**
     * The archive is deleted only after a successful extraction. On failure it stays in place and
     * the item is marked FAILED_EXTRACTING.
     */
    private void extractBook(DownloadItem item) {

        // Start extracting the archived book
        updateStatus(item, DownloadStatus.EXTRACTING);
        System.out.println("Extracting book: " + item.getTitle());
        try {

            // Extract zip to temp dir
            StorageUtils.extractArchive(item.getFile().getAbsolutePath(), item.getFolder().getAbsoluteFile(), item.getZipPassword());

            // Remove archive to save disk space
            item.getFile().delete();

            // Pass processing on to base library
            processBook(item);

        } catch (IOException e) {
            com.b.a.e.a(new Exception("IOException extracting book", e));
            updateStatus(item, DownloadStatus.FAILED_EXTRACTING);
        }

        System.out.println("Extraction Complete for: " + item.getTitle());
    }

    private void processBook(DownloadItem item) {
        updateStatus(item, DownloadStatus.PROCESSING);

        // Process extracted book and add to library
        try {
            BookLoader loader = new BookLoader(item.getFolder().getAbsolutePath(), item.getSource(), this.libraryStore, true);
            long bid = loader.importBook(item);
            System.out.println(bid);

            // The download row is removed only when the loader returns a book id. The SUCCESS
            // message carries that id.
            if (bid != -1) {
                this.libraryStore.deleteDownload(item.getUid());
                updateStatus(item, DownloadStatus.SUCCESS, bid);
            } else {
                updateStatus(item, DownloadStatus.FAILED_PROCESSING);
            }
        } catch (ValidationException e) {
            com.b.a.e.a(new Exception("Failed to parse book", e));

            System.out.println("Failed to parse book :(");
            System.out.println(e.getMessage());

            updateStatus(item, DownloadStatus.FAILED_PROCESSING);
        } catch (BookException e) {
            com.b.a.e.a(new Exception("Failed to parse book", e));

            System.out.println("Failed to parse book :(");
            System.out.println(e.getMessage());

            updateStatus(item, DownloadStatus.FAILED_PROCESSING);
        }
    }

    /**
     * A positive highBaseline reports progress against a whole-book total, offset by
     * baseDownloaded. Otherwise progress is reported against this response's Content-Length. A
     * text content type or an unknown length is treated as a server error. MalformedURLException
     * must be caught before IOException because it is a subclass of it. It becomes
     * XmlParseException, which callers do not retry.
     */
    private void saveStream(DownloadItem item, String fileName, URLConnection connection, long baseDownloaded, long highBaseline) throws RemoteException2, XmlParseException, DownloadCancelledException {

        InputStream is = null;
        FileOutputStream fos = null;

        try {

            // After 30 s without data, the read fails with an IOException and becomes a retryable
            // RemoteException2 instead of hanging.
            connection.setReadTimeout(30000);
            String contentTypeString = connection.getContentType();
            int fileLength = connection.getContentLength();

            if ((contentTypeString == null || !contentTypeString.startsWith("text/")) && fileLength != -1) {

                // Open a stream from the URL
                is = connection.getInputStream();

                // Open a file for writing to
                fos = new FileOutputStream(fileName);

                // 128 KiB buffer (128 × 1024).
                byte data[] = new byte[131072];
                int totalReadBytes = 0;
                int numReadBytes = 0;
                int count = 0;
                // read returns -1 at end of stream. A zero-byte read is written as a no-op.
                while ((numReadBytes = is.read(data)) >= 0) {

                    // Checked after each read, before writing. The partial file is left behind.
                    if (item.isCancelled()) {
                        throw new DownloadCancelledException();
                    }

                    // write out file
                    fos.write(data, 0, numReadBytes);

                    // update total read bytes from stream
                    totalReadBytes += numReadBytes;

                    // Progress is sent on the 1st, 101st, 201st and later reads, so at most once
                    // per 100 reads.
                    if (numReadBytes != 0 && count % 100 == 0) {

                        // Send download progress updates back to registered handler
                        if (highBaseline > 0) {
                            // For example, a track starting at base 3,000,000 with 500,000 bytes
                            // read reports 3,500,000 of the book total.
                            sendProgress(item.getUid(), totalReadBytes + baseDownloaded, highBaseline);
                        } else {
                            sendProgress(item.getUid(), totalReadBytes, fileLength);
                        }
                    }
                    count++;
                }

                fos.flush();
                fos.close();
                is.close();

            } else {
                // Assume non-binary data was returned. Try to extract message
                // from the content and log it.
                System.err.println("This is not a binary file.");

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }

                reader.close();

                // Throw an exception!!
                throw new RemoteException2("Non-binary data returned from Bookshare");
            }

        } catch (MalformedURLException e) {
            Log.w("Download problem (URL)", e);
            throw new XmlParseException("Bad URL sent", e);
        } catch (IOException e) {
            Log.w("Download problem (IO)", e);
            throw new RemoteException2("Couldn't connect to URL", e);
        } finally {
            // A cancel or a failed read leaves both open; closing a closed stream does nothing.
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
    }
}
