/*
 * Keeps a list of devices in a local SQLite table with one row per serial number, reached through
 * one lazily created shared instance. The constructor opens or creates the database file and the
 * table, so every other method can query at once. After close() the handle is gone, each method
 * returns 0, false, null or nothing, and the next getInstance call opens a fresh copy. Rows are
 * found two ways: by serial number in findDeviceBySn and saveDevice, and by zero-based position in
 * unordered query results in updateAlias and getDeviceAt.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minelix.dms500.mpc.local.DeviceInfo;

public class DeviceDatabase {
	public SQLiteDatabase database;
	public static volatile DeviceDatabase instance = null;
	
	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see only a fully
	 * built instance, and the second check inside the lock stops two threads from both creating
	 * one.
	 */
	public static DeviceDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (DeviceDatabase.class) {
				if (instance == null) {
					instance = new DeviceDatabase(context);
				}
			}
		}
		return instance;
	}
	
	public DeviceDatabase(Context context) {
		database = context.openOrCreateDatabase(
				"DMS500.db", Context.MODE_PRIVATE, null);
		// Columns other than _id have no declared type, so SQLite keeps each value in whatever
		// type it was stored with.
		database.execSQL("create table IF NOT EXISTS devicelist("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "sn,"
				+ "alias_name," + "product," + "version," + "ip," + "port)");
	}
	
	public void close() {
		if (database != null)
			database.close();
		// Clearing the shared instance makes the next getInstance build a new one, while any
		// caller still holding this object sees a null database.
		instance = null;
		database = null;
	}

	public int getDeviceCount() {
		if (database == null) {
			return 0;
		}
		Cursor cursor = database.query("devicelist", new String[] { "_id" },
				null, null, null, null, null);
		int count = 0;
		cursor.moveToFirst();
		// Counts by stepping through every row; on an empty table moveToFirst fails, the cursor is
		// already after the last row, and 0 is returned.
		while (!cursor.isAfterLast()) {
			count++;
			cursor.moveToNext();
		}
		cursor.close();
		return count;
	}

	public boolean isOpen() {
		return database != null;
	}

	public synchronized void clearDevices() {
		if (database == null) {
			return;
		}
		database.execSQL("DELETE FROM devicelist");
	}

	public synchronized boolean updateAlias(int position, String alias) {
		if (database == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = database.query("devicelist",
					new String[] { "_id" }, null, null, null, null, null);
			// position is a row index in query order, not an _id; for example 2 renames the third
			// row. A position past the end leaves no current row, so getInt throws, the catch
			// returns false, and finally still closes the cursor.
			cursor.moveToPosition(position);
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			ContentValues cv = new ContentValues();
			cv.put("alias_name", alias);
			database.update("devicelist", cv, "_id = ?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return true;
	}

	public DeviceInfo findDeviceBySn(String sn) {
		if (database == null) {
			return null;
		}
		DeviceInfo di = new DeviceInfo();
		Cursor cursor = database.query("devicelist", null, "sn=?",
				new String[] { sn }, null, null, null);
		// Only the first row matching the serial number is read; no match closes the cursor and
		// yields null.
		if (cursor.moveToFirst()) {
			di.ip = cursor.getString(cursor.getColumnIndex("ip"));
			di.sn = sn;
			di.alias_name = cursor
					.getString(cursor.getColumnIndex("alias_name"));
			di.product = cursor.getString(cursor.getColumnIndex("product"));
			di.version = cursor.getString(cursor.getColumnIndex("version"));
			di.port = cursor.getInt(cursor.getColumnIndex("port"));
			cursor.close();
		} else {
			cursor.close();
			return null;
		}
		return di;
	}

	public DeviceInfo getDeviceAt(int id) {
		if (database == null) {
			return null;
		}
		DeviceInfo di = new DeviceInfo();
		Cursor cursor = database
				.query("devicelist", null, null, null, null, null, null);
		// id is a zero-based row position, not the _id column. At or past the row count the cursor
		// is after the last row, the loop is skipped, and null is returned; otherwise the body
		// runs once and returns.
		cursor.moveToPosition(id);
		while (!cursor.isAfterLast()) {
			di.ip = cursor.getString(cursor.getColumnIndex("ip"));
			di.sn = cursor.getString(cursor.getColumnIndex("sn"));
			di.alias_name = cursor.getString(cursor.getColumnIndex("alias_name"));
			di.product = cursor.getString(cursor.getColumnIndex("product"));
			di.version = cursor.getString(cursor.getColumnIndex("version"));
			di.port = cursor.getInt(cursor.getColumnIndex("port"));
			cursor.close();
			return di;
		}
		cursor.close();
		return null;
	}

	public synchronized void saveDevice(DeviceInfo device) {
		if (database == null) {
			return;
		}
		// Insert-or-update keyed on serial number: a new serial inserts every field, a known one
		// overwrites every field except sn. Being synchronized keeps two saves from both finding
		// no row and inserting the same serial twice.
		DeviceInfo dev = this.findDeviceBySn(device.sn);
		if (dev == null) {
			ContentValues cv = new ContentValues();
			cv.put("product", device.product);
			cv.put("sn", device.sn);
			cv.put("version", device.version);
			cv.put("port", device.port);
			cv.put("ip", device.ip);
			cv.put("alias_name", device.alias_name);
			database.insert("devicelist", "serial_num", cv);
		} else {			
			ContentValues cv = new ContentValues();
			cv.put("product", device.product);
			cv.put("version", device.version);
			cv.put("port", device.port);
			cv.put("ip", device.ip);
			cv.put("alias_name", device.alias_name);
			database.update("devicelist", cv, "sn = ?", new String[] { device.sn });
		}
	}
}
