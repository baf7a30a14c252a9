/*
 * Lets the user choose a city from a province/city expandable list and returns it to the calling
 * activity. A worker thread runs showArea to fetch and parse the area JSON into groupData and
 * childData. The main-thread handler then calls showAreaUI to attach the adapter. Here only cities
 * keep an id in the list data; each province id goes to Splash.bid instead.
 */
package com.example.doctorsees;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.QiuyiAPP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 普通问题切换参数（地区选择去向：医院活动，修改参数：数据）
 * 1.地区选择去向：医院活动
 * 2.清空Splash.hospital_item，改Splash.cityid
 */
public class ExitFromArea extends ExpandableListActivity {

	/**
	 * Area picker for the hospital list. Choosing a city clears
	 * Splash.hospital_item, sets Splash.cityid, and returns result code 1 with "area" and
	 * "childId" extras.
	 */
	private ExpandableListView mListView = null;
	/**
	 * Province maps hold only "groupTextView". childData.get(i) lists the cities of province i,
	 * keyed "id" and "childTextView".
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

	private LinearLayout layout;
	private Button cancleBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog_from_settings);

		mListView = getExpandableListView();

		mListView.setGroupIndicator(null);

		// A zero divider height draws the rows with no gap between them.
		mListView.setDividerHeight(0);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Only the city entry is read; groupPosition just picks which province's city list
				// to index.
				String area = childData.get(groupPosition).get(childPosition)
						.get("childTextView").toString();

				String childId = childData.get(groupPosition).get(childPosition)
						.get("id").toString();

				Splash.hospital_item.clear();

				Splash.cityid = childId;

				Intent intent = new Intent(ExitFromArea.this,
						HospitalView.class);
				intent.putExtra("area", area);
				intent.putExtra("childId", childId);
				// Code 1 marks a chosen city. Cancel returns 2 with no extras, and a touch outside
				// the panel sets no result, so the caller gets RESULT_CANCELED.
				setResult(1, intent);
				finish();

				return false;
			}
		});

		layout = (LinearLayout) findViewById(R.id.exit_layout2);
		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});

		cancleBtn = (Button) this.findViewById(R.id.cancle);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(ExitFromArea.this,
						HospitalView.class);
				setResult(2, intent);
				finish();

			}
		});

		// The fetch and the parse run off the main thread. The message follows once showArea
		// returns, also after a caught JSON error, so the list shows whatever was parsed.
		new Thread() {
			public void run() {
				showArea();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Created with the activity, the handler runs showAreaUI on the main thread, where views may
	 * be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showAreaUI();
		}
	};

	public void showArea() {
		final String url = Splash.ip + "/app/getArea";
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("page", "1");

		String encoding = "UTF-8";
		String result = QiuyiAPP.toGetData(url, params, encoding);

		System.out.println("result = " + result);

		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		JSONObject jsonObject2 = null;
		JSONObject jsonObject3 = null;

		try {
			// Expected shape: {"data":[{"id":…,"name":…,"city":[{"id":…,"name":…}]}]}. A missing
			// key throws JSONException and stops parsing; earlier provinces stay.
			jsonObject = new JSONObject(result.toString());
			System.out.println("jsonObject = " + jsonObject.toString());
			jsonArray = jsonObject.getJSONArray("data");

			System.out.println("jsonArray = " + jsonArray);

			/**
			 * 输出json内容
			 */
			int i = 0;
			for (; i < jsonArray.length(); i++) {
				jsonObject2 = (JSONObject) jsonArray.opt(i);
				System.out.println("=======i=" + i + ",jsonObject2="
						+ jsonObject2);

				// 二次解析
				Map<String, String> map = new HashMap<String, String>();
				// This is overwritten for every province. With three provinces, Splash.bid ends up
				// holding the third one's id.
				Splash.bid = jsonObject2.getString("id");

				map.put("groupTextView", jsonObject2.getString("name"));

				// The province is added before its cities are read. A JSON error inside its "city"
				// array leaves groupData one entry longer than childData.
				groupData.add(map);
				System.out.println("groupData" + groupData);

				// city second json str parased
				JSONArray jsonArray2 = jsonObject2.getJSONArray("city");
				System.out.println("jsonArray2.length()" + jsonArray2.length());
				int j = 0;
				// Each province gets a new list, so an empty "city" array still gives a group with
				// zero children at the matching index.
				List<Map<String, Object>> grandchildrenData = new ArrayList<Map<String, Object>>();
				for (; j < jsonArray2.length(); j++) {
					jsonObject3 = (JSONObject) jsonArray2.opt(j);

					Map<String, Object> grandchildrenItem = new HashMap<String, Object>();
					grandchildrenItem.put("id", jsonObject3.getString("id"));
					grandchildrenItem.put("childTextView",
							jsonObject3.getString("name"));
					grandchildrenData.add(grandchildrenItem);
				}

				childData.add(grandchildrenData);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void showAreaUI() {

		MyExpandableListViewAdapter myExpandableListViewAdapter = new MyExpandableListViewAdapter(
				getApplicationContext(), groupData, R.layout.groups,
				new String[] { "groupTextView" },
				new int[] { R.id.groupTextView }, childData, R.layout.childs,
				new String[] { "childTextView" },
				new int[] { R.id.childTextView });

		setListAdapter(myExpandableListViewAdapter);
	}

	/**
	 * Only touches no view consumed arrive here. The clickable exit_layout2 panel keeps its own
	 * taps from closing the picker.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Opens the camera with request code 1. exitbutton0 asks the content picker for a JPEG with
	 * request code 0. Neither reply is read in this class.
	 */
	public void exitbutton1(View v) {

		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		startActivityForResult(getImageByCamera, 1);
	}

	public void exitbutton0(View v) {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/jpeg");
		startActivityForResult(getImage, 0);

	}

}
