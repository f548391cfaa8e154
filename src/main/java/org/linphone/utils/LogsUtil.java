/*
 * Builds a zip of the app's numbered log files on an AsyncTask background thread and passes the
 * archive to a callback on the main thread. The archive is written to a fixed file under a logs
 * folder in the app's files directory, and cleanLogs deletes that whole folder. The callback runs
 * only after a successful build.
 */
package org.linphone.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogsUtil {
	public interface Callback {
		void onLogZipCreated(File zipLog);
	}

	/**
	 * The size of each chunk read from a log file and written into the zip.
	 */
	private static final int BUFFER = 2048;
	private static final String OUTPUT_DIR = "logs";
	private static final String OUTPUT_FILE_NAME = "logs.zip";
	private static final String INPUT_FILE_NAME = "linphone%d.log";

	public static void createLogZip(final Context context, final Callback callback) {
		new AsyncTask<Void, Void, File>() {

			@Override
			protected File doInBackground(Void... params) {
				try {
					File dataPath = context.getFilesDir();
					File outputDir = new File(dataPath, OUTPUT_DIR);
					if (!outputDir.exists()) {
						outputDir.mkdirs();
					}

					// Any earlier archive is deleted first, so the zip holds only the logs present
					// during this run.
					File fileZip = new File(outputDir, OUTPUT_FILE_NAME);
					if (fileZip.exists()) {
						fileZip.delete();
					}

					fileZip.createNewFile();
					BufferedInputStream origin;
					FileOutputStream dest = new FileOutputStream(fileZip);
					ZipOutputStream out = new ZipOutputStream(
							new BufferedOutputStream(dest));
					byte data[] = new byte[BUFFER];

					File fileIn = new File(dataPath,
							String.format(Locale.getDefault(), INPUT_FILE_NAME, 1));
					// Stops at the first missing index, so if linphone3.log is absent,
					// linphone4.log and later are left out. Entries are named log1, log2 and so
					// on.
					// The streams are closed on failure too.
					try {
						for (int i = 1; fileIn.exists(); fileIn = new File(dataPath,
								String.format(Locale.getDefault(), INPUT_FILE_NAME, ++i))) {
							FileInputStream fi = new FileInputStream(fileIn);
							origin = new BufferedInputStream(fi, BUFFER);
							ZipEntry entry = new ZipEntry("log" + i);

							try {
								out.putNextEntry(entry);
								int count;
								while ((count = origin.read(data, 0, BUFFER)) != -1) {
									out.write(data, 0, count);
								}
							} finally {
								origin.close();
							}
						}
					} finally {
						out.close();
					}
					return fileZip;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(File zipFile) {
				super.onPostExecute(zipFile);
				// Runs on the main thread. The callback fires only when a file was returned and
				// still exists.
				if (zipFile != null && zipFile.exists()) {
					callback.onLogZipCreated(zipFile);
				}
			}
		}.execute((Void) null);
	}

	public static void cleanLogs(Context context) {
		File dataPath = context.getFilesDir();
		File outputDir = new File(dataPath, OUTPUT_DIR);
		if (outputDir.exists()) {
			deleteRecursive(outputDir);
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete does not remove a directory
	 * that still has contents.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}
}
