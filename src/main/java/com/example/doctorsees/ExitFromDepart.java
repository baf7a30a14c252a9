/*
 * Shows department groups with their sub-departments in an expandable list and returns the chosen
 * sub-department to the calling activity. A worker thread runs showDepart to fetch the department
 * JSON and fill groupData and childData. The main-thread handler then calls showDepartUI to attach
 * the adapter. A child tap reads childData by group and child position, so each group's list must
 * sit at the group's own index.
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
 * 普通问题切换参数（科室选择去向：医院活动，修改参数：数据）
 * 1.科室选择去向：医院活动
 * 2.清空Splash.hospital_item，改Splash.cid2
 */
public class ExitFromDepart extends ExpandableListActivity {

	/**
	 * Department picker for the hospital list. Choosing a department clears
	 * Splash.hospital_item, sets Splash.cid2, and returns result code 2 with "depart" and
	 * "childId" extras.
	 */
	private ExpandableListView mListView = null;
	/**
	 * Group maps hold "id" and "groupTextView". childData.get(i) holds the sub-departments of
	 * group i, keyed "id" and "childTextView".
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

		// A zero divider height removes the gap between rows.
		mListView.setDividerHeight(0);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				String depart = childData.get(groupPosition)
						.get(childPosition).get("childTextView").toString();
				
				System.out.println("depart = " + depart);

				String childId = childData.get(groupPosition)
						.get(childPosition).get("id").toString();
				
				Splash.hospital_item.clear();
				
				Splash.cid2 = childId;

				Intent intent = new Intent(ExitFromDepart.this,
						HospitalView.class);
				
				intent.putExtra("depart", depart);
				intent.putExtra("childId", childId);
				
				// Cancel uses the same code 2. Only the "depart" and "childId" extras tell a
				// choice apart from a cancel.
				setResult(2, intent);
				finish();

				return false;
			}
		});

		// The click listener makes the panel consume its own touches, so taps inside it show the
		// toast instead of reaching onTouchEvent and closing the picker.
		layout = (LinearLayout) findViewById(R.id.exit_layout2);
		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});

		cancleBtn = (Button) this.findViewById(R.id.cancle);
		cancleBtn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				
				Intent intent = new Intent(ExitFromDepart.this, HospitalView.class);
				setResult(2, intent);
				finish();
				
			}
		});

		// The fetch and the parse run off the main thread. The message is sent after showDepart
		// returns, also after a caught JSON error.
		new Thread() {

			public void run() {
				showDepart();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Created with the activity, the handler runs showDepartUI on the main thread, where the
	 * adapter may be set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showDepartUI();
		}
	};

	public void showDepart() {
		final String url = Splash.ip + "/app/getDepartments/";
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("flag", "1");
		

		String encoding = "UTF-8";
		String result = QiuyiAPP.toGetData(url, params, encoding);

		System.out.println("result = " + result);

		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		JSONObject jsonObject2 = null;
		JSONObject jsonObject3 = null;

		try {
			// Expected shape: {"data":[{"id":…,"name":…,"cid2":[{"id":…,"name":…}]}]}. A missing
			// key throws JSONException and ends parsing; groups parsed before it stay.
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
				map.put("id", jsonObject2.getString("id"));

				map.put("groupTextView", jsonObject2.getString("name"));

				// The group is added before its "cid2" array is read. A JSON error there leaves
				// groupData one entry longer than childData.
				groupData.add(map);
				System.out.println("groupData" + groupData);

				// cid2 second json str parsed
				JSONArray jsonArray2 = jsonObject2.getJSONArray("cid2");
				System.out.println("jsonArray2.length()" + jsonArray2.length());
				int j = 0;
				// Each group gets a new list, so an empty "cid2" array gives a group with zero
				// children at the matching index.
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

	public void showDepartUI() {

		MyExpandableListViewAdapter myExpandableListViewAdapter = new MyExpandableListViewAdapter(
				getApplicationContext(), groupData, R.layout.groups,
				new String[] { "groupTextView" },
				new int[] { R.id.groupTextView }, childData, R.layout.childs,
				new String[] { "childTextView" },
				new int[] { R.id.childTextView });

		setListAdapter(myExpandableListViewAdapter);
	}

	/**
	 * Only touches no view consumed arrive here. Finishing without setResult gives the caller
	 * RESULT_CANCELED rather than code 2.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void exitbutton1(View v) {
	}

	public void exitbutton0(View v) {
	}

}
