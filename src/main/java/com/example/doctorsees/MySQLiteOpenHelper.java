/*
 * Manages doctorSee.db, which holds a single table of auto-numbered disease names, with methods to
 * read every row, append a name and delete by id. onCreate builds the table the first time the
 * database is opened. onUpgrade runs when DATABASE_VERSION is higher than the stored version: it
 * drops the table and rebuilds it, so stored names are lost.
 */
package com.example.doctorsees;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {


	public static final String DISEASE_ID= "disease_id";
	public static final String DISEASE_NAME = "cid3_name";

	private static final String TABLE_NAME = "disease_table"; // 表的名字
	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "doctorSee.db"; // 数据库的名字

	public MySQLiteOpenHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		// context 上下文
		// name 数据库名字
		// factory 游标工厂
		// version 数据库模型版本
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQL 语句
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + DISEASE_ID
				+ " INTEGER primary key autoincrement, " + DISEASE_NAME+" text);";
		// 执行创建数据库的操作
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 删除原数据库表
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		// 重新创建数据库
		onCreate(db);
		Log.v("Himi", "onUpgrade");
	}

	// 查询，返回一个表的内容
	public Cursor select() {
		// 只读
		SQLiteDatabase db = this.getReadableDatabase();
		
		// All-null arguments select every column and row; the caller must close the returned
		// cursor.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	// 插入，键值对，返回值为插入新行的行号
		public long insert(String cid3) {
			// 可读可写
			SQLiteDatabase db = this.getWritableDatabase();
			// 内容值
			ContentValues cv = new ContentValues();
			
			cv.put(DISEASE_NAME, cid3);
			// 进行数据库插入操作，返回行号
			long row = db.insert(TABLE_NAME, null, cv);
			// db.insert returns the new row id, or -1 when the insert fails; disease_id is not set
			// here, so autoincrement assigns it.
			return row;
		}
	
	// 删除指定id的行

		public void delete(int id) {

			// 可写
			SQLiteDatabase db = this.getWritableDatabase();
			String where = DISEASE_ID + " = ?";
			// The id is bound as text; an id that is not present deletes nothing.
			String[] whereValue = { Integer.toString(id) };
			db.delete(TABLE_NAME, where, whereValue);
		}

}
