/*
 * Shows disease search results for the query held in Splash.search. A background thread fetches
 * the results and parses them into the shared list Splash.search_detail_answer_item. It then
 * signals handler, which binds that list to the ListView on the main thread. Tapping a row stores
 * its id and row map in Splash.aid and Splash.answer_detail, then opens DiseaseAnswerDetail.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.common.QiuyiAPP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends Activity{
	private Button backBtn, collectBtn;
	private ListView mListView;
	private int index = 0;
	private MyAdapter listItemAdapter;
    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    /**
     * Created while the activity is built on the main thread, so handleMessage, and with it the
     * adapter setup, runs there.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showDetailAnswerUI();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_detail);
		mListView = (ListView) findViewById(R.id.listview);
		new Thread(){
			@Override
			public void run() {
				showAnswer();
				// Sent even when the request or parsing failed, so the list then shows whatever
				// rows showAnswer had added before the failure.
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		backBtn = (Button)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();	
			}
		});	
	}
	public void showAnswer() {
		// Cleared first so rows from an earlier search do not stay in the shared list.
		Splash.search_detail_answer_item.clear();
		 final String url = Splash.ip+ "/appDisease/searchDisease/";
         Map<String, Object> parameters = new HashMap<String, Object>();
		 parameters.put("q", Splash.search);
	     String result = QiuyiAPP.toGetData(url, parameters, "UTF-8");
	     System.out.println("result = "+ result);
	    
	 	try {
	 	 // A reply without data.list throws a JSONException, which is caught below; rows added
	 	 // before it stay in the list.
	 	 JSONObject jObject = new JSONObject(result.toString());
   		 JSONObject jsonObject1 = jObject.getJSONObject("data");
   		 JSONArray jsonArray = jsonObject1.getJSONArray("list");  
   		 System.out.println("jsonArray = "+jsonArray);
		 for (int i = 0; i < jsonArray.length(); i++) {
			
			 JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
			Log.v("jsonObject2 = ", jsonObject2.toString());
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each field falls back to "未知" on its own, so a result missing its title still
				// gets a row.
				try {
					map.put("id", jsonObject2.getString("id"));
				} catch (Exception e) {
					map.put("id", "未知");
				}
				try {
					map.put("title", jsonObject2.getString("title"));
				} catch (Exception e) {
					map.put("title", "未知");
				}
				Splash.search_detail_answer_item.add(map);
				index++;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}
	public void showDetailAnswerUI() {
		listItemAdapter = new MyAdapter(this, Splash.search_detail_answer_item,
				R.layout.disease_detail_answer_item, new String[] {"title"}, new int[] { R.id.title});
		mListView.setAdapter(listItemAdapter);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter shows. The cast holds because
				// showAnswer stores id as a String in both branches.
				Splash.aid = (String) Splash.search_detail_answer_item.get(position).get("id");
				Splash.answer_detail = Splash.search_detail_answer_item.get(position);
				Intent intent = new Intent(SearchResults.this,
				 		        DiseaseAnswerDetail.class);
				startActivity(intent);
			}
		});
	}
}
