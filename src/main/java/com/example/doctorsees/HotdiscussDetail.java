/*
 * Shows one discussion topic and its comments. onCreate reads the user id and binds the buttons.
 * It then fetches the topic on the main thread and binds the shared Splash.hotdetail_item list to
 * a MyAdapter. showHotdiscussDetail fills the header views and refills that shared list in place,
 * so a refresh only needs a notify on the same adapter. The topic id arrives as the intent extra
 * "hid", and every request sends it as tid. Any message box shown through MessageBox_relogin
 * closes the screen when its button is pressed.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.GetTimeUtil;
import com.common.QiuyiAPP;
import com.common.SharePreferenceUtil;
import com.common.Util;
import com.example.doctorsees.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotdiscussDetail extends Activity {

	private Button backBtn, collectBtn, discussBtn, refreshBtn;
	private TextView titleTV, dateTV, browseTV, commentTV, contentTV;
	/**
	 * Local copy of the collect state, reset to false in each onCreate, so the first tap always
	 * sends the status 0 request whatever the server already holds.
	 */
	boolean isEditChange = false; // 控制状态
	private ImageView pic;
	/**
	 * Incremented once per comment row parsed and not reset on refresh, so it counts rows across
	 * every load in this activity.
	 */
	private int index; // 记录数量

	private ScrollView mScrollview;
	private LinearLayout mContainer;
	private CustomListView mListView;
	private EditText inputET;

	private String userid; // 用户的id
	private MyAdapter listItemAdapter; // 适配器
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotdiscuss_detail);	// 设置界面布局

		// 设置StrictMode策略
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build());
		// The thread policy above only logs, and it replaces the platform default that throws on
		// network access from the main thread, so the requests this activity makes from the main
		// thread are logged rather than thrown. This VM policy, by contrast, kills the process on
		// a leaked SQLite object or an unclosed Closeable.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
		.penaltyLog().penaltyDeath().build());

		// 得到用户信息的共享参数
		SharePreferenceUtil spu = new SharePreferenceUtil(HotdiscussDetail.this,
				"data");
		// 加载数据
		userid = spu.loadStringSharedPreference("userid");

		// 初始化ListView对象
		initComponents();

		// 返回
		backBtn = (Button)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		isEditChange = false;
		// 收藏
		collectBtn = (Button)findViewById(R.id.collect);
		collectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon and flag flip first, then the matching request runs; its reply appears
				// in a dialog that finishes this activity when confirmed.
				if(isEditChange == true) { 	// 编辑状态改为未编辑
					collectBtn.setBackgroundResource(R.drawable.collect);
					isEditChange = false;
					
					deleHotCollect();
					
				}else{						// 未编辑改为编辑
					collectBtn.setBackgroundResource(R.drawable.collectp);
					isEditChange = true;
					
					hotCollect();
				}
			}
		});

		// 提交评论
		discussBtn = (Button)findViewById(R.id.discuss);
		discussBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makeComments();
			}
		});

		// 刷新
		refreshBtn = (Button)findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared comment list is cleared here, but the list is also cleared inside
				// showHotdiscussDetail. The adapter keeps the same list object and is told it changed.
				Splash.hotdetail_item.clear();
				showHotdiscussDetail();		// 显示信息
				// listItemAdapter is assigned at the end of onCreate, before any click can arrive,
				// so it is set by the time this runs.
				listItemAdapter.notifyDataSetChanged();
				Toast.makeText(HotdiscussDetail.this, "更新完成", Toast.LENGTH_LONG).show();
			}
		});

		// Data is loaded before the adapter is created, so the list already holds rows when it is
		// first bound.
		showHotdiscussDetail();		// 显示信息

		// 显示评论列表
		showHotdiscussDetailUI();

	}

	// 初始化ListView对象
	private void initComponents() {
		// 获得ScrollView对象
		mScrollview = (ScrollView) findViewById(R.id.hotdiscuss_scrollview);

		// 获得LinearLayout对象
		mContainer = (LinearLayout) findViewById(R.id.hotdiscuss_container);

		// 获得ListView对象
		mListView = (CustomListView) findViewById(R.id.hotdiscuss_listview);		

		// 获得ImageView对象: here, so that displayImg has it even when the detail did not load
		pic = (ImageView)findViewById(R.id.hotdiscuss_imageview);
	}

	// 显示详细信息
	private void showHotdiscussDetail() {
		// Synchronously GETs /appTopic/getDetails with the device id as sid and the hid extra as
		// tid, and reads data.content for the header and data.list for the comments. Header fields
		// go into their TextViews, and each list entry becomes a map in Splash.hotdetail_item. A
		// JSONException stops parsing where it happens and keeps any rows already added;
		// displayImg still runs afterwards.
		String result = ""; 	// 返回数据变量

		String httpUrl = Splash.ip + "/appTopic/getDetails";
		Map<String, Object> params = new HashMap<String, Object>();

		// 获取手机设备号
		TelephonyManager telephone = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sid = telephone.getDeviceId();
		System.out.println("这里是 sid " + sid);

		// Cleared before the request so that the previous load's comments do not remain when this
		// load fails.
		Splash.hotdetail_item.clear();

		String hid = getIntent().getStringExtra("hid");

		// 请求参数
		params.put("sid", sid);
		params.put("tid", hid);

		result = QiuyiAPP.toGetData(httpUrl, params, "UTF-8");

		System.out.println("result = " + result);

		// 判断是否返回错误信息
		if(result.equals("404error")) {
			// Execution continues after the dialog is shown; parsing "404error" then throws
			// JSONException, so only displayImg runs after that.
			MessageBox_relogin("网络不给力", "提示");
		}

		JSONObject jsonObject, jsonObject2;
		JSONArray jsonArray;
		try {
			jsonObject = new JSONObject(result.toString()).getJSONObject("data");
			System.out.println("jsonObject = " + jsonObject);

			jsonObject2 = new JSONObject(jsonObject.toString()).getJSONObject("content");
			System.out.println("jsonObject2 = " + jsonObject2);

			// 标题
			String title = jsonObject2.getString("title").toString();
			System.out.println("title = " + title);
			titleTV = (TextView)findViewById(R.id.title);
			titleTV.setText(title);

			// 浏览
			String browse = "阅读：" + jsonObject2.getString("browse").toString();
			System.out.println("browse = " + browse);
			browseTV = (TextView)findViewById(R.id.browse);
			browseTV.setText(browse);

			// 评论
			String comment = "评论：" + jsonObject2.getString("comment").toString();
			System.out.println("comment = " + comment);
			commentTV = (TextView)findViewById(R.id.comment);
			commentTV.setText(comment);

			// 时间
			String strTime = jsonObject2.getString("date");
			int intTime = Integer.parseInt(strTime);  
			String date = GetTimeUtil.getStrTime(strTime); 
			dateTV = (TextView)findViewById(R.id.date);
			dateTV.setText(date);

			// 图片
			String url = jsonObject2.getString("image").toString();
			pic = (ImageView)findViewById(R.id.hotdiscuss_imageview);
			try {
				// Fetches a bitmap for the image URL string; out-of-memory and other errors are
				// caught here so that the content text below is still set.
				pngBM = Util.getImage(url);
				if (pngBM != null) {
					pic.setImageBitmap(pngBM);
					pic.setMaxHeight(120);
					pic.setMaxWidth(120);
					// Clearing the field leaves the ImageView as the only holder of this bitmap
					// within the class.
					pngBM = null;
				}
			}
			catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// 内容
			String content = jsonObject2.getString("content").toString();
			System.out.println("content = " + content);
			contentTV = (TextView)findViewById(R.id.content);
			contentTV.setText(content);

			// 评论列表
			jsonArray = jsonObject.getJSONArray("list");
			System.out.println("jsonArray = " + jsonArray);

			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject21 = (JSONObject) jsonArray.opt(i);
				System.out.println("=======i=" + i + ",jsonObject2=" + jsonObject21);

				// 声明一个HashMap对象，用来存放数据
				HashMap<String, Object> map = new HashMap<String, Object>();

				// 用户名
				try {
					// An empty name shows 游客; a missing key throws inside this try and shows
					// 用户名：未知 instead.
					if(jsonObject21.getString("username").equals("")) {
						map.put("username", "游客");
					}else{
						map.put("username", jsonObject21.getString("username"));
					}
				}catch(Exception e) {
					map.put("username", "用户名：未知");
				}

				// 时间
				String date21 = jsonObject21.getString("date");
				int intTime2 = Integer.parseInt(date21); 
				String strTime2 = GetTimeUtil.getStrTime(date21);
				try {
					map.put("date", strTime2);
				}catch(Exception e) {
					map.put("date", "时间：未知");
				}

				// 内容
				try {
					map.put("content", jsonObject21.getString("content"));
				}catch(Exception e) {
					map.put("content", "内容：未知");
				}

				// 放入List集合中
				Splash.hotdetail_item.add(map);

				index++;
			}
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 显示图像
		displayImg();
	}

	// 显示评论列表信息
	public void showHotdiscussDetailUI() {
		// 将适配器和自己创建的xml布局文件联系起来，第一个参数是上下文，第二个参数是数据来源，第三个是布局文件。
		listItemAdapter = new MyAdapter(this, Splash.hotdetail_item,
				R.layout.hot_detail_list_item, new String[] { "username",
				"date", "content" }, new int[] { R.id.username,
				R.id.date, R.id.content });

		// 给ListView绑定适配器
		mListView.setAdapter(listItemAdapter);
	}

	/**
	 * Scratch bitmap field shared by showHotdiscussDetail and displayImg; each one sets it, hands
	 * it to pic and then clears it.
	 */
	Bitmap pngBM;
	Bitmap sdBM;
	// 显示图像
	private void displayImg() {
		// Loads a locally stored bitmap keyed by Splash.sid, the id HotdiscussView stores when an
		// item is tapped. If one is found, it replaces whatever image the network load set.
		try{
			// 通过sid区别
			pngBM = Util.getLoacalBitmap(Splash.sid);
			if(pngBM != null){
				pic.setImageBitmap(pngBM);
				pic.setMaxHeight(120);
				pic.setMaxWidth(120);
				pngBM = null;
			}

		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	// 评论
	public void makeComments() {
		// Text under five characters is rejected (four characters gives a toast and sends no
		// request); otherwise tid and content are POSTed to /appTopic/addContent. The comment list
		// is not reloaded here and shows the new comment only after the refresh button.
		inputET = (EditText)findViewById(R.id.input);

		String input = inputET.getText().toString();

		if(input.length() < 5) {
			Toast.makeText(HotdiscussDetail.this, "评论内容请不要少于5个字", Toast.LENGTH_LONG).show();
		}else{
			String result = ""; 	// 返回数据变量

			String httpUrl = Splash.ip + "/appTopic/addContent";
			Map<String, String> params = new HashMap<String, String>();

			// 请求参数
			params.put("tid", getIntent().getStringExtra("hid"));
			params.put("content", inputET.getText().toString());

			result = QiuyiAPP.toPostData(httpUrl, params, "UTF-8");

			System.out.println("result = " + result);

			// Success is shown, and the input cleared, only when the server answers code "9999";
			// otherwise the text stays for another try.
			try {
				if (new JSONObject(result.toString()).getString("code").equals("9999")) {
					Toast.makeText(HotdiscussDetail.this, "评论成功", Toast.LENGTH_LONG).show();

					inputET.getText().clear();  // 清空评论
					return;
				}
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Reached on any code other than 9999 or on a reply that cannot be parsed.
			Toast.makeText(HotdiscussDetail.this, "评论失败", Toast.LENGTH_LONG).show();
		}
	}

	// 收藏
	public void hotCollect() {

		// Sends the collect request with status 0; deleHotCollect sends the same URL with status
		// 1. The reply's msg field is shown in a dialog whose button finishes the activity; a
		// reply without msg is only logged.
		String result = ""; 	// 返回数据变量

		String httpUrl = Splash.ip + "/appTopic/addCollect";
		Map<String, Object> params = new HashMap<String, Object>();

		// 获取手机设备号
		TelephonyManager telephone = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sid = telephone.getDeviceId();
		System.out.println("这里是 sid " + sid);

		String hid = getIntent().getStringExtra("hid");

		// 请求参数
		params.put("sid", sid);
		params.put("tid", hid);
		params.put("status", 0);

		result = QiuyiAPP.toGetData(httpUrl, params, "UTF-8");

		System.out.println("result = " + result);

		Object msg;
		try {
			msg = new JSONObject(result.toString()).get("msg");
			
			MessageBox_relogin(msg.toString(), "提示");
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	// 删除收藏
	public void deleHotCollect() {

		// Same request as hotCollect except that status is 1.
		String result = ""; 	// 返回数据变量

		String httpUrl = Splash.ip + "/appTopic/addCollect";
		Map<String, Object> params = new HashMap<String, Object>();

		// 获取手机设备号
		TelephonyManager telephone = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sid = telephone.getDeviceId();
		System.out.println("这里是 sid " + sid);

		String hid = getIntent().getStringExtra("hid");

		// 请求参数
		params.put("sid", sid);
		params.put("tid", hid);
		params.put("status", 1);

		result = QiuyiAPP.toGetData(httpUrl, params, "UTF-8");

		System.out.println("result = " + result);

		Object msg;
		try {
			msg = new JSONObject(result.toString()).get("msg");
			
			MessageBox_relogin(msg.toString(), "提示");
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 信息提示
	public void MessageBox_relogin(String messageString, String title) {
		// Confirming any of these dialogs finishes the activity, including after collect replies
		// and not only after network errors.
		new AlertDialog.Builder(HotdiscussDetail.this)
		.setTitle(title).setMessage(messageString)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

}
