/*
 * Manages a library folder under the storage location chosen in the text settings, creating it
 * with a .nomedia marker and creating its downloads and .system subfolders on first use. Archives
 * and book folders are listed from downloads and tag folders from .system. Zip archives are
 * extracted only after every entry path is checked against the target. Other helpers report
 * external storage state and delete files or folder trees.
 */
package com.draletro.mobile.daisy.storage;

import android.content.Context;
import android.os.Environment;

import com.draletro.mobile.daisy.book.reader.FileFinder;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is layer between the application and the storage.
 * It provides services for reading and writting to the memory.
*/
public final class StorageUtils {

	public static String libraryDirName;
	/**
	 * Sub directory within libraryDirName for downloaded zip files.
	 */
	private static String downloadDirName;
	/**
	 * Sub directory within libraryDirName for internal data.
	 */
	private static String systemDirName;

	static {
		libraryDirName = "/DarwinLibrary/";
		downloadDirName = "downloads/";
		systemDirName = ".system/";
	}

	/**
	 * Every directory helper goes through here, so each call re-creates the library folder and its
	 * .nomedia file if they were removed; Android's media scanner skips folders holding a .nomedia
	 * file.
	 */
	private static File getBaseDir(Context context) throws IOException {
		File baseDir = new File(TextSettingsActivity.getStorageLocation(context));
		File libraryDir = new File(baseDir, libraryDirName);
		if (!libraryDir.exists() && !libraryDir.mkdirs()) {
			throw new IOException("Could not access Daisy directories.");
		}

		try {
			File nomedia = new File(libraryDir, ".nomedia");
			if (!nomedia.exists()) {
				// Only an IOException from createNewFile fails the call; it is printed and
				// rethrown with its message.
				nomedia.createNewFile();
			}
		} catch (IOException e) {
			System.out.println("Couldn't create the nomedia file"
					+ e.getMessage());
			throw new IOException("Couldn't create the nomedia file"
					+ e.getMessage());
		}
		return libraryDir;
	}
	
	public static File getSystemDir(Context context) throws IOException {
		File baseDir = getBaseDir(context);
		File systemDir = new File(baseDir, systemDirName);
		if (!systemDir.exists() && !systemDir.mkdirs()) {
			throw new IOException("Could not access Daisy directories.");
		}
		return systemDir;
	}

	public static String getDownloadFilePath(Context context, String fileName)
			throws IOException {
		File downloadDir = new File(getDownloadDir(context));
		// With fileName "book.zip" this yields <storage>/DarwinLibrary/downloads/book.zip; the
		// leading slash is joined as a child, not taken as a root.
		return new File(downloadDir, "/" + fileName).getPath();
	}

	public static String getDownloadDir(Context context) throws IOException {
		File baseDir = getBaseDir(context);
		File downloadDir = new File(baseDir, downloadDirName);
		if (!downloadDir.exists() && !downloadDir.mkdirs()) {
			throw new IOException("couldn't create download dir");
		}
		return downloadDir.getPath();
	}
	
	/**
	 * True for both read-write and read-only mounts; this checks Android's primary external
	 * storage state, not the settings location.
	 */
	public static boolean isStorageReadable() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
			System.out.println("Read/Write mounted");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			System.out.println("Read only mounted");
		} else {
			// Something else is wrong. It may be one of many other states,
			// but all we need to know is we can neither
			// read nor write
			mExternalStorageAvailable = false;
			System.out.println("External storage is unavailable");
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Only a read-write mount counts; read-only and every other state give false.
	 */
	public static boolean isStorageWritable() {
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
			System.out.println("Read/Write mounted");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
			System.out.println("Read only mounted");
		} else {
			// Something else is wrong. It may be one of many other states,
			// but all we need to know is we can neither
			// read nor write
			mExternalStorageWriteable = false;
			System.out.println("External storage is unavailable");
		}
		return mExternalStorageWriteable;
	}

	public static List<File> listArchives(Context context, List excludedNames)
			throws StorageException, IOException {
		List<File> archives = new ArrayList<File>(5);
		File[] archive = new File(StorageUtils.getDownloadDir(context))
				.listFiles(new ArchiveNameFilter(excludedNames));
		// Archives on non-writable storage raise StorageException; with none found, an empty list
		// returns without the write check.
		if ((archive.length > 0) && (!StorageUtils.isStorageWritable())) {
			throw new StorageException();
		}
		for (int i = 0; i < archive.length; i++) {
			archives.add(archive[i]);
		}
		return archives;
	}

	public static File[] listDirectories(Context context, List excludedDirs)
			throws IOException {
		return new File(StorageUtils.getDownloadDir(context))
				.listFiles(new DirectoryFilter(excludedDirs));
	}

	public static File[] listTagDirs(Context context) throws IOException {
		// Maps each file FileFinder returns for tags.db in the system folder to its parent folder,
		// keeping order and count.
		File[] tagFiles = FileFinder.findFilesByName(getSystemDir(context), "tags.db");
		File[] tagDirs = new File[tagFiles.length];
		for (int i = 0; i < tagFiles.length; i++) {
			tagDirs[i] = new File(tagFiles[i].getParent());
		}
		return tagDirs;
	}

	/**
	 * Returns true unless an exception is thrown; a null argument does nothing and returns true,
	 * and anything not a plain file goes to deleteRecursive.
	 */
	public static boolean deleteFile(File f) {
		boolean deleted = true;
		try {
			if (f != null){
				if (f.isFile()) {
					f.delete();
				}
				else {
					StorageUtils.deleteRecursive(f);
				}	
			}			
		} catch (Exception e) {
			deleted = false;
		}
		return deleted;
	}

	/**
	 * Recurses into subfolders, deletes files, then the folder itself; the result is that of the
	 * last delete, and a null listing yields true.
	 */
	private static boolean deleteRecursive(File fileOrDirectory) {
		boolean deleted = true;
		if (fileOrDirectory.exists()){
			File[] content = fileOrDirectory.listFiles();
			if (null == content) {
				return true;
			}
			for (int i = 0; i < content.length; i++) {
				if (content[i].isDirectory()) {
					StorageUtils.deleteRecursive(content[i]);
				} else {
					deleted = content[i].delete();
				}
				deleted = fileOrDirectory.delete();
			}
		}
		deleted = fileOrDirectory.delete();
		return deleted;
	}

	/**
	 * Before anything is written, each entry is resolved to a canonical path under dest;
	 * "../x.txt" with dest /a/b resolves to /a/x.txt, which lacks the prefix /a/b/, so extraction
	 * fails with IOException.
	 */
	public static void extractArchive(String orig, File dest, String pwd)
			throws IOException {
		try {
			ZipFile zipFile = new ZipFile(orig);
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(pwd);
			}
			String destPath = dest.getCanonicalPath();
			// The trailing separator keeps a sibling such as /a/bc from passing as inside /a/b.
			String destPrefix = destPath.endsWith(File.separator) ? destPath
					: destPath + File.separator;
			List headers = zipFile.getFileHeaders();
			if (headers != null) {
				for (int i = 0; i < headers.size(); i++) {
					FileHeader header = (FileHeader) headers.get(i);
					String entryPath = new File(dest, header.getFileName())
							.getCanonicalPath();
					if (!entryPath.equals(destPath)
							&& !entryPath.startsWith(destPrefix)) {
						throw new IOException("Archive entry is outside of the target dir: "
								+ header.getFileName());
					}
				}
			}
			zipFile.extractAll(dest.getPath());
		} catch (ZipException e) {
			throw new IOException(e.getMessage());
		}
	}

	public StorageUtils() {
	}
}
