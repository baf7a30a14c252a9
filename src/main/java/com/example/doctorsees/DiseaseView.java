/*
 * Shows departments as groups with their diseases as children in an expandable list. A background
 * thread fetches and parses the data into groupData and childData, then messages the handler. The
 * handler runs on the main thread, dismisses the progress dialog and binds the adapter, so the
 * lists are read only after the worker has finished writing them. Tapping a disease opens
 * DiseaseDetails with its name and id. The search button passes the typed text through
 * Splash.search to SearchResults, and the back key asks for confirmation before ending the
 * process.
 */
package com.example.doctorsees;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.common.QiuyiAPP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseView extends ExpandableListActivity {

	private ProgressDialog proDialog;

	private EditText searchET;
	private Button cancelBtn;

	private int index = 0;

	private ExpandableListView mListView = null;

	private NotificationManager m_NotificationManager = null;
	/**
	 * Parallel lists: groupData.get(i) is a department and childData.get(i) holds its diseases.
	 * The adapter and the click handler rely on both lists sharing the same indices.
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (proDialog != null)
				proDialog.dismiss();
			showDiseaseUI();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_view);
		// The dialog is shown before the worker starts, so it is already up when the handler
		// dismisses it.
		ProgressDialog();
		new Thread() {
			@Override
			public void run() {
				// Fills the shared lists on this thread; the empty message is sent only
				// afterwards, which orders the UI read after the writes.
				showDisease();
				handler.sendEmptyMessage(0);
			}
		}.start();
		mListView = this.getExpandableListView();
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Log.d("KING", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
						// Reads the "childTextView" and "id" keys written in showDisease;
						// positions index into childData, which shares its indices with the
						// adapter's data.
						String name = childData.get(groupPosition).get(
								childPosition).get("childTextView").toString();
						String childId = childData.get(groupPosition).get(
								childPosition).get("id").toString();
						// The id is also kept in the static Splash.cid, alongside the intent
						// extras.
						Splash.cid = childId;
						Intent intent = new Intent(DiseaseView.this,
								DiseaseDetails.class);
						intent.putExtra("name", name);
						intent.putExtra("childId", childId);
						startActivity(intent);
						return false;
					}
				});
		cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchResult();
			}
		});
	}

	/**
	 * Blocking network call; it must stay off the main thread. A JSONException stops parsing,
	 * leaving the groups already added, each with its diseases, in place.
	 */
	private void showDisease() {
		String url = Splash.ip + "/app/getDepartment/";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("flag", "1");
		// The response is expected in the form {"data":[{"id","name","cid2":[{"id","name"}]}]}.
		String result = QiuyiAPP.toGetData(url, parameters, "UTF-8");
		System.out.println("result = " + result);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			System.out.println("jsonObject = " + jsonObject.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			System.out.println("jsonArray = " + jsonArray);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				System.out.println("=======i=" + i + ",jsonObject2="
						+ jsonObject2);
				Map<String, String> groupData1 = new HashMap<String, String>();

				groupData1.put("id", jsonObject2.getString("id"));
				groupData1.put("groupTextView", jsonObject2.getString("name"));
				System.out.println("groupData" + groupData);
				JSONArray jsonArray2 = jsonObject2.getJSONArray("cid2");
				// A department's diseases are collected first, and the group and its children are
				// added together only after the inner loop ends. This keeps groupData and
				// childData the same length even when parsing stops partway.
				List<Map<String, Object>> child1 = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jsonObject3 = (JSONObject) jsonArray2.opt(j);
					System.out.println("=======i=" + i + ",jsonObject2="
							+ jsonObject3);

					Map<String, Object> childData1 = new HashMap<String, Object>();

					childData1.put("id", jsonObject3.getString("id"));
					childData1.put("childTextView",
							jsonObject3.getString("name"));
					child1.add(childData1);
				}
				groupData.add(groupData1);
				childData.add(child1);
				// Counts the departments added so far.
				index++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showDiseaseUI() {
		MyExpandableListViewAdapter adapter = new MyExpandableListViewAdapter(
				this.getApplicationContext(),// 上下文
				groupData,// 组列表
				R.layout.groups,// 组视图
				new String[] { "groupTextView" }, // 组名称
				new int[] { R.id.groupTextView },// 组ID
				childData,// 子列表
				R.layout.childs,// 子视图
				new String[] { "childTextView" },// 子名称
				new int[] { R.id.childTextView });
		// Binding happens on the main thread through the handler, after showDisease has returned.
		setListAdapter(adapter);
	}

	public void showSearchResult() {
		// Reads the field at click time, so the current text is what SearchResults receives
		// through Splash.search.
		searchET = (EditText) findViewById(R.id.input);
		Splash.search = searchET.getText().toString();
		Intent intent = new Intent(this, SearchResults.class);
		startActivity(intent);
	}

	@Override
	public boolean setSelectedChild(int groupPosition, int childPosition,
			boolean shouldExpandGroup) {
		return super.setSelectedChild(groupPosition, childPosition,
				shouldExpandGroup);
	}

	@Override
	public void setSelectedGroup(int groupPosition) {
		super.setSelectedGroup(groupPosition);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(DiseaseView.this, DiseaseDetails.class);
		startActivity(intent);

		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished directly; the
		// dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			warning_dlg("是否退出求医?");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void warning_dlg(String msg) {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage(msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Exit_app();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				})
				.setNeutralButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		return;
	}

	/**
	 * Cancels notification id 0 if a manager is held, then finishes the activity. System.exit(0)
	 * ends the whole process, not just this screen.
	 */
	public void Exit_app() throws IOException {
		if (m_NotificationManager != null) {
			m_NotificationManager.cancel(0);
			m_NotificationManager = null;
		}
		this.finish();
		System.exit(0);
	}

	// 加载中对话框
	public void ProgressDialog() {
		// The last two arguments make the dialog indeterminate and cancelable. The handler checks
		// for null before dismissing it.
		proDialog = ProgressDialog.show(DiseaseView.this, "连接中..", "加载中..请稍后....",
				true, true);
	}
}
