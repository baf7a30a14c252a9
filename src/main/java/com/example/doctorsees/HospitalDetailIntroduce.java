/*
 * Loads one doctor's record and shows name, title, hospital, profile, skills, phone and picture.
 * showDoctorDetail sends Splash.oid as "doctorid" to the doctor endpoint through an AsyncTask.
 * onPostExecute parses the "data" object and fills the views in order. Back closes the screen and
 * the ask button opens DiseaseDetailAsk.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.QiuyiAPP;
import com.common.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one doctor's details, fetched by Splash.oid.
 */
public class HospitalDetailIntroduce extends Activity {

	private TextView nameTV,dnameTV, hjobTV, hnameTV, profileTV,
			skillTV, phoneTV;
	
	private ImageView pic;
	
	private Button backBtn,askBtn;
	
	/**
	 * pngBM holds the picture only until it is handed to the ImageView.
	 */
	Bitmap pngBM,sdBM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_detail_doctor_introduce);

		nameTV = (TextView) findViewById(R.id.name);
		dnameTV = (TextView) findViewById(R.id.dname);
		hjobTV = (TextView) findViewById(R.id.hjob);
		hnameTV = (TextView) findViewById(R.id.hname);
		profileTV = (TextView) findViewById(R.id.profile);
		skillTV = (TextView) findViewById(R.id.skill);
		phoneTV = (TextView) findViewById(R.id.phone);
		
		backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();

			}
		});
		
		askBtn = (Button) this.findViewById(R.id.hurryask);
		askBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(HospitalDetailIntroduce.this,DiseaseDetailAsk.class);
				startActivity(intent);
			}
		});

		// The network fetch runs in the background; the fields, and the picture, follow when it
		// finishes.
		showDoctorDetail();

	}

	public void showDoctorDetail() {

		String url = Splash.ip + "/appDoctor/getDoctor/";

		Map<String, Object> params = new HashMap<String, Object>();
		// Splash.oid is read when onCreate calls this, so it must be set before the activity
		// starts.
		params.put("doctorid", Splash.oid);

		String encoding = "UTF-8";
		// The fetch runs on the AsyncTask's thread and the fields are filled in on the main thread.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... args) {
				// A null result would make result.toString() throw a NullPointerException. The
				// JSONException catch does not handle it.
				return QiuyiAPP.toGetData(url, params, encoding);
			}

			@Override
			protected void onPostExecute(String result) {
				System.out.println(" result = " + result);

				JSONObject jsonObject = null;
				JSONObject jsonObject2 = null;

				try {
					// Expected shape:
					// {"data":{"realname","img","hospital_job","hospital","profile","skill","free_phone"}}.
					// getString throws on a missing key, so every view after it keeps its layout
					// text. Without "skill", name, title, hospital and profile are shown, while
					// skill and phone are not.
					jsonObject = new JSONObject(result.toString());
					jsonObject2 = jsonObject.getJSONObject("data");
					System.out.println("jsonObject = " + jsonObject2.toString());
			
					/**
					 * 头部姓名
					 */
					String title = jsonObject2.getString("realname").toString();
					System.out.println("title = " + title);
					// realname fills both this header and the "姓名：" line below.
					nameTV.setText(title);
			
					/**
					 * 获取图片地址
					 */
					final String imgPath = Splash.http
							+ jsonObject2.getString("img").toString();
			
					// The ImageView is looked up only after the data arrives. Its path is
					// Splash.http followed by the relative "img" value.
					pic = (ImageView) findViewById(R.id.img);
			
					try {
				
						// This call sits in onPostExecute, so it runs on the main thread. A null
						// bitmap shows the logo_s drawable instead.
						pngBM = Util.getImage(imgPath);

						if (pngBM == null) {

							pic.setImageResource(R.drawable.logo_s);
						} else {
					
							pic.setImageBitmap(pngBM);
							pic.setMaxHeight(120);
							pic.setMaxWidth(120);
							// The field drops its reference once the ImageView holds the bitmap.
							pngBM = null;
						}
				
					} catch (java.lang.OutOfMemoryError e) {
						// OutOfMemoryError is an Error, not an Exception, so it needs its own
						// catch. After either failure the picture stays unset and the text fields
						// are still filled.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					/**
					 * 姓名
					 */
					String dname = "姓名：" + jsonObject2.getString("realname").toString();
					dnameTV.setText(dname);
			
					/**
					 * 职称
					 */
					String hjob = "职称：" + jsonObject2.getString("hospital_job").toString();
					hjobTV.setText(hjob);
			
					/**
					 * 医院
					 */
					String hname = "医院：" + jsonObject2.getString("hospital").toString();
					hnameTV.setText(hname);
			
					/**
					 * 简介
					 */
					String profile = jsonObject2.getString("profile").toString();
					profileTV.setText(profile);
			
					/**
					 * 擅长
					 */
					String skill = jsonObject2.getString("skill").toString();
					skillTV.setText(skill);
			
					/**
					 * 电话
					 */
					String phone = jsonObject2.getString("free_phone").toString();
					phoneTV.setText(phone);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

}
