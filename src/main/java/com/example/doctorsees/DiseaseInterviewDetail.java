/*
 * Loads one article, chosen by the id in Splash.eid, from the Splash.ip server and shows it as
 * text. A progress dialog is shown in onCreate and dismissed once the response comes back. The
 * request runs in an AsyncTask's background step, and the JSON "data" object fills the title,
 * time, source, editor and content views on the UI thread.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.GetTimeUtil;
import com.common.QiuyiAPP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：疾病专访文章详情
 */
public class DiseaseInterviewDetail extends Activity {

	private Button backBtn;
	private TextView titleTV;
	private TextView timeTV;
	private TextView fromTV;
	private TextView usernameTV;
	private TextView contentTV;
	private ImageView pic;
	Bitmap sdBM, pngBM;
	private ProgressDialog mPgDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_interview_detail);
		titleTV = (TextView) findViewById(R.id.title);
		timeTV = (TextView) findViewById(R.id.time);
		fromTV = (TextView) findViewById(R.id.copyfrom);
		usernameTV = (TextView) findViewById(R.id.user);
		contentTV = (TextView) findViewById(R.id.content);
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shown before the request starts; onPostExecute is the only place that dismisses it.
		mPgDialog = new ProgressDialog(this);
		mPgDialog.setMessage("loading...");
		mPgDialog.show();
		showInterviewDetail();
	}

	public void showInterviewDetail() {
		final String url = Splash.ip + "/AppArticle/getArticleDetail";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", Splash.eid);
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Runs off the main thread, so the blocking network read does not stall the UI.
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Dismissed before parsing, so the dialog closes even when the JSON parse throws.
				mPgDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result.toString())
							.getJSONObject("data");
					String title = jsonObject.getString("title");
					titleTV.setText(title);
					String time = jsonObject.getString("updatetime");
					// The raw "updatetime" value is turned into display text by
					// GetTimeUtil.getStrTime before it is shown.
					String date = GetTimeUtil.getStrTime(time);
					timeTV.setText(date);
					String from = "来源：" + jsonObject.getString("copyfrom");
					fromTV.setText(from);
					String user = "编辑：" + jsonObject.getString("username");
					usernameTV.setText(user);
					String content = jsonObject.getString("content");
					contentTV.setText(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		task.execute();
	}
}
