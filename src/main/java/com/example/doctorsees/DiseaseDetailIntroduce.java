/*
 * Shows one doctor's profile and lets the user collect the doctor, call the listed phone or ask a
 * question. The profile is fetched from the server's getDoctor endpoint on a worker thread while a
 * progress dialog is up. The shared HashMap map starts with the intent's id, and onPostExecute
 * fills it with profile fields. When the doctor is collected, the same map is stored in
 * Splash.doctor_collect_item and MainDB. flag carries the collected state between the database
 * checks and the collect button, and phone gates the call icon until the profile arrives.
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

public class DiseaseDetailIntroduce extends Activity {
	private Button backBtn, collectBtn, askBtn;
	private ImageView pic, callImg;
	private TextView nameTV, dnameTV, hjobTV, hnameTV, profileTV, skillTV,
			phoneTV;

	private String id, phone;
	/**
	 * 1 when collected and 0 otherwise; it mirrors the collect button's drawable.
	 */
	private int flag = 0;

	private ProgressDialog mPgDialog = null;
	Bitmap pngBM, sdBM;

	/**
	 * Collect entry: the id from the intent plus uid, imgPath, name, job and skill from the
	 * profile. Hospital and profile text are shown on screen but not stored here.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_detail_doctor_introduce);

		mPgDialog = new ProgressDialog(DiseaseDetailIntroduce.this);
		mPgDialog.setMessage("loading..."); // 设置内容
		// Dismissed in onPostExecute, so it stays up until the fetch returns.
		mPgDialog.show();

		id = this.getIntent().getStringExtra("id");
		map.put("id", id);

		nameTV = (TextView) findViewById(R.id.name);
		dnameTV = (TextView) findViewById(R.id.dname);
		hjobTV = (TextView) findViewById(R.id.hjob);
		hnameTV = (TextView) findViewById(R.id.hname);
		profileTV = (TextView) findViewById(R.id.profile);
		skillTV = (TextView) findViewById(R.id.skill);
		phoneTV = (TextView) findViewById(R.id.phone);

		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DiseaseDetailIntroduce.this.finish();
			}

		});
		collectBtn = (Button) findViewById(R.id.collect);
		collectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// flag 0 means not collected; clicking toggles the state and the database entry
				// together. Until the profile has filled the map (skill is its last field) there is
				// nothing to collect.
				if (!map.containsKey("skill")) {
					return;
				}
				if (flag == 0) {
					collectBtn.setBackgroundResource(R.drawable.collectp);
					Toast.makeText(DiseaseDetailIntroduce.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
					Splash.doctor_collect_item.add(map);
					Splash.collectDoctorID = id;
					// Stored under the intent id with type "0", the same type used by the delete
					// and both isDoctorCollect checks.
					MainDB.instance(DiseaseDetailIntroduce.this)
							.insertDoctorCollects(map, "0");
					flag = 1;
				} else {
					collectBtn.setBackgroundResource(R.drawable.collect);
					Toast.makeText(DiseaseDetailIntroduce.this, "删除收藏",
							Toast.LENGTH_SHORT).show();
					// Removal deletes from the database and takes the entry out of
					// Splash.doctor_collect_item.
					flag = 0;
					Splash.doctor_collect_item.remove(map);
					// 从数据库删除收藏条目
					MainDB.instance(DiseaseDetailIntroduce.this)
							.deleteDoctorCollect(id, "0");
				}
			}

		});

		// Initial state is checked with isDoctorCollect on the intent id; it is later replaced by
		// isDoctorCollect on Splash.fid once the profile arrives.
		boolean hasCollect = MainDB.instance(DiseaseDetailIntroduce.this)
				.isDoctorCollect(id, "0");
		if (hasCollect) {
			flag = 1;
			collectBtn.setBackgroundResource(R.drawable.collectp);
		} else {
			flag = 0;
			collectBtn.setBackgroundResource(R.drawable.collect);
		}

		askBtn = (Button) findViewById(R.id.hurryask);
		askBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null Splash.uid counts as not logged in, so a warning dialog is shown instead
				// of the ask screen. The ask screen is started without an "area" extra.
				if (Splash.uid == null) {
					warning("请登录后在进行提问！");
				} else {
					Intent intent = new Intent(DiseaseDetailIntroduce.this,
							DiseaseDetailAsk.class);
					startActivity(intent);
				}

			}

		});

		callImg = (ImageView) findViewById(R.id.call);
		callImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials straight away and needs the call-phone permission; phone is
				// null until the profile loads, and a tap before then does nothing.
				if (phone == null) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				startActivity(intent);
			}
		});
		showDoctorDetail();
	}

	public void showDoctorDetail() {
		// The profile requested is the one for Splash.fid, not the intent's id.
		final String url = Splash.ip + "/appDoctor/getDoctor/";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("doctorid", Splash.fid);

		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mPgDialog.dismiss();
				JSONObject jsonObject;
				try {
					// Fields are read from the nested "data" object. A missing field throws
					// JSONException and stops the remaining view updates, although the progress
					// dialog is already dismissed.
					jsonObject = new JSONObject(result.toString()).getJSONObject("data");
					System.out.println("jsonObject = " + jsonObject.toString());
					Object uid = jsonObject.getString("uid");
					map.put("uid", uid);

					String title = jsonObject.getString("realname").toString();
					System.out.println("title = " + title);
					nameTV.setText(title);

					String imgPath = jsonObject.getString("img").toString();

					map.put("imgPath", imgPath);
					pic = (ImageView) findViewById(R.id.img);
					try {
						// Any earlier bitmap is recycled before Util.getImage loads the new one.
						// Image errors are caught here so the text fields below still fill.
						if ((pngBM != null) && (!pngBM.isRecycled())) {
							pngBM.recycle();
							pngBM = null;
						}
						pngBM = Util.getImage(imgPath);
						if (pngBM != null) {
							pic.setImageBitmap(pngBM);
							// Caps the view at 120 by 120 pixels.
							pic.setMaxHeight(120);
							pic.setMaxWidth(120);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					String dname = "姓名："
							+ jsonObject.getString("realname").toString();
					dnameTV.setText(dname);
					map.put("name", jsonObject.getString("realname").toString());

					String hjob = "职称："
							+ jsonObject.getString("hospital_job").toString();
					hjobTV.setText(hjob);
					map.put("job", jsonObject.getString("hospital_job").toString());

					String hname = "医院："
							+ jsonObject.getString("hospital").toString();
					hnameTV.setText(hname);

					String profile = jsonObject.getString("profile").toString();
					profileTV.setText(profile);

					String skill = jsonObject.getString("skill").toString();
					skillTV.setText(skill);
					map.put("skill", skill);

					// phone becomes non-null here, which lets the call icon dial.
					phone = jsonObject.getString("free_phone").toString();
					phoneTV.setText(phone);

					boolean hasCollect = MainDB.instance(DiseaseDetailIntroduce.this)
							.isDoctorCollect(Splash.fid, "0");
					if (hasCollect) {
						flag = 1;
						collectBtn.setBackgroundResource(R.drawable.collectp);
					} else {
						flag = 0;
						collectBtn.setBackgroundResource(R.drawable.collect);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// execute starts the fetch; the views are written in onPostExecute on the UI thread.
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Alert with one dismiss-only button; the activity stays open.
	 */
	private void warning(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DiseaseDetailIntroduce.this);

		builder.setTitle("提示信息").setMessage(msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}
}
