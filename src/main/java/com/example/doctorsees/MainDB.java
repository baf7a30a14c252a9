/*
 * Stores hospital lists and per-user favourite diseases, doctors and hospitals in SQLite tables,
 * and reads them back as lists of string-keyed maps. Every method follows the same pattern: it
 * gets a writable database from mHelper into the shared field mDB, runs its SQL, then closes mDB
 * in a finally block, so no connection stays open between calls. Inserts run inside a transaction
 * that is marked successful only after every row is written, so an exception is logged and the
 * whole call is rolled back. Reads close their cursor before the database, and return an empty
 * list, false or 0 when no row matches.
 */
package com.example.doctorsees;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainDB {


	private static final String TAG = MainDB.class.getSimpleName();
	/**
	 * Source of the database handle; every method asks it for a writable database at its start.
	 */
	private DataBaseHelper mHelper;
	/**
	 * Overwritten by each method and closed at that method's end, so it holds no open connection
	 * between calls.
	 */
	private SQLiteDatabase mDB;
	private static MainDB sDBManager;
	Bitmap pngBM;

	/**
	 * The constructor is public, so callers can also create separate instances, each with its own
	 * helper, besides the shared one from instance.
	 */
	public MainDB(Context context) {
		mHelper = new DataBaseHelper(context);
	}
	

	/**
	 * Builds the shared object on the first call and returns that same object afterwards; the
	 * context passed on later calls is not used.
	 */
	public static MainDB instance(Context context) {
		if (sDBManager == null) {
			synchronized (MainDB.class) {
				sDBManager = new MainDB(context);
			}
		}
		return sDBManager;
	}
	
	/*
	 * 插入列表信息
	 */
	public void insertHospitalDetals(ArrayList<HashMap<String, Object>> hospitals) {
		// Writes each map as one hospital_details row, reading the keys uid, hospital_name,
		// address, phone and himg through toString, so a missing key throws and is caught below.
		// Example: with three maps where the third lacks phone, setTransactionSuccessful is
		// skipped, and endTransaction rolls back the first two rows too.
		mDB = mHelper.getWritableDatabase();
		mDB.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < hospitals.size(); i++) {
				String uid = hospitals.get(i).get("uid").toString();
				String hospita_name = hospitals.get(i).get("hospital_name").toString();
				String address = hospitals.get(i).get("address").toString();
				String phone = hospitals.get(i).get("phone").toString();
				String himgurl = hospitals.get(i).get("himg").toString();
				
				mDB.execSQL("insert into hospital_details(uid, name, address, phone, img_url) values(?,?,?,?,?)",
						new Object[] {uid, hospita_name, address, phone, himgurl});
			}
			mDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		} finally {
				// endTransaction runs before close whether or not the loop finished, and commits
				// only if setTransactionSuccessful was reached.
				mDB.endTransaction(); // 处理完成
			mDB.close();
		}
	}
	
	/**
	 * Same steps and same hospital_details table as insertHospitalDetals, with the same
	 * all-or-nothing rollback when any map lacks a key.
	 */
	public void insertHospital(ArrayList<HashMap<String, Object>> hospitals) {
		mDB = mHelper.getWritableDatabase();
		mDB.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < hospitals.size(); i++) {
				String uid = hospitals.get(i).get("uid").toString();
				String hospita_name = hospitals.get(i).get("hospital_name").toString();
				String address = hospitals.get(i).get("address").toString();
				String phone = hospitals.get(i).get("phone").toString();
				String himgurl = hospitals.get(i).get("himg").toString();
				
				mDB.execSQL("insert into hospital_details(uid, name, address, phone, img_url) values(?,?,?,?,?)",
						new Object[] {uid, hospita_name, address, phone, himgurl});
			}
			mDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		} finally {
				mDB.endTransaction(); // 处理完成
			mDB.close();
		}
	}

	/*
	 * 获取数据信息
	 */
	public List<Map<String, Object>> getHospitalDetals() {
		// Column name is returned under the key hospital_name and column img_url under img_url, so
		// the image URL comes back under a different key from the himg key the insert methods
		// read.
		mDB = mHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			// The third argument is a cancellation signal; null means the query cannot be
			// cancelled.
			cursor = mDB.rawQuery("select * from hospital_details", null, null);
			while (cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String hospita_name = cursor.getString(cursor.getColumnIndex("name"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String himgurl = cursor.getString(cursor.getColumnIndex("img_url"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("hospital_name", hospita_name);
				map.put("address", address);
				map.put("phone", phone);
				map.put("img_url", himgurl);
				listData.add(map);
			}
			// The finally block still runs after this return, closing the cursor and the database
			// before the caller receives the list.
			return listData;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
	}
	
	/*
	 * 获取表数量
	 */
	public int getHospitalDetailsCount() {
		mDB = mHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// count(*) yields exactly one row; the alias count lets getColumnIndex find it, so the
			// final return 0 is only a fallback.
			cursor = mDB.rawQuery("select count(*) as count from hospital_details", null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("count"));
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return 0;
	}
	
	/**
	 * Stores one favourite disease for userId in disease_collects. The method makes no duplicate
	 * check of its own; isDiseaseCollect tells whether an id and user pair is already stored.
	 */
	public void insertDiseaseCollects(HashMap<String, Object> disease, String userId) {
		if(disease != null) {
			mDB = mHelper.getWritableDatabase();
			mDB.beginTransaction();
			
			try {
	
				// A null disease map skips the insert silently; a map missing "id" or "name" fails
				// inside the try and is only logged.
				String id = disease.get("id").toString();
				String name = disease.get("name").toString();
				mDB.execSQL("insert into disease_collects(id, name, uid) values(?,?,?)", new Object[] {id, name, userId});
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage(), e);
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
		}
	}
	
	/**
	 * Returns only rows whose uid equals userId, each as a map with id and name; an unknown user
	 * gives an empty list.
	 */
	public ArrayList<HashMap<String, Object>> getDiseaseCollects(String userId) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>(0);
		Cursor cursor = null;
		mDB = mHelper.getWritableDatabase();
		try {
			cursor =  mDB.rawQuery("select * from disease_collects where uid = ?", new String[] {userId});
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);

				list.add(map);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return list;
	}
	
	public boolean isDiseaseCollect(String id, String userId) {
		Cursor cursor = null;
		mDB = mHelper.getWritableDatabase();
		try {
			cursor = mDB.rawQuery("select * from disease_collects where id = ? and uid = ?",new String[] {id, userId});
			// The loop returns on the first matching row, so it works as an existence test;
			// finally still closes the cursor and the database.
			while (cursor.moveToNext()) 
				return true;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return false;
	}
	
	/**
	 * Runs without a transaction; a failure is logged and swallowed, and a pair that is not stored
	 * simply deletes nothing.
	 */
	public void deleteDiseaseCollect(String id, String userId) {
		mDB = mHelper.getWritableDatabase();
		try {
			mDB.execSQL("delete from disease_collects where id = ? and uid = ?", new String[] {id, userId});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			mDB.close();
		}
	}
	
	public int getDiseaseCollectCount(String uid) {
		mDB = mHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Counts favourites of this user only; rows of other users are not included.
			cursor = mDB.rawQuery("select count(*) as count from disease_collects where uid = ?", new String[] {uid});
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("count"));
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return 0;
	}
	
	
	/**
	 * Reads the keys id, name, job, skill and imgPath, storing imgPath in the img column; a
	 * missing key is logged and the insert rolled back.
	 */
	public void insertDoctorCollects(HashMap<String, Object> doctor, String userId) {
		if(doctor != null) {
			mDB = mHelper.getWritableDatabase();
			mDB.beginTransaction();
			
			try {
	
				String id = doctor.get("id").toString();
				String name = doctor.get("name").toString();
				String job = doctor.get("job").toString();
				String skill = doctor.get("skill").toString();
				String img = doctor.get("imgPath").toString();
				mDB.execSQL("insert into doctor_collects(id, name, job, skill, img, uid) values(?,?,?,?,?,?)", new Object[] {id, name, job, skill, img, userId});
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage(), e);
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
		}
	}
	
	/**
	 * Takes no user id and returns the rows of every user. The img column is not copied, so each
	 * map holds only id, name, job and skill.
	 */
	public ArrayList<HashMap<String, Object>> getDoctorCollects() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>(0);
		Cursor cursor = null;
		mDB = mHelper.getWritableDatabase();
		try {
			cursor =  mDB.rawQuery("select * from doctor_collects ", null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String job = cursor.getString(cursor.getColumnIndex("job"));
				String skill = cursor.getString(cursor.getColumnIndex("skill"));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);
				map.put("job", job);
				map.put("skill", skill);

				list.add(map);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return list;
	}
	
	public boolean isDoctorCollect(String id, String userId) {
		Cursor cursor = null;
		mDB = mHelper.getWritableDatabase();
		try {
			// Matches on both id and user, so the same doctor saved by another user does not
			// count.
			cursor = mDB.rawQuery("select * from doctor_collects where id = ? and uid = ?",new String[] {id, userId});
			while (cursor.moveToNext()) 
				return true;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return false;
	}
	
	/**
	 * Removes this user's entry only; errors are logged, not thrown.
	 */
	public void deleteDoctorCollect(String id, String userId) {
		mDB = mHelper.getWritableDatabase();
		try {
			mDB.execSQL("delete from doctor_collects where id = ? and uid = ?", new String[] {id, userId});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			mDB.close();
		}
	}
	
	public int getDoctorCollectCount(String uid) {
		
		mDB = mHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Per-user count, while getDoctorCollects returns the rows of all users, so the two
			// can differ.
			cursor = mDB.rawQuery("select count(*) as count from doctor_collects where uid = ?", new String[] {uid});
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("count"));
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return 0;
	}
	
	/**
	 * Reads the keys id, name, address, phone and img; a missing key is logged and the insert
	 * rolled back.
	 */
	public void insertHospitalCollects(HashMap<String, Object> hospital, String userId) {
		if(hospital != null) {
			mDB = mHelper.getWritableDatabase();
			mDB.beginTransaction();
			
			try {
	
				String id = hospital.get("id").toString();
				String name = hospital.get("name").toString();
				String address = hospital.get("address").toString();
				String phone = hospital.get("phone").toString();
				String img = hospital.get("img").toString();
				mDB.execSQL("insert into hospital_collects(id, name, address, phone, img, uid) values(?,?,?,?,?,?)", new Object[] {id, name, address, phone, img, userId});
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage(), e);
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
		}
	}
	
	/**
	 * Returns the rows of every user, each with id, name, address, phone and img.
	 */
	public ArrayList<HashMap<String, Object>> getHospitalCollects() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>(0);
		Cursor cursor = null;
		mDB = mHelper.getWritableDatabase();
		try {
			cursor =  mDB.rawQuery("select * from hospital_collects ", null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String img = cursor.getString(cursor.getColumnIndex("img"));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);
				map.put("address", address);
				map.put("phone", phone);
				map.put("img", img);
				list.add(map);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return list;
	}
	
	public boolean isHospitalCollect(String id, String userId) {
		Cursor cursor = null;
		mDB = mHelper.getWritableDatabase();
		try {
			// True as soon as one row matches both id and user; the cursor is closed before
			// returning.
			cursor = mDB.rawQuery("select * from hospital_collects where id = ? and uid = ?",new String[] {id, userId});
			while (cursor.moveToNext()) 
				return true;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return false;
	}
	
	public void deleteHospitalCollect(String id, String userId) {
		mDB = mHelper.getWritableDatabase();
		try {
			// Deletes only rows matching both id and userId; no transaction is used.
			mDB.execSQL("delete from hospital_collects where id = ? and uid = ?", new String[] {id, userId});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			mDB.close();
		}
	}
	
	public int getHospitalCollectCount(String uid) {
		mDB = mHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Counts this user's rows only, unlike getHospitalCollects which reads every user's
			// rows.
			cursor = mDB.rawQuery("select count(*) as count from hospital_collects where uid = ?", new String[] {uid});
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("count"));
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDB.close();
		}
		return 0;
	}

}
