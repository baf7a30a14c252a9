/*
 * Shows the welcome layout for two seconds, then starts QuestionMain and finishes itself. Its
 * public static fields are state the screens share: a screen writes an id or a row map here just
 * before starting the next one, which reads it back, e.g. AnswerFragment sets aid for
 * DiseaseAnswerDetail.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.common.DoctorSeeConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: shows the welcome screen, then opens QuestionMain. It also holds the state that
 * the screens share.
 */
public class Splash extends Activity {
	/** The back end's base URL: the system property doctorsee.ip, else the configured host. */
	public static String ip = System.getProperty("doctorsee.ip", "http://" + DoctorSeeConfig.URL);
	/**
	 * Prefix for image paths from replies; DoctorFragment appends each doctor's img field to it.
	 */
	public static String http = DoctorSeeConfig.IMAGEURL;
	/**
	 * Static fields live as long as the process, so a value stays until another screen overwrites
	 * it and is gone after the process restarts.
	 */
	public static String username, uid, sid, pid, cid, pidET, cidET, cid2, cityid, bid, oid, fid,
			eid, aid, search, pic, hname, haddress, hphone, collectHospitalID, collectDoctorID,
			hotdiscuss_detail_json;
	public static String[] age = { "0-6岁", "7-17岁", "18-30岁", "31-45岁", "46-60岁", "60岁以上" };
	public static ArrayList<HashMap<String, Object>> hospital_item = new ArrayList<HashMap<String, Object>>(),
			hospital_home_team_item = new ArrayList<HashMap<String, Object>>(),
			hotdiscuss_item = new ArrayList<HashMap<String, Object>>(),
			hotdiscuss_collect_item = new ArrayList<HashMap<String, Object>>(),
			hotdetail_item = new ArrayList<HashMap<String, Object>>(),
			personal_myquestion = new ArrayList<HashMap<String, Object>>(),
			disease_detail_interview_item = new ArrayList<HashMap<String, Object>>(),
			search_detail_answer_item = new ArrayList<HashMap<String, Object>>(),
			doctor_collect_item = new ArrayList<HashMap<String, Object>>(),
			hospital_collect_item = new ArrayList<HashMap<String, Object>>(),
			disease_collect_item = new ArrayList<HashMap<String, Object>>();
	public static HashMap<String, Object> hot_detail, hospitail_detail, disease_detail, answer_detail;

	/**
	 * Delay in milliseconds before QuestionMain starts.
	 */
	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// new Handler() binds to the looper of the calling thread, here the main thread, so run
		// executes on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Splash.this, QuestionMain.class));
				// finish removes the welcome screen from the back stack, so Back from QuestionMain
				// does not return to it.
				finish();
			}
		}, SPLASH_TIME);
	}
}
