/*
 * Lists the doctors for the disease in Splash.cid with photo, name, job and skill. Tapping one
 * stores its uid in Splash.fid and opens DiseaseDetailIntroduce with the same value as the "id"
 * extra. Unlike the answer list, showDoctor parses the reply and downloads every photo in
 * doInBackground, so the main thread only swaps the finished list into doctorItem and refreshes
 * MyAdapter.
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

import com.common.QiuyiAPP;
import com.common.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：疾病 Splash.cid 的医生列表，点击打开医生介绍
 */
public class DoctorFragment extends Fragment {
	private ListView listView;
	private MyAdapter listItemAdapter;
	/**
	 * The adapter holds this same list, so it is refilled in place rather than replaced.
	 */
	private ArrayList<HashMap<String, Object>> doctorItem = new ArrayList<HashMap<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.disease_detail_doctor, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		// MyAdapter's binder sets Bitmap values on the picture view; an Integer resource id falls
		// through to SimpleAdapter's own image binding.
		listItemAdapter = new MyAdapter(getActivity(), doctorItem,
				R.layout.hospital_home_team_item,
				new String[] { "ItemImage", "name", "job", "skill" },
				new int[] { R.id.picture, R.id.name, R.id.job, R.id.skill });
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's uid, not its position, identifies the doctor for the next screen.
				Splash.fid = (String) doctorItem.get(position).get("uid");
				Intent intent = new Intent(getActivity(), DiseaseDetailIntroduce.class);
				intent.putExtra("id", Splash.fid);
				startActivity(intent);
			}
		});
		showDoctor();
		return view;
	}

	public void showDoctor() {
		final String url = Splash.ip + "/appDoctor/getDoctorList";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("cid3", Splash.cid);
		new AsyncTask<String, String, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				try {
					// Parsing happens here rather than in onPostExecute, so the photo downloads
					// below stay off the main thread.
					JSONArray jsonArray = new JSONObject(QiuyiAPP.toGetData(url, parameters, "UTF-8"))
							.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("uid", jsonObject.getString("uid"));
						// Server field names differ from the adapter keys: realname becomes name
						// and hospital_job becomes job.
						map.put("name", jsonObject.getString("realname"));
						map.put("job", jsonObject.getString("hospital_job"));
						map.put("skill", jsonObject.getString("skill"));
						// Photos are fetched one after another, so n doctors mean n blocking
						// requests before anything shows; each URL is Splash.http followed by the
						// img field.
						Object bitmap = Util.getImage(Splash.http + jsonObject.getString("img"));
						// A failed download stores the logo's resource id instead, so the row
						// still shows an image.
						map.put("ItemImage", bitmap == null ? R.drawable.logo_s : bitmap);
						list.add(map);
					}
				} catch (JSONException e) {
					// On a parse error, the rows gathered so far are still returned and shown.
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				super.onPostExecute(result);
				doctorItem.clear();
				// Replaced within the same list object because the adapter keeps a reference to
				// doctorItem.
				doctorItem.addAll(result);
				listItemAdapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
