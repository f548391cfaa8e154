/*
 * Keeps one app-wide SQLite helper, built on LeftDB, whose database gets a table for AlarmEntity
 * when first created. Fields that are not plain columns are stored as Gson JSON. init must run
 * before getInstance, which returns null until then. generateAlarms builds random sample alarms.
 */
package org.linphone.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.andreyrage.leftdb.LeftDBUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.linphone.alarmsgallary.AlarmEntity;

public class DBUtils extends LeftDBUtils {

	private static DBUtils instance;

	private final static String DB_NAME = "bassintercom.sqlite";
	private final static int DB_VERSION = 1;

	private final Gson gson;

	private DBUtils(Context context) {
		gson = new Gson();
		setDBContext(context, DB_NAME, DB_VERSION);
	}

	public static final void init(Context context) {
		instance = new DBUtils(context);
	}

	public static DBUtils getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		createTable(db, AlarmEntity.class);
	}

	@Override
	protected String serializeObject(Object object) {
		return gson.toJson(object);
	}

	@Override
	protected <T> T deserializeObject(String value, Class<T> clazz, Type reflectedType) {
		// The reflected type is used instead of clazz so that generic fields such as lists keep
		// their element type.
		return gson.fromJson(value, reflectedType);
	}

	public static List<AlarmEntity> generateAlarms(int goalCount) {
		Random random = new Random();
		List<AlarmEntity> result = new ArrayList<>();
		for (int i = 0; i < goalCount; i++) {
			// This Date constructor counts years from 1900 and months from 0, so the years fall in
			// 1900–2099; day 0 rolls back to the last day of the previous month.
			Date randomDay = new Date(random.nextInt(200), random.nextInt(12), random.nextInt(28),
					random.nextInt(24), random.nextInt(60), random.nextInt(60));
			// Each alarm gets the index i in its id, its zone and its last argument, e.g. "ID3",
			// "Zone3", 3.
			AlarmEntity alarm = new AlarmEntity(randomDay.getTime(), "ID" + i, "Zone" + i, i);
			result.add(alarm);
		}
		return result;
	}
}
