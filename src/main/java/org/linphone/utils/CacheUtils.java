/*
 * Loads the Cache from private shared preferences, lets a caller inspect or change it, and writes
 * it back as JSON only when the caller asks.
 */
package org.linphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

public class CacheUtils {

	public interface Event {
		boolean save(Cache cache);
	}

	private static final String TAG = CacheUtils.class.getSimpleName();
	private SharedPreferences sharedPref;

	public CacheUtils(Context context) {
		this.sharedPref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Starts from a fresh Cache when nothing is stored. The stored copy is saved again only when
	 * event.save returns true. apply() writes asynchronously. Calls are serialized on this
	 * CacheUtils instance only.
	 */
	public synchronized void getCache(Event event) {
		Cache cache = new Cache();
		if (sharedPref.contains(Cache.TAG)) {
			cache = new Gson().fromJson(sharedPref.getString(Cache.TAG, null), Cache.class);
			Log.i(TAG, "read:" + cache);
		}

		if (event.save(cache)) {
			Log.i(TAG, "save:" + cache);
			sharedPref.edit().putString(Cache.TAG, new Gson().toJson(cache)).apply();
		}
	}
}
