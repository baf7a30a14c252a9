/*
 * Creates a local SQLite database with four text-only tables the first time it is opened. None of
 * the tables declares a key or constraint, so nothing stops a row being stored twice.
 */
package com.example.doctorsees;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens doctorSeeCollect.db with the hospital list and the disease, doctor and hospital
 * collection tables that MainDB reads and writes.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "doctorSeeCollect.db";
	/**
	 * Raising this number would call onUpgrade, whose empty body leaves the existing tables
	 * unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet, so editing these
		// statements has no effect on an installed database.
		db.execSQL("CREATE TABLE hospital_details (uid text, name text, address text, phone text, img_url text)");
		db.execSQL("CREATE TABLE disease_collects (id text, name text, uid text)");
		db.execSQL("CREATE TABLE doctor_collects (id text, name text, job text, skill text, img text, uid text)");
		db.execSQL("CREATE TABLE hospital_collects (id text, name text, address text, phone text, img text, uid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
