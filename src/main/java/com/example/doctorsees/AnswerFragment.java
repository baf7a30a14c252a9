/*
 * Fetches the question-and-answer list for the disease in Splash.cid and shows each title in a
 * list. Tapping a row stores its id in Splash.aid and its whole map in Splash.answer_detail before
 * starting DiseaseAnswerDetail, which reads Splash.aid. onCreateView binds the adapter to
 * answerItem first; showAnswer then refills that same list on the main thread and notifies the
 * adapter.
 */
package com.example.doctorsees;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.common.QiuyiAPP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：疾病 Splash.cid 的问答列表，点击打开问答详情
 */
public class AnswerFragment extends Fragment {
	private ListView listView;
	private SimpleAdapter listItemAdapter;
	/**
	 * The adapter keeps a reference to this list, so it is changed in place and never replaced.
	 */
	private ArrayList<HashMap<String, Object>> answerItem = new ArrayList<HashMap<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.disease_detail_answer, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		listItemAdapter = new SimpleAdapter(getActivity(), answerItem,
				R.layout.disease_detail_answer_item, new String[] { "title" },
				new int[] { R.id.title });
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before startActivity because the detail screen reads Splash.aid in its
				// onCreate.
				Splash.aid = (String) answerItem.get(position).get("id");
				Splash.answer_detail = answerItem.get(position);
				startActivity(new Intent(getActivity(), DiseaseAnswerDetail.class));
			}
		});
		showAnswer();
		return view;
	}

	public void showAnswer() {
		final String url = Splash.ip + "/appDisease/getAnswerList";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("cid3", Splash.cid);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the main thread; the reply is only parsed later in onPostExecute.
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Cleared before parsing, so a reply that fails to parse leaves only the rows
				// added before the error instead of stale ones.
				answerItem.clear();
				try {
					// Expects {"data":{"list":[{"id":..,"title":..}]}}; a reply that is not JSON
					// or lacks a field throws JSONException.
					JSONArray jsonArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", jsonObject.getString("id"));
						map.put("title", jsonObject.getString("title"));
						answerItem.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse failure, so the list redraws with whatever was added.
				listItemAdapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
