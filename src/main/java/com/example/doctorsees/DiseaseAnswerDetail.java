/*
 * Shows one question and its answer: onCreate requests the item whose id is in Splash.aid and
 * fills the title and content views from the reply's data object. The back button only closes the
 * screen.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.QiuyiAPP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：疾病问答详情，问答 Splash.aid
 */
public class DiseaseAnswerDetail extends Activity {
	private TextView titleTV;
	private TextView contentTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_answer_detail);
		// Both views are looked up before showAnswerDetail starts, because its onPostExecute
		// writes into them.
		titleTV = (TextView) findViewById(R.id.title);
		contentTV = (TextView) findViewById(R.id.content);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showAnswerDetail();
	}

	public void showAnswerDetail() {
		final String url = Splash.ip + "/appDisease/getAnswer";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		// AnswerFragment sets Splash.aid just before starting this screen.
		parameters.put("id", Splash.aid);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs on a background thread; only onPostExecute touches the views.
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// A reply that is not JSON or has no data object only logs the error and
					// leaves both views as the layout set them; title is set before content, so a
					// reply missing only content still shows the title.
					JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
					titleTV.setText(jsonObject.getString("title"));
					contentTV.setText(jsonObject.getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
