/*
 * Lets the user pick a province and then one of its cities, and hands the choice back to the
 * calling activity. onCreate wires the list and buttons, then starts a worker thread that runs
 * showArea to fetch the area JSON and fill groupData and childData. Only after that does the
 * handler, on the main thread, call showAreaUI to attach the adapter. A city tap reads both lists
 * at the same positions, so they must stay index-aligned.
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
 * 普通问题切换参数（地区选择去向：提问活动，修改参数：全局ID）
 * 1.地区选择去向：提问活动
 * 2.改全局变量ID值：Splash.pid，Splash.pidET，Splash.cid，Splash.cidET
 */
/**
 * A bottom-sheet style area picker. Tapping a city writes the chosen names and ids into Splash and
 * returns result code 1 carrying "pid" and "cid" extras to the caller.
 */
public class ExitDiseaseArea extends ExpandableListActivity {

	private static final String TAG = QuestionArea.class.getSimpleName();

	private ExpandableListView mListView = null;
	/**
	 * One map per province, keyed "id" and "groupTextView". childData.get(i) holds the cities of
	 * groupData.get(i), each keyed "id" and "childTextView".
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

		// A null indicator hides the expand/collapse arrow on group rows.
		mListView.setGroupIndicator(null);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// A tap on the third city of the first province gives groupPosition 0 and
				// childPosition 2, so this reads groupData.get(0) and childData.get(0).get(2).
				String pidET = groupData.get(groupPosition)
						.get("groupTextView").toString();

				String cidET = childData.get(groupPosition).get(childPosition)
						.get("childTextView").toString();
				
				// The names go into Splash.pidET and Splash.cidET, the chosen ids into Splash.pid
				// and Splash.cid.
				Splash.pidET=pidET;
				Splash.cidET=cidET;
				Splash.pid = groupData.get(groupPosition).get("id").toString();
				Splash.cid = childData.get(groupPosition).get(childPosition).get("id").toString();

				// The "pid" and "cid" extras carry the display names; the ids are kept only in
				// Splash.pid and Splash.cid. setResult returns this intent to the activity that
				// started the picker and does not launch the named class.
				Intent intent = new Intent(ExitDiseaseArea.this,
						QuestionAskDoctor.class);
				intent.putExtra("pid", pidET);
				intent.putExtra("cid", cidET);
				
				setResult(1, intent);
				finish();

				return false;
			}
		});

		// A click listener makes the panel consume its own touches. Taps inside it then show the
		// toast instead of reaching onTouchEvent, which would close the picker.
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
				finish();
			}
		});

		// The fetch and the parse run off the main thread. The message is sent once showArea
		// returns, also after a caught JSON error, so the list shows whatever was parsed by then.
		new Thread() {
			public void run() {
				showArea();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Built as a field while the activity is created, the handler runs on the main thread, so
	 * showAreaUI may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showAreaUI();
		}
	};

	/**
	 * Parsing fills groupData and childData in step, one child list per group. A JSON error midway
	 * keeps the groups already parsed with their child lists.
	 */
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
			// Expected shape: {"data":[{"id":…,"name":…,"city":[{"id":…,"name":…}]}]}. Without a
			// "data" array a JSONException is thrown and both lists stay empty.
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

				System.out.println("groupData" + groupData);

				// city second json str parased
				JSONArray jsonArray2 = jsonObject2.getJSONArray("city");
				System.out.println("jsonArray2.length()" + jsonArray2.length());
				int j = 0;
				// Each province gets a new list. An empty "city" array still adds a group with no
				// children, which keeps the indexes aligned.
				List<Map<String, Object>> grandchildrenData = new ArrayList<Map<String, Object>>();
				for (; j < jsonArray2.length(); j++) {
					jsonObject3 = (JSONObject) jsonArray2.opt(j);

					Map<String, Object> grandchildrenItem = new HashMap<String, Object>();
					grandchildrenItem.put("id", jsonObject3.getString("id"));
					grandchildrenItem.put("childTextView",
							jsonObject3.getString("name"));
					grandchildrenData.add(grandchildrenItem);
				}

				// The province is added with its city list, so the two lists stay in step.
				groupData.add(map);
				childData.add(grandchildrenData);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void showAreaUI() {

		// Group rows use R.layout.groups and show "groupTextView" in R.id.groupTextView. Child
		// rows use R.layout.childs and show "childTextView" in R.id.childTextView.
		MyExpandableListViewAdapter myExpandableListViewAdapter = new MyExpandableListViewAdapter(
				getApplicationContext(), groupData, R.layout.groups,
				new String[] { "groupTextView" },
				new int[] { R.id.groupTextView }, childData, R.layout.childs,
				new String[] { "childTextView" },
				new int[] { R.id.childTextView });

		setListAdapter(myExpandableListViewAdapter);
	}

	/**
	 * Only touches that no view consumed arrive here. Each one closes the picker without
	 * setResult, so the caller gets RESULT_CANCELED.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Opens the camera with request code 1. exitbutton0 below asks the content picker for a JPEG
	 * with request code 0. Neither reply is read in this class.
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
