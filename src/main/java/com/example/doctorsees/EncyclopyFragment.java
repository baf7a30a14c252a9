/*
 * Shows the name and description of the disease in Splash.cid: onCreateView finds the two text
 * views, then showEncyclopy requests the disease in the background and writes the reply's
 * data.name and data.content into them on the main thread.
 */
package com.example.doctorsees;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.QiuyiAPP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：疾病百科，疾病 Splash.cid 的名称和介绍
 */
public class EncyclopyFragment extends Fragment {
	private TextView nameTV;
	private TextView contentTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.disease_detail_encyclopy, container, false);
		nameTV = (TextView) view.findViewById(R.id.name);
		contentTV = (TextView) view.findViewById(R.id.content);
		showEncyclopy();
		return view;
	}

	public void showEncyclopy() {
		final String url = Splash.ip + "/appDisease/getDisease";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		// Sent as cid3, the same key the answer and doctor lists use for this disease.
		parameters.put("cid3", Splash.cid);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs on a background thread; the views are only written in onPostExecute.
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// A reply that is not JSON or lacks a field only logs the exception; name is
					// set before content, so a reply missing only content still shows the name.
					JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
					nameTV.setText(jsonObject.getString("name"));
					contentTV.setText(jsonObject.getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
