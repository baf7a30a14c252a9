/*
 * Collects a health question (title, details, sex, age and an optional photo) and posts it to the
 * server's addAsk endpoint. onCreate wires the views, and the photo dialog and the area label
 * start other activities. Their results come back through onActivityResult under request codes 0
 * (gallery), 1 (camera) and 2 (area). That method and the age spinner listener fill the shared
 * fields mContent, mImageData and mAge, which submitQuestion reads when it builds the request.
 * Submission checks the text lengths first, then sends the form on a worker thread and shows the
 * server's reply in a dialog.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.Base64Coder;
import com.common.QiuyiAPP;
import com.common.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseDetailAsk extends Activity {
	private Button backBtn, insertImageBtn, submitBtn;
	private ImageView sheetImg;
	private View.OnClickListener imgViewListener;
	private Bitmap myBitmap;
	/**
	 * Raw bytes of the chosen image: file bytes from the gallery, or the camera bitmap re-encoded
	 * as JPEG. mImageData holds their Base64 text.
	 */
	private byte[] mContent;
	private TextView areaTV;

	/**
	 * Request code for the contact picker started by MessageBox_relogin. Its value 0 is the same
	 * code onActivityResult handles in its gallery branch.
	 */
	protected static final int PICK_CONTACT = 0;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_detail_ask);

		SharePreferenceUtil util = new SharePreferenceUtil(DiseaseDetailAsk.this, "data");
		// The stored userid is read here, but the request built in submitQuestion sends Splash.uid
		// instead.
		userid = util.loadStringSharedPreference("userid");

		sheetImg = (ImageView) findViewById(R.id.sheetImg);
		insertImageBtn = (Button) findViewById(R.id.insertImage);

		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DiseaseDetailAsk.this.finish();
			}

		});

		areaTV = (TextView) findViewById(R.id.area);
		areaTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiseaseDetailAsk.this,
						ExitDiseaseArea.class);
				// Request code 2: onActivityResult reads pid and cid from the returned intent, but
				// only when the result code is 1.
				startActivityForResult(intent, 2);
			}
		});

		// The label text comes from the launching intent; without an "area" extra the label shows
		// empty.
		String area = this.getIntent().getStringExtra("area");
		areaTV.setText(area);

		submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitQuestion();
			}
		});

		mManRb = (RadioButton) findViewById(R.id.man);
		mWomenRb = (RadioButton) findViewById(R.id.women);
		// Male is preselected, so sex is sent as "1" unless the female button is checked.
		mManRb.setChecked(true);

		imgViewListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog items map to indices 0, 1 and 2. Only 1 (camera) and 2 (gallery)
				// start an activity, while 0 just lets the dialog close.
				CharSequence[] items = { "取消","拍照", "相册", };

				AlertDialog dlg = new AlertDialog.Builder(
						DiseaseDetailAsk.this)
						.setTitle("选择图片")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// 选择拍照，直接调用系统相机

								if (item == 1) {
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									// Request code 1: without an output URI the camera app returns
									// a small bitmap in the "data" extra, which onActivityResult
									// reads.
									startActivityForResult(getImageByCamera, 1);
								} else if (item == 2) {
									// 选择相册，直接进入选择相册的页面
									Intent getImage = new Intent(
											Intent.ACTION_GET_CONTENT);
									getImage.addCategory(Intent.CATEGORY_OPENABLE);
									// Only JPEG content is offered, and the chosen URI comes back
									// under request code 0.
									getImage.setType("image/jpeg");
									startActivityForResult(getImage, 0);
								}else if (item == 3) {
									// 关闭当前窗口
									DiseaseDetailAsk.this.finish();
								}
							}
						}).create();

				dlg.show();
			}
		};

		// 设置监听器
		insertImageBtn.setOnClickListener(imgViewListener);

		// 初始化年龄
		spinnerAge = (Spinner) findViewById(R.id.Spinner_age);
		// 建立数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				DiseaseDetailAsk.this,
				android.R.layout.simple_dropdown_item_1line,
				getResources().getStringArray(R.array.citys));
		// Age choices come from Splash.age, and the listener copies the picked entry into mAge by
		// the same position, so both must index the same array.
		ArrayAdapter<String> agerAdapter = new ArrayAdapter<String>(
				DiseaseDetailAsk.this, android.R.layout.simple_spinner_item,
				Splash.age);
		agerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定 Adapter到控件
		spinnerAge.setAdapter(agerAdapter);
		spinnerAge.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinnerAge.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		// Gallery result: the URI's bytes are read whole, decoded for the preview and
		// Base64-encoded with encodeLines. Any exception is only logged.
		if (requestCode == 0) {
			if (data != null) {
				try {
					Uri originalUri = data.getData();
					mContent = readStream(resolver.openInputStream(Uri
							.parse(originalUri.toString())));
					myBitmap = getPicFromBytes(mContent, null);
					sheetImg.setImageBitmap(myBitmap);
					sheetImg.setBackgroundDrawable(null);
					mImageData = new String(Base64Coder.encodeLines(mContent));
				} catch (Exception epr) {
					Log.e("qiuyi", epr.getMessage(), epr);
				}
			}
		} else if (requestCode == 1) {
			// Camera result: the thumbnail is re-encoded as JPEG at quality 100 and then encoded
			// with encode, unlike the gallery branch's encodeLines.
			try {
				myBitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				mContent = baos.toByteArray();
				mImageData = new String(Base64Coder.encode(mContent));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The preview is set even when the try block threw, using whatever myBitmap last held.
			sheetImg.setImageBitmap(myBitmap);
			sheetImg.setBackgroundDrawable(null);
		} else if (requestCode==2) {
			// Only result code 1 updates the label, so pid "P" and cid "C" show as "P C".
			// submitQuestion still sends Splash.pid and Splash.cid.
			if (resultCode==1) {
				String pid = data.getStringExtra("pid");
            	String cid = data.getStringExtra("cid");
            	
            	areaTV.setText(pid + " " + cid);
			}
			
		}

	}

	/**
	 * Returns null for null bytes; otherwise it decodes the whole array, passing opts only when it
	 * is given. BitmapFactory itself returns null for data it cannot decode.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes both
	 * streams. A 2500-byte stream typically arrives as 1024, 1024 and 452 bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	private TextView titleTV, detailTV;

	/**
	 * Validates input, posts it in the background and shows the server's "msg" field in a dialog.
	 */
	@SuppressWarnings("unchecked")
	public void submitQuestion() {
		titleTV = (TextView) findViewById(R.id.title);
		detailTV = (TextView) findViewById(R.id.detail);
		String strTitle = titleTV.getText().toString();
		String strDetail = detailTV.getText().toString();

		// Stays empty only if neither radio button is checked.
		String sex = "";
		if (mManRb.isChecked()) {
			sex = "1";// 男
		} else if (mWomenRb.isChecked()) {
			sex = "2";// 女
		}

		// length counts the characters of the shown text: a 9-character title is rejected and a
		// 10-character one passes. Details need at least 20 characters.
		if (titleTV.length() < 10) {
			MessageBoxs("输入标题不能少于10个字", "提示");
			return;
		}
		if (detailTV.length() < 20) {
			MessageBoxs("输入详情不能少于20个字", "提示");
			return;
		}

		String url = Splash.ip + "/otherAsk/addAsk";

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission, and its value is sent as sid.
		String sid = tm.getDeviceId();

		// TreeMap iterates its keys in sorted order, whatever order they are put in.
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("title", strTitle); // 问题标题
		map.put("descript", strDetail); // 问题描述
		map.put("sex", sex); // 性别
		// mAge is null until the spinner reports a selection.
		map.put("age", mAge); // 年龄
		map.put("pid", Splash.pid); // 省份
		map.put("cid", Splash.cid); // 市
		map.put("username", Splash.username); // 第三方来源用户名
		map.put("userid", Splash.uid); // 用户ID
		map.put("sid", sid); // 设备ID
		// The attached image, Base64-encoded, goes only with a question that has one.
		if (mImageData != null) {
			map.put("img", mImageData); // 图片
		}
		// The post runs on a worker thread; the reply is shown back on the UI thread.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toPostData2(url, map, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				JSONObject jsonObject;
				try {
					// A reply that is not JSON or lacks "msg" only prints the exception, so the
					// user sees no dialog.
					jsonObject = new JSONObject(result.toString());
					Object msg = jsonObject.get("msg");
					MessageBoxs(msg.toString(), "提示");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	/**
	 * The negative button opens the system contact picker under PICK_CONTACT; the positive one
	 * only dismisses.
	 */
	public void MessageBox_relogin(String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DiseaseDetailAsk.this);

		builder.setTitle(title).setMessage(msg)
				.setPositiveButton("暂不", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, PICK_CONTACT);
					}
				}).show();
	}

	/**
	 * Single-button dialog whose only button dismisses it. It shows validation errors and the
	 * server reply.
	 */
	public void MessageBoxs(String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DiseaseDetailAsk.this);

		builder.setTitle(title).setMessage(msg)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	private RadioButton mManRb;
	private RadioButton mWomenRb;
	/**
	 * Set by SpinnerSelectedListener from Splash.age at the selected position.
	 */
	private String mAge = null;
	private Spinner spinnerAge;
	/**
	 * Base64 text of the last image picked or captured. While it is null, the request carries no
	 * img key.
	 */
	private String mImageData = null;

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int widgetPosition,
				long id) {
			mAge = Splash.age[widgetPosition];
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
