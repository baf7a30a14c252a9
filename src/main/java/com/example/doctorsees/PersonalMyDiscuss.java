/*
 * Lists the topics this device has collected and lets the user open or remove each one. A worker
 * thread fetches the list into the shared Splash.hotdiscuss_collect_item and posts handler
 * messages. Message 0 builds the adapter once on the UI thread and later only redraws it. A second
 * thread downloads each row's image and swaps it into the row map. Tapping a row records its id in
 * Splash.sid and opens a dialog to view the detail or delete it. A delete removes the row locally
 * at once and reports the server's "msg" through message 3.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.common.QiuyiAPP;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收藏页面
 *
 */
public class PersonalMyDiscuss extends Activity {

	/**
	 * Not read anywhere in this class.
	 */
	boolean isEditChange = false; // 编辑状态表示
	private MyAdapter listItemAdapter;
	private Button backBtn;
	private Button editBtn;
	private ListView listView;
	private JSONObject jsonObject2;
	/**
	 * Counts rows parsed in this load; zero selects message 2, the not-found toast.
	 */
	private int index=0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_discuss);
		backBtn = (Button) findViewById(R.id.back); // 返回上一页面
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();

			}
		});

		listView = (ListView) findViewById(R.id.listView); // 读取ListView容器

		// The list loads on a worker thread; its handler messages show it.
		new Thread() {
			public void run() {
				showHotDiscussList(); 
			}
		}.start();

	}

	public void showHotDiscussList() {
		
		// The shared list is emptied before each load, so a reload cannot append duplicates of
		// earlier rows.
		Splash.hotdiscuss_collect_item.clear();
		final String url = Splash.ip + "/appTopic/getCollect";
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", "1");
		// Collections are kept per device, as deleHotCollect and HotdiscussDetail send them.
		params.put("sid", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

		// This request runs synchronously on the calling thread, which here is the worker thread
		// that onCreate starts.
		String result = QiuyiAPP.toGetData(url, params, "UTF-8");
		System.out.println("result = "+result);
		
		JSONObject jsonObject;
		
		
		try {
			// Expects the reply shaped as {"data":{"list":[...]}}; on a JSONException the error is
			// only logged and no handler message is sent, so the screen stays empty.
			jsonObject = new JSONObject(result.toString()).getJSONObject("data");
			System.out.println("jsonObject = " + jsonObject);
			
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			System.out.println("jsonArray = " + jsonArray);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject2 = (JSONObject) jsonArray.opt(i);
				System.out.println("=======i="+i+",jsonObject2=" + jsonObject2);
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					// Each field is read in its own try, so a missing key only swaps in that
					// field's placeholder text instead of dropping the row.
					map.put("id", jsonObject2.getString("id"));
				} catch (Exception e) {
					map.put("id", "未知");
				}
				try {
					map.put("image", jsonObject2.getString("image"));
				} catch (Exception e) {
					map.put("image", " ");
				}
				try {
					map.put("title", jsonObject2.getString("title"));
				} catch (Exception e) {
					map.put("title", "标题：未知");
				}
				try {
					map.put("browse", jsonObject2.getString("browse"));
				} catch (Exception e) {
					map.put("browse", "浏览：未知");
				}
				try {
					map.put("intro", jsonObject2.getString("intro"));
				} catch (Exception e) {
					map.put("intro", "内容：未知");
				}
				try {
					map.put("comment", jsonObject2.getString("comment"));
				} catch (Exception e) {
					map.put("comment", "无");
				}
				// ItemImage starts as a drawable resource id; the image thread later puts a Bitmap
				// under the same key in the same map.
				map.put("ItemImage", R.drawable.logo_s);// 图像资源的ID

				Splash.hotdiscuss_collect_item.add(map);
				
				index++;

			}
			// Message 0 builds the list on screen.
			handler.sendEmptyMessage(0);
			// 后台线程逐个下载列表图片
			new Thread() {
				public void run() {
					// Images load one at a time in list order; a failed URL or decode only logs
					// the error and skips that row.
					for (int j = 0; j < Splash.hotdiscuss_collect_item.size(); j++) {
						try {

							String pic_url = (String) Splash.hotdiscuss_collect_item
									.get(j).get("image");
							InputStream mInputStream = new URL(pic_url)
									.openStream();
							try {
								Bitmap bmp = BitmapFactory
										.decodeStream(mInputStream);
								Log.v("doctorSee", pic_url);

								// Until message 0 has built listItemAdapter this line throws; the
								// catch below then logs the error and the loop moves on.
								HashMap<String, Object> map2 = (HashMap<String, Object>) listItemAdapter
										.getItem(j);
								map2.put("ItemImage", bmp);
							} finally {
								mInputStream.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("www = ", e.getMessage(), e);
						}

						// The list is redrawn after every fifth image: j = 4 is the 5th image, j =
						// 9 the 10th.
						if ((j+1)%5 ==0) {
							handler.sendEmptyMessage(0);
						}

					}
				}
			}.start();
			
			// Message 2 shows "not found" when no topic came back.
			handler.sendEmptyMessage(index == 0 ? 2 : 1);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled on the UI thread even when posted from workers.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// The adapter is built once; later messages only redraw it.
					if (listItemAdapter == null) {
						showHotdiscussListUI();
					} else {
						listItemAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// Message 1, sent when rows exist, has no case and falls to default.
					Toast.makeText(PersonalMyDiscuss.this, "没有找到热议内容", 6).show();
					break;
				case 3:
					MessageBox_relogin((String) msg.obj, "提示");
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public void showHotdiscussListUI(){
		listItemAdapter = new MyAdapter(
				this,
				Splash.hotdiscuss_collect_item,
				R.layout.hot_list_item,
				new String[] { "ItemImage", "title", "intro",
						"browse", "comment" }, new int[] { R.id.picture,
						R.id.title, R.id.content,
						R.id.browse, R.id.discuss });
		listView.setAdapter(listItemAdapter);
		// 添加并且显示
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The tapped topic's id, for the detail and the delete.
				Splash.sid = (String) Splash.hotdiscuss_collect_item.get(arg2).get("id");
				// The whole row map is kept for use outside this screen.
				Splash.hot_detail = Splash.hotdiscuss_collect_item.get(arg2);
				
				alterStateDialog(arg2);// 弹出按钮

			}

		});
		}
		
	private void ShowHotDetail(){
		
		Intent intent = new Intent(this, HotdiscussDetail.class);
		intent.putExtra("hid", Splash.sid);
		startActivity(intent);
	}
	
	private void alterStateDialog(final int position) {

		// The title of the topic tapped at position.
		String titlename = (String) Splash.hotdiscuss_collect_item.get(position).get("title");
		
		final String[] stateAll = { "热议详情", "删除" };
		new AlertDialog.Builder(this).setTitle(titlename)
				.setItems(stateAll, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ShowHotDetail();
						} else if (which == 1) {
							// The delete request runs on a worker thread; its reply comes back as
							// handler message 3.
							new Thread() {
								public void run() {
									deleHotCollect();
								}
							}.start();
							// The row is removed at once, without waiting for the server's reply;
							// the delete thread reads Splash.sid, not this list, so the removal
							// cannot change which topic is sent.
							Splash.hotdiscuss_collect_item.remove(position);
							listItemAdapter.notifyDataSetChanged();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
	
	public void deleHotCollect(){
		
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sid = tm.getDeviceId();
		System.out.println("这里是 sid " + sid);
		
		// Sends the device id as sid, the tapped topic as tid, and status 1 to the collect
		// endpoint; this is the same device id that showHotDiscussList uses.
		final String url = Splash.ip + "/appTopic/addCollect";
		final Map<String, Object> params = new HashMap<String, Object>();
		
		// The tapped topic: the row's click put its id in Splash.sid.
		String hid = Splash.sid;
		
		params.put("sid", sid);
		params.put("tid", hid);
		params.put("status",1);

		String result = QiuyiAPP.toGetData(url, params, "UTF-8");
		System.out.println("result = " + result);
		
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			// The reply's "msg" text becomes message 3's object and is shown as a dialog; a reply
			// without "msg" throws, is logged, and shows nothing.
			Object msg=jsonObject.get("msg");
			handler.obtainMessage(3, msg.toString()).sendToTarget();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void MessageBox_relogin(String msg, String title) {

		// The button's listener is empty, so pressing it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}


}
