package com.draletro.mobile.daisy.download;

import java.io.File;

/**
 * In-memory record of one queued download. Status, progress, uid and the cancel flag can change;
 * everything else is fixed at construction.
 */
public final class DownloadItem {

    private final String title;
    private final String author;
    private final com.draletro.mobile.daisy.c.a.database.BookSource source;
    private final String bookId;
    private final File file;
    private final File folder;
    private final int categoryId;
    private DownloadStatus status;
    private long bytesDone;
    private long bytesTotal;
    private boolean cancelled = false;

    private String apiKey = null;
    private String apiSecret = null;
    private String format = null;
    private String zipPassword = null;

    /**
     * Stays -1 until a database id is assigned through setUid.
     */
    private long uid = -1;


    /**
     * file may be null for entries that have no archive, such as re-imported folders. folder is
     * where the book's content is kept.
     */
    public DownloadItem(com.draletro.mobile.daisy.c.a.database.BookSource source, int categoryId,
                        String title, String author, String bookId, File file,
                        File folder) {
        this.source = source;
        this.title = title;
        this.author = author;
        this.bytesDone = 0;
        // -1 means the total size is not yet known.
        this.bytesTotal = -1;

        // Common bookId used to locate book on the internet.
        this.bookId = bookId;

        // Position on device to store download book temporarily.
        this.file = file;

        // Location where book will be extracted once downloaded.
        this.folder = folder;

        // The category ID this book should go into
        this.categoryId = categoryId;
    }

    /**
     * Sets bookshare API key
     *
     * @param format The format that must be downloaded.
     */
    public final void setBookshareParams(String apiKey, String apiSecret, String password, String format) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.format = format;
        // The password is returned by getZipPassword and used to extract the archive.
        this.zipPassword = password;
    }

    /**
     * Returns the download source.
     */
    public final com.draletro.mobile.daisy.c.a.database.BookSource getSource() {
        return this.source;
    }

    /**
     * Returns the title of the download.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Returns the author of the download.
     */
    public final String getAuthor() {
        return this.author;
    }

    /**
     * Returns the download status.
     */
    public final DownloadStatus getStatus() {
        return this.status;
    }

    /**
     * Sets the download status.
     */
    public final void setStatus(DownloadStatus newStatus) {
        this.status = newStatus;
    }

    /**
     * Returns a possibly temporarily file that is the target of the download
     */
    public final File getFile() {
        // Never returns null. A null file yields a File with an empty path, so callers can call
        // getName or delete on it directly.
        if (this.file == null) {
            return new File("");
        }
        return this.file;
    }

    /**
     * Returns where the final extraction should take place.
     */
    public final File getFolder() {
        return this.folder;
    }

    /**
     * Returns the identifier used to download the item.
     */
    public final String getBookId() {
        return this.bookId;
    }

    /**
     * Returns the database ID for the download.
     */
    public final long getUid() {
        return this.uid;
    }

    /**
     * Sets the database ID for the download.
     */
    public final void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Sets the amount of bytes downloaded and the total bytes used to track
     * download progress.
     *
     * @param done The amount of bytes downloaded.
     * @param total The total size of the download in bytes.
     */
    public final void setProgress(long done, long total) {
        this.bytesDone = done;
        this.bytesTotal = total;
    }

    /**
     * Returns the number of bytes downloaded.
     */
    public final long getBytesDone() {
        return this.bytesDone;
    }

    /**
     * Returns the number of bytes needed.
     */
    public final long getBytesTotal() {
        return this.bytesTotal;
    }

    /**
     * Returns the bookshare API Key.
     */
    public final String getApiKey() {
        if (this.zipPassword == null) return "";
        return this.apiKey;
    }

    /**
     * Returns the bookshare API Secret.
     */
    public final String getApiSecret() {
        if (this.zipPassword == null) return "";
        return this.apiSecret;
    }

    /**
     * Returns the bookshare (optional) format parameter.
     */
    public final String getFormat() {
        if (this.zipPassword == null) return "";
        return this.format;
    }

    /**
     * Returns the password for the zip file.
     */
    public final String getZipPassword() {
        if (this.zipPassword == null) return "";
        return this.zipPassword;
    }

    /**
     * Returns the category that this book should be placed in.
     */
    public final int getCategoryId() {
        return this.categoryId;
    }

    /**
     * Returns true if this download should be cancelled.
     */
    public final boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Sets the cancelled attribute for this download.
     */
    public final void cancel() {
        // One-way: nothing clears the flag. It takes effect only at saveStream's next read check.
        this.cancelled = true;
    }
}
