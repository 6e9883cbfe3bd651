package com.draletro.mobile.daisy.download;

/**
 * State of a row in the download queue. The codes are stored in Downloads.status; the labels are
 * shown to the user.
 */
public enum DownloadStatus {
	QUEUED(1, "Queued"),
	DOWNLOADING(2, "Downloading"),
	EXTRACTING(3, "Extracting"),
	PROCESSING(4, "Processing"),
	RETRYING_PROCESSING(5, "Waiting to process"),
	SUCCESS(6, "Complete"),
	FAILED_DOWNLOADING(7, "Download failed"),
	FAILED_EXTRACTING(8, "Extraction failed"),
	FAILED_PROCESSING(9, "Processing failed"),
	DELETING(10, "Deleting"),
	DELETED(11, "Deleted");

	private final int code;
	private final String label;

	private DownloadStatus(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public final int getCode() {
		return code;
	}

	public static DownloadStatus fromCode(int code) {
		for (DownloadStatus status : values()) {
			if (status.code == code) return status;
		}
		return null;
	}

	@Override
	public final String toString() {
		return label;
	}
}
