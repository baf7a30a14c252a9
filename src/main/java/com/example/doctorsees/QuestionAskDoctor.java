/*
 * Shows a question form for one doctor. onCreate sets the department header from the "num" extra,
 * wires the buttons, fills the age spinner from Splash.age and calls showDoctor, which loads the
 * doctor's profile in an AsyncTask behind a progress dialog. onActivityResult handles three
 * request codes: 0 for a gallery image, 1 for a camera image, and 2 for the area chosen in
 * QuestionArea. The image cases fill mContent and mImageData. submitQuestion checks the text
 * lengths, posts the form together with Splash's province and city ids, and shows the server's msg
 * in a dialog whose confirm button finishes the activity.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAskDoctor extends Activity {

	private static final String TAG = QuestionAskDoctor.class.getSimpleName();
	private String userid;
	private TextView officeTV, hjobTV, hnameTV, titleTV, detailTV;
	private TextView nameTV, areaTV;
	private Button submitBtn, backBtn, askBtn, insertImageBtn;
	/**
	 * Set only by SpinnerSelectedListener from Splash.age, and null until it has been called.
	 */
	private String mAge = null;
	/**
	 * Base64 text of the last attached image. While it is null, no "img" field is sent.
	 */
	private String mImageData = null;
	private RadioButton manRb, womenRb;
	private Spinner spinnerAge;
	private byte[] mContent;
	private ImageView sheetImg, picImg;
	private Bitmap myBitmap;
	Bitmap sdBM, pngBM;
	private ProgressDialog mPgDialog = null;
	/**
	 * The doctor's free_phone, filled in showDoctor's onPostExecute and dialed by
	 * MessageBox_relogin. It is null until that reply has been parsed.
	 */
	private String phone;
	protected static final int PICK_CONTACT = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_ask_doctor);

		officeTV = (TextView) findViewById(R.id.office);
		// The default is -1, which matches no branch, so the header keeps its layout text. For
		// example, num 3 becomes "3" and selects the fourth department title.
		int num = getIntent().getIntExtra("num", -1);
		String nums = String.valueOf(num);
		if (nums.equalsIgnoreCase("0")) {
			officeTV.setText("问医生-男科");
		} else if (nums.equalsIgnoreCase("1")) {
			officeTV.setText("问医生-妇科");
		} else if (nums.equalsIgnoreCase("2")) {
			officeTV.setText("问医生-皮肤科");
		} else if (nums.equalsIgnoreCase("3")) {
			officeTV.setText("问医生-性病科");
		} else if (nums.equalsIgnoreCase("4")) {
			officeTV.setText("问医生-口腔科");
		} else if (nums.equalsIgnoreCase("5")) {
			officeTV.setText("问医生-精神科");
		} else if (nums.equalsIgnoreCase("6")) {
			officeTV.setText("问医生-肿瘤科");
		} else if (nums.equalsIgnoreCase("7")) {
			officeTV.setText("问医生-肛肠科");
		} else if (nums.equalsIgnoreCase("8")) {
			officeTV.setText("问医生-肝病科");
		} else if (nums.equalsIgnoreCase("9")) {
			officeTV.setText("问医生-眼科");
		} else if (nums.equalsIgnoreCase("10")) {
			officeTV.setText("问医生-神经科");
		} else if (nums.equalsIgnoreCase("11")) {
			officeTV.setText("问医生-整形科");
		} else if (nums.equalsIgnoreCase("12")) {
			officeTV.setText("问医生-耳鼻喉科");
		} else if (nums.equalsIgnoreCase("13")) {
			officeTV.setText("问医生-心血管科");
		} else if (nums.equalsIgnoreCase("14")) {
			officeTV.setText("问医生-骨科");
		} else if (nums.equalsIgnoreCase("15")) {
			officeTV.setText("问医生-肾病科");
		} else if (nums.equalsIgnoreCase("16")) {
			officeTV.setText("问医生-风湿科");
		} else if (nums.equalsIgnoreCase("17")) {
			officeTV.setText("问医生-不孕不育科");
		}
		
		manRb = (RadioButton) findViewById(R.id.man);
		womenRb = (RadioButton) findViewById(R.id.women);
		manRb.setChecked(true);

		
		userid = new SharePreferenceUtil(this, "data")
				.loadStringSharedPreference("userid");
		sheetImg = (ImageView) findViewById(R.id.sheetImg);

		insertImageBtn = (Button) findViewById(R.id.insertImage);

		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		askBtn = (Button) findViewById(R.id.ask);
		askBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageBox_relogin("您要给医生拨打咨询电话吗？", "提示");
			}
		});
		
		areaTV = (TextView) findViewById(R.id.area);
		areaTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionAskDoctor.this, QuestionArea.class);
				startActivityForResult(intent, 2);
			}
		});
		String area = getIntent().getStringExtra("area");
		areaTV.setText(area);

		submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitQuestion();
			}
		});

		// 插入图片点击
		imgViewListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The item index matches this array: 0 cancels, 1 opens the camera and 2 opens the
				// gallery. Choosing item 0 falls through every branch, so the dialog simply
				// closes.
				final CharSequence[] items = { "取消", "拍照", "相册" };
				AlertDialog dlg = new AlertDialog.Builder(QuestionAskDoctor.this).setTitle("选择图片")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {

								if (item == 1) {
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									startActivityForResult(getImageByCamera, 1);
								} else if (item == 2) {
									Intent getImage = new Intent(
											Intent.ACTION_GET_CONTENT);
									getImage
											.addCategory(Intent.CATEGORY_OPENABLE);
									getImage.setType("image/jpeg");
									startActivityForResult(getImage, 0);
								} else if (item == 3) {
									finish();
								}
							}
						}).create();
				dlg.show();
			}
		};
		insertImageBtn.setOnClickListener(imgViewListener);
		
		spinnerAge = (Spinner) findViewById(R.id.Spinner_age);
		// 创建一个数组适配器
		ArrayAdapter<?> adapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_dropdown_item_1line,
				getResources().getStringArray(R.array.citys));
		// The spinner's positions are indexes into Splash.age, the same array
		// SpinnerSelectedListener reads. A position therefore maps straight to its age string.
		adapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, Splash.age);
		// 设置下拉风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器加入到spinner中
		spinnerAge.setAdapter(adapter);
		// 添加spinner事件监听
		spinnerAge.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinnerAge.setVisibility(View.VISIBLE);
		// showDoctor's onPostExecute dismisses this dialog before it parses the reply.
		mPgDialog = new ProgressDialog(this);
		mPgDialog.setMessage("loading...");
		mPgDialog.show();
		
		showDoctor();
	}

	private View.OnClickListener imgViewListener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ContentResolver resolver = getContentResolver();

		// The gallery case reads the picked content fully and keeps the file's own bytes. The
		// camera case below compresses the bitmap again as JPEG at quality 100. Both cases show
		// the image in sheetImg and clear its placeholder background.
		if (requestCode == 0) {
			if (data != null) {
				try {
					Uri originalUri = data.getData(); // 获得图片的uri

					mContent = readStream(resolver.openInputStream(Uri
							.parse(originalUri.toString())));
					myBitmap = getPicFromBytes(mContent, null);
					sheetImg.setImageBitmap(myBitmap);
					sheetImg.setBackgroundDrawable(null);

					mImageData = new String(Base64Coder.encodeLines(mContent));
					Log.i(TAG, "mImageData=" + mImageData);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

		} else if (requestCode == 1) {
			try {
				// Without an output URI, the camera returns a small bitmap in the "data" extra. If
				// data is null, the exception is caught and sheetImg shows the previous myBitmap.
				myBitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				mContent = baos.toByteArray();
				mImageData = new String(Base64Coder.encode(mContent));
				Log.i(TAG, "mImageData=" + mImageData);

			} catch (Exception e) {
				e.printStackTrace();
			}
			sheetImg.setImageBitmap(myBitmap);
			sheetImg.setBackgroundDrawable(null);
		}else if (requestCode == 2) {
			// Only result code 1 from QuestionArea updates the text. Leaving that screen through
			// its cancel button or a touch returns another code, and the area stays unchanged.
			switch (resultCode) {
			case 1: // 地区已选择
				String pid = data.getStringExtra("pid");
				String cid = data.getStringExtra("cid");
				areaTV.setText(pid+" "+cid);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns null for null bytes. BitmapFactory also yields null for bytes it cannot decode.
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
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. For
	 * example, 2500 bytes arrive as reads of 1024, 1024 and 452.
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

/**
 * Inner class, so it writes the enclosing activity's mAge. arg2 is the selected position in
 * Splash.age.
 */
class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		mAge = Splash.age[arg2];
		
		Log.i(TAG, "AGE=" + mAge);
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	}
	
	/**
	 * The doctor id comes from the "did" extra. url and parameters are captured by the task and
	 * not changed afterwards.
	 */
	private void showDoctor() {
		Log.d(TAG, "获取医生信息中...");

		String url = Splash.ip + "/appDoctor/getDoctor/";
		Map<String, Object> parameters = new HashMap<String, Object>();
		String did = getIntent().getStringExtra("did");
		parameters.put("doctorid", did);

		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// The progress dialog is dismissed before parsing, so a malformed reply still
				// clears it.
				mPgDialog.dismiss();

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.toString());
					jsonObject = jsonObject.getJSONObject("data");
					String dname = "姓名:" + jsonObject.getString("realname");
					nameTV = (TextView) findViewById(R.id.name);
					nameTV.setText(dname);

					String imgPath = jsonObject.getString("img");
					System.out.println("imgPath = " + imgPath);
					picImg = (ImageView) findViewById(R.id.pic);
					// The photo is downloaded on a worker thread and shown through the view's
					// handler; a failure falls into the catches and leaves the photo unset.
					new Thread() {
						public void run() {
							try {
								URL mURL = new URL(imgPath);
								InputStream mInputStream = (InputStream) mURL.getContent();
								final Bitmap mBitmap = BitmapFactory
										.decodeStream(mInputStream);
								// post runs the update on the UI thread, because views may not be
								// touched from this worker thread. A null bitmap falls back to the
								// logo_s drawable.
								picImg.post(new Runnable() {
									public void run() {
										if (mBitmap == null) {
											picImg.setImageResource(R.drawable.logo_s);
										} else {
											picImg.setImageBitmap(mBitmap);
											picImg.setMaxHeight(120);
											picImg.setMaxWidth(120);
										}
									}
								});
								if (mInputStream != null) {
									mInputStream.close();
								}
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

					String hjob = "职位:" + jsonObject.getString("hospital_job");
					hjobTV = (TextView) findViewById(R.id.hjob);
					hjobTV.setText(hjob);

					String hname = "医院:" + jsonObject.getString("hospital");
					hnameTV = (TextView) findViewById(R.id.hname);
					hnameTV.setText(hname);

					// Kept for the dial dialog. Any JSONException thrown before this line leaves
					// phone null.
					phone = jsonObject.getString("free_phone");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 提交问题
	 */
	public void submitQuestion() {

		titleTV = (TextView) findViewById(R.id.title);
		detailTV = (TextView) findViewById(R.id.detail);

		String strTitle = titleTV.getText().toString();
		String strDetail = detailTV.getText().toString();

		// manRb is checked in onCreate, so "1" is the usual value. "2" means women, and the value
		// stays empty only if neither button is checked.
		String sex = "";
		if (manRb.isChecked()) {
			sex = "1";
		} else if (womenRb.isChecked()) {
			sex = "2";
		}

		// Title needs at least 10 characters and detail at least 20, counted as characters, not
		// bytes; these prompts only close themselves, so the form keeps what the user typed.
		if (titleTV.length() < 10) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("输入标题不能少于10个字")
					.setNegativeButton("确定", null).show();
			return;
		}
		if (detailTV.length() < 20) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("输入详情不能少于20个字")
					.setNegativeButton("确定", null).show();
			return;
		}

		// The posted endpoint is this relative path on the Splash.ip host.
		String url = Splash.ip + "/otherAsk/addAsk";

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String sid = tm.getDeviceId();

		// TreeMap orders the fields by key name.
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("title", strTitle);
		map.put("descript", strDetail);
		map.put("sex", sex);
		// Null if no spinner selection has been delivered yet.
		map.put("age", mAge);
		// These are Splash's static values, last written by a child click in QuestionArea, not
		// read back from areaTV.
		map.put("pid", Splash.pid);
		map.put("cid", Splash.cid);
		map.put("username", Splash.username);
		map.put("userid", Splash.uid);
		map.put("sid", sid);
		// The attached image, Base64-encoded, goes only with a question that has one.
		if (mImageData != null) {
			map.put("img", mImageData);
		}
		Log.i(TAG, map.toString());

		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toPostData2(url, map, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					// A reply without "msg" throws JSONException, which is only logged, so no
					// dialog appears and the activity stays open.
					Object ret = jsonObject.get("msg");
					MessageBoxs(ret.toString(), "提示");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	
	/**
	 * Confirming opens the dialer with the doctor's free_phone number.
	 */
	public void MessageBox_relogin(String msg, String title) {

		// "暂不" ("not now") does nothing beyond closing the dialog. ACTION_DIAL only opens the
		// dialer with the number filled in, so the user still has to place the call.
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("暂不", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						Intent intent = new Intent(Intent.ACTION_DIAL,
						        Uri.parse("tel:" + phone));
						    startActivity(intent);
					}
				}).show();
	}
	
	/**
	 * Shows the server's reply; confirming finishes the activity.
	 */
	public void MessageBoxs(String msg, String title) {

		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						finish();
					}
				}).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
