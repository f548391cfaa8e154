package org.linphone.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.linphone.AppClass;
import org.linphone.LinphonePreferences;

import timber.log.Timber;

public class BitmapSaverTask extends AsyncTask<Bitmap, Void, String> {
	private final static String TAG = BitmapSaverTask.class.getSimpleName();

	private Event event;
	private String filename;

	public BitmapSaverTask(String filename, Event event) {
		this.event = event;
		this.filename = filename;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Bitmap... bitmaps) {
		// kk is the 1-24 hour field. The time is written with dots, as in 05.03.2024_14.07.09_name,
		// because external storage may refuse ':' in file names.
		String formattedDate = DateFormat.format("dd.MM.yyyy_kk.mm.ss", System.currentTimeMillis()).toString();
		// Only the first bitmap is saved. Any further arguments are ignored.
		return savebitmap(formattedDate+"_"+filename, bitmaps[0]);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	private String savebitmap(String filename, Bitmap bmp) {
		Log.i(TAG, "savebitmap:"+filename);
		long start = System.currentTimeMillis();

		FileOutputStream out = null;
		try
		{
			File dir = new File(AppClass.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), LinphonePreferences.instance().getPhotoDirectory());
			dir.mkdirs();
			Timber.v("DirectoryAbsoutePath %s", dir.getAbsolutePath());
			String filePath = dir.getAbsolutePath()+"/"+filename;
			out = new FileOutputStream(filePath);
			// PNG is lossless, so the quality value of 100 has no effect.
			boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			Log.i(TAG, "savebitmap "+(System.currentTimeMillis()-start));
			// The finally block still closes the stream before this result is returned. A failed
			// compression gives null, as any other failure does.
			return saved ? filePath : null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any failure yields null, and onPostExecute passes it to the listener unchanged.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "onPostExecute");
		// Runs on the main thread, so the listener can update the UI directly.
		event.onFinished(result);
	}

	public interface Event {
		void onFinished(String filename);
	}
}
