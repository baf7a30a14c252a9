/*
 * Shows one doctor's profile, fetched by the id in Splash.oid, and lets the user ask a question,
 * call the doctor or toggle the doctor as a collected favourite. onCreate binds views and click
 * handlers, then showDoctorDetail sends the request; its onPostExecute fills the text views, loads
 * the photo and builds map. The collect handler stores that map in the shared
 * Splash.doctor_collect_item list and in MainDB. The collect and call handlers stay idle until the
 * response has filled map and phone.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.QiuyiAPP;
import com.common.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalTeamDetail extends Activity {
	private String id;
	/**
	 * Filled in onPostExecute with id, name, imgPath, job and skill; this object is what the
	 * collect button adds to and removes from the shared list.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();
	private Button backBtn;
	private Button askBtn;
	private Button collectBtn;
	private ImageView callImg;
	private int flag = 0;
	private String phone;
	private TextView profileTV;
	private TextView skillTV;
	private TextView phoneTV;
	private TextView nameTV;
	private TextView dnameTV;
	private TextView hjobTV;
	private TextView hnameTV;
	private ImageView pic;

	/**
	 * Photo shown in pic; it is recycled before a new one is loaded.
	 */
	Bitmap pngBM;
	Bitmap sdBM;

	private ProgressDialog mPgDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_detail_doctor_introduce);
		
		// Dismissed in onPostExecute once the response arrives.
		mPgDialog = new ProgressDialog(this);
		mPgDialog.setMessage("loading...");
		mPgDialog.show();

		nameTV = (TextView) findViewById(R.id.name);
		dnameTV = (TextView) findViewById(R.id.dname);
		hjobTV = (TextView) findViewById(R.id.hjob);
		hnameTV = (TextView) findViewById(R.id.hname);
		profileTV = (TextView) findViewById(R.id.profile);
		skillTV = (TextView) findViewById(R.id.skill);
		phoneTV = (TextView) findViewById(R.id.phone);

		// 返回
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 立即提问
		askBtn = (Button) findViewById(R.id.hurryask);
		askBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null Splash.uid counts as logged out, so the user gets the warning dialog
				// instead of the ask screen.
				if (Splash.uid == null) {
					warning("请登录后在进行提问！");
				} else {
					Intent intent = new Intent(HospitalTeamDetail.this,
							DiseaseDetailAsk.class);
					startActivity(intent);
				}
			}
		});

		// 收藏
		collectBtn = (Button) findViewById(R.id.collect);
		collectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flag tracks collected state: 0 means not collected, 1 means collected. It follows
				// the database once the profile arrives; until the map is filled (skill is its last
				// field) there is nothing to collect.
				if (!map.containsKey("skill")) {
					return;
				}
				if (flag == 0) {
					// 按钮换成已收藏图标＋信息提示收藏成功＋变量值变成＃１＃
					collectBtn.setBackgroundResource(R.drawable.collectp);
					Toast.makeText(HospitalTeamDetail.this, "收藏成功", Toast.LENGTH_SHORT)
							.show();
					// The same map instance, filled by showDoctorDetail, is added to the shared list
					// and the database.
					Splash.doctor_collect_item.add(map);
					// The same "0" second argument is passed to insertDoctorCollects,
					// deleteDoctorCollect and isDoctorCollect, so all three address the same set
					// of rows.
					MainDB.instance(HospitalTeamDetail.this).insertDoctorCollects(map, "0");
					flag = 1;
				}
				/* 已收藏时再次点击 */
				else {
					// 恢复为原图标＋信息提示删除收藏＋变量值变成＃０＃
					collectBtn.setBackgroundResource(R.drawable.collect);
					Toast.makeText(HospitalTeamDetail.this, "删除收藏",
							Toast.LENGTH_SHORT).show();
					flag = 0;
					// List.remove matches by equals, and HashMap equality compares entries, so the
					// first equal map in the shared list is removed; the database row is then
					// deleted by the id field set in onPostExecute.
					Splash.doctor_collect_item.remove(map);
					// 将该条收藏从数据库中删除
					MainDB.instance(HospitalTeamDetail.this).deleteDoctorCollect(
							id, "0");
				}
			}
		});

		// 立即咨询
		callImg = (ImageView) findViewById(R.id.call);
		callImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// phone is null until the response sets it, so a tap before loading finishes (or
				// after it failed) does nothing. Only this log line strips dashes; the dialed number
				// keeps them.
				if (phone == null) {
					return;
				}
				System.out.println("phone " + phone.replaceAll("-", ""));
				// ACTION_CALL places the call directly instead of opening the dialer, and it
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				startActivity(intent);
			}
		});

		// Called last, after every listener is set, so the views the response writes to are
		// already bound.
		showDoctorDetail();
	}

	public void showDoctorDetail() {

		// The request is keyed only by Splash.oid, which the list screen sets before starting this
		// activity; the intent's "id" extra is not read here.
		final String url = Splash.ip + "/appDoctor/getDoctor/";
		final Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("doctorid", Splash.oid);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Dismissed first, so a malformed response still closes the dialog and leaves the
				// fields empty.
				mPgDialog.dismiss();
				JSONObject jsonObject;
				String id, name, imgPath, dname, hname;
				String hjob = null;
				String profile, skill;

				try {
					JSONObject jsonObject1 = new JSONObject(result.toString());
					jsonObject = jsonObject1.getJSONObject("data");
					System.out.println("jsonObject = " + jsonObject.toString());

					id = jsonObject.getString("uid").toString();
					map.put("id", id);
					// The local id shadows the field, so the field is set explicitly; the collect
					// handler deletes by it.
					HospitalTeamDetail.this.id = id;
					// The stored state sets both flag and the icon, so reopening a collected
					// doctor shows the filled icon and the next tap removes the favourite.
					flag = MainDB.instance(HospitalTeamDetail.this).isDoctorCollect(id, "0") ? 1 : 0;
					collectBtn.setBackgroundResource(flag == 1 ? R.drawable.collectp : R.drawable.collect);

					name = jsonObject.getString("realname").toString();
					System.out.println("title = " + name);
					nameTV.setText(name);
					map.put("name", name);

					imgPath = jsonObject.getString("img").toString();
					map.put("imgPath", imgPath);

					pic = (ImageView) findViewById(R.id.img);
					try {
						// Releases a bitmap from an earlier load before replacing it; pngBM is set
						// to null so a failed getImage leaves no recycled bitmap behind.
						if (pngBM != null && !pngBM.isRecycled()){
							pngBM.recycle();
							pngBM = null;
						}
						
						// 获得图片资源
						pngBM = Util.getImage(imgPath);
						// 将图片显示到ImageView中
						if (pngBM != null) {
							// Only a non-null result is shown; otherwise the view keeps whatever
							// image it had.
							pic.setImageBitmap(pngBM);
							pic.setMaxHeight(120);
							pic.setMaxWidth(120);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					dname = "姓名：" + jsonObject.getString("realname").toString();
					dnameTV.setText(dname);

					hjob = "职称："
							+ jsonObject.getString("hospital_job").toString();
					hjobTV.setText(hjob);
					// The map stores the bare job title, without the label prefix used for the
					// text view.
					map.put("job", jsonObject.getString("hospital_job").toString());

					hname = "医院："
							+ jsonObject.getString("hospital").toString();
					hnameTV.setText(hname);

					profile = jsonObject.getString("profile").toString();
					profileTV.setText(profile);

					skill = jsonObject.getString("skill").toString();
					skillTV.setText(skill);
					map.put("skill", skill);

					// Fields are read in order; a missing key throws JSONException and skips every
					// later field, leaving phone null, so the call icon stays idle.
					phone = jsonObject.getString("free_phone").toString();
					phoneTV.setText(phone);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows msg in a dialog whose only button has an empty handler, so pressing it just closes the
	 * dialog.
	 */
	private void warning(String msg) {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage(msg)
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
}
