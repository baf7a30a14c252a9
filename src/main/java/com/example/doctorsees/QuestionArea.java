/*
 * Lets the user pick a province and then a city from a two-level list fetched from the server,
 * then returns the choice to the caller and closes. onCreate wires the list and buttons and starts
 * a worker thread that runs showArea, which fills groupData and childData from the JSON reply. The
 * thread then messages the main-thread handler, which builds the adapter in showAreaUI. A child
 * click copies the chosen names and ids into Splash's static fields and returns the names in a
 * result Intent with result code 1.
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

public class QuestionArea extends ExpandableListActivity {
	private static final String TAG = QuestionArea.class.getSimpleName();

	private ExpandableListView mListView = null;	
	private LinearLayout layout;
	private Button cancleBtn;
	/**
	 * Index i of groupData is a province map with "id" and "groupTextView"; index i of childData
	 * is that province's list of city maps with "id" and "childTextView". The worker thread writes
	 * both lists, and the main thread reads them only after the handler message.
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog_from_settings);

		mListView = this.getExpandableListView();
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Both names go into Splash and into the result Intent. The ids go only into
				// Splash, where QuestionAskDoctor.submitQuestion sends them as pid and cid.
				String pidET = groupData.get(groupPosition).get("groupTextView").toString();
				String cidET = childData.get(groupPosition).get(childPosition).get("childTextView").toString();
				Splash.pidET = pidET;
				Splash.cidET = cidET;
				Splash.pid = groupData.get(groupPosition).get("id");
				Splash.cid = childData.get(groupPosition).get(childPosition).get("id").toString();
				Intent intent = new Intent(QuestionArea.this, QuestionAskDoctor.class);
				intent.putExtra("pid", pidET);
				intent.putExtra("cid", cidET);
				// QuestionAskDoctor.onActivityResult accepts request 2 only with result code 1,
				// and then shows "province city" in its area field.
				QuestionArea.this.setResult(1, intent);
				QuestionArea.this.finish();
				return false;
			}
		});

		layout = (LinearLayout) findViewById(R.id.exit_layout2);
		// A click inside the dialog body only shows a hint toast; closing happens through
		// onTouchEvent or the cancel button.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		cancleBtn = (Button) findViewById(R.id.cancle);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The request runs off the main thread because Android forbids network calls there. The
		// message is sent even when parsing failed, so the adapter is then built from whatever
		// lists were filled, possibly none.
		new Thread() {
			public void run() {
				showArea();
				//给主线程发信息
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	
	/**
	 * Asks for page 1 and walks the "data" array. Each province is added only after all its cities
	 * parse. If the third province lacks a "city" array, the JSONException stops the loop and only
	 * the first two provinces are shown.
	 */
	public void showArea() {
		//获取地区信息
		String url = Splash.ip+"/app/getArea";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("page", "1");
		
		String result = QiuyiAPP.toGetData(url, parameters, "UTF-8");
		System.out.println("result = "+result);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result.toString());
			System.out.println("jsonObject = " + jsonObject.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			System.out.println("jsonArray = " + jsonArray);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				System.out.println("=======i="+i+",jsonObject2="+jsonObject2);
				Map<String, String> m=new HashMap<String, String>();	
				m.put("id", jsonObject2.getString("id"));
				m.put("groupTextView", jsonObject2.getString("name"));
				System.out.println("groupData"+groupData);
				//获取市区信息
				JSONArray jsonArray2 = jsonObject2.getJSONArray("city");
				System.out.println("jsonArray2.length()"+ jsonArray2.length());
				List<Map<String, Object>> child1 = new ArrayList<Map<String, Object>>();
				for(int j=0;j<jsonArray2.length();j++){
					JSONObject jsonObject3 = (JSONObject) jsonArray2.opt(j);
					Map<String, Object> m2=new HashMap<String, Object>();
					m2.put("id", jsonObject3.getString("id"));
					m2.put("childTextView", jsonObject3.getString("name"));
					child1.add(m2);
				}
				// The province is added with its city list, so the two lists stay in step.
				groupData.add(m);
				childData.add(child1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * The field initializer runs on the main thread during construction, so this Handler is bound
	 * to the main looper and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			showAreaUI();
		};
	};
	
	
	/**
	 * Binds the "groupTextView" key to the view of that id in the groups layout, and
	 * "childTextView" to its view in the childs layout.
	 */
	public void showAreaUI(){
		MyExpandableListViewAdapter adapter = new MyExpandableListViewAdapter(getApplicationContext(), groupData, R.layout.groups,
				new String[] { "groupTextView" }, new int[] { R.id.groupTextView }, childData, R.layout.childs,
				new String[] { "childTextView" }, new int[] { R.id.childTextView });
	    
		setListAdapter(adapter);  
	 }

	/**
	 * Any touch that no view consumes, such as one outside the dialog body, closes the activity
	 * without setting a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * Starts the camera with request code 1.
	 */
	public void exitbutton1(View v) {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");

		startActivityForResult(getImageByCamera, 1);
	}

	/**
	 * Opens a picker limited to openable JPEG content with request code 0.
	 */
	public void exitbutton0(View v) {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/jpeg");

		startActivityForResult(getImage, 0);
	}
}
