/*
 * Loads the doctors of one hospital into a list and opens a detail screen for a tapped row.
 * onCreateView shows a progress dialog and calls showExpertTeam, whose background request returns
 * JSON; onPostExecute turns each element of its data array into a row map in the shared
 * Splash.hospital_home_team_item list. The handler then builds the adapter on message 0 or
 * refreshes it on message 1, while a worker thread replaces each row's placeholder drawable id
 * with a downloaded bitmap. onDestroy recycles the bitmaps held in MyAdapter's static cache.
 */
package com.example.doctorsees;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.QiuyiAPP;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalHomeTeamFragment extends Fragment {
	private static final String TAG = "AnswerFragment";
	private ListView mListView;
	private MyAdapter listItemAdapter;
	private int index = 0;
	/**
	 * Created and shown in onCreateView and dismissed when the request returns.
	 */
	private ProgressDialog mPgDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Team Fragment-----onCreateView");
		View view = inflater.inflate(R.layout.hospital_home_team, container,
				false);

		mListView = (ListView) view.findViewById(R.id.listview);
		mPgDialog = new ProgressDialog(getActivity());
		mPgDialog.setMessage("loading...");
		mPgDialog.show();
		
		showExpertTeam();

		return view;
	}

	private void showExpertTeam() {
		// The list is shared through Splash, so rows from an earlier load are dropped before the
		// new request; every adapter built later reads this same list object.
		Splash.hospital_home_team_item.clear();
		final String url = Splash.ip + "/appHospital/getDoctor";
		final Map<String, Object> parameters = new HashMap<String, Object>();

		// The hospital id comes from the hosting activity's intent extra "hid", so this fragment
		// depends on how that activity was started.
		String hid = getActivity().getIntent().getStringExtra("hid");
		parameters.put("hospitalid", hid);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread; the raw response string is passed to onPostExecute,
				// which runs on the UI thread.
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Dismissed before parsing, so the dialog closes even when the JSON is malformed
				// and the list stays empty.
				mPgDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("data");

					System.out.println("jsonArray = " + jsonArray);

					for (int i = 0; i < jsonArray.length(); i++) {

						// opt returns the element without throwing; each field below is read in
						// its own try, so a missing key only puts the placeholder text in that
						// field instead of dropping the row.
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						Log.v("jsonObject2 = ", jsonObject2.toString());
						HashMap<String, Object> map = new HashMap<String, Object>();
						try {
							map.put("uid", jsonObject2.getString("uid"));
						}
						catch(Exception e) {
							map.put("uid", "未知");
						}
						try {
							map.put("img", jsonObject2.getString("img"));
						}
						catch(Exception e) {
							map.put("img", "未知");
						}
						try {
							map.put("name", jsonObject2.getString("realname"));
						}
						catch(Exception e) {
							map.put("name", "未知");
						}
						try {
							map.put("job", jsonObject2.getString("hospital_job"));
						}
						catch(Exception e) {
							map.put("job", "未知");
						}
						try {
							map.put("skill", jsonObject2.getString("skill"));
						}
						catch(Exception e) {
							map.put("skill", "未知");
						}
						// Every row starts with the bundled logo resource id as its image; the
						// download thread later puts a Bitmap under the same key.
						map.put("ItemImage", R.drawable.logo_s);
						Splash.hospital_home_team_item.add(map);
						index++;
					}
					// Message 0 builds the adapter, so listItemAdapter exists only after the
					// handler has run; the image thread therefore puts each bitmap straight into
					// the row's map in the list the adapter shows.
					handler.sendEmptyMessage(0);
					new Thread() {
						public void run() {
							for (int i = 0; i < Splash.hospital_home_team_item
									.size(); i++) {
								// 下载网络图片
								URL mURL;
								String pic_url = (String) Splash.hospital_home_team_item
										.get(i).get("img");
								try {
									// A row whose img fell back to the placeholder text is not a
									// valid URL, so MalformedURLException is caught and that row
									// keeps the logo.
									mURL = new URL(pic_url);
									InputStream mInputStream = mURL
											.openStream();
									Bitmap mBitmap = BitmapFactory
											.decodeStream(mInputStream);
									try {
										HashMap<String, Object> map = Splash.hospital_home_team_item
												.get(i);
										map.put("ItemImage", mBitmap);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									if (mInputStream != null) {
										mInputStream.close();
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								// Rebuilds the list after every fifth row so images appear in
								// batches; with 12 rows, messages go after i = 4 and i = 9, and
								// the send after the loop covers rows 10 and 11.
								if ((i + 1) % 5 == 0) {
									handler.sendEmptyMessage(0);
								}
							}
							handler.sendEmptyMessage(0);
						};
					}.start();
					// Queued after the first message 0 from the same thread, so the handler has
					// normally built the adapter before this refresh runs.
					handler.sendEmptyMessage(1);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}.execute();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// Each message 0 creates a new MyAdapter over the shared list and sets it
					// again, which also re-registers the click listener.
					showHospitalTeamUI();
					break;
				case 1:
					try {// 这里防止异步处理时Adapter还没创建，取得的时候就为null
						listItemAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	public void showHospitalTeamUI() {
		/*
		 * 将生成的HashMap[]放入适配器，参数如下：
		 * 上下文、HashMap[]、实际呈现时的布局文件id(用R.java生成)、
		 * HashMap中的key，以数组表示、组件id,以数组表示
		 */
		try {
			listItemAdapter = new MyAdapter(getActivity(), Splash.hospital_home_team_item,// 数据源
					R.layout.hospital_home_team_item,// ListItem的XML实现
					// 动态数组与ListItem对应的子项
					new String[] { "ItemImage", "name", "job", "skill" },
					// ListItem的XML文件里面的组件ID
					new int[] { R.id.picture, R.id.name, R.id.job, R.id.skill });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 添加并且显示
		mListView.setAdapter(listItemAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's uid goes to the shared Splash.oid, which HospitalTeamDetail uses for
				// its request; the whole row map is also kept in Splash.hospitail_detail.
				Splash.oid = (String) Splash.hospital_home_team_item.get(arg2).get("uid");
				Splash.hospitail_detail = Splash.hospital_home_team_item.get(arg2);
				Intent intent = new Intent(getActivity(),
						HospitalTeamDetail.class);
				intent.putExtra("id", Splash.oid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		// cacheBitmap is static on MyAdapter, so its bitmaps outlive this fragment unless they are
		// released here.
		recycleAdapterBitmap();
		super.onDestroy();
		Log.d(TAG, "TestFragment-----onDestroy");
	};

	private void recycleAdapterBitmap() {
		// Keys are copied out first so entries can be removed without iterating the live key set,
		// which would fail when modified during iteration.
		Object[] objs = MyAdapter.cacheBitmap.keySet().toArray();
		int[] array = new int[objs.length];
		int len = array.length;
		for (int i = 0; i < array.length; i++) {
			array[i] = (Integer) objs[i];
		}

		for (int i = 0; i < len; i++) {
			if (MyAdapter.cacheBitmap.containsKey(array[i])) {
				// The cached value is unwrapped with get(); a null result or an already recycled
				// bitmap is skipped.
				Bitmap bm = MyAdapter.cacheBitmap.remove(array[i]).get();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
		objs = null;
		array = null;
		// Clears anything added after the key snapshot was taken.
		MyAdapter.cacheBitmap.clear();
	}
}
