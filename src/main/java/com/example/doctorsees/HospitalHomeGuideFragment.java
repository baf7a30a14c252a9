/*
 * Fragment for the guide tab: it requests the hospital's guide data for the "hid" extra of the
 * hosting activity's Intent in an AsyncTask, and holds a progress dialog up until the reply
 * arrives. The fields of the reply's "data" object fill labelled text views for name, phone,
 * address, postcode and route. The map text view then becomes clickable and starts
 * NavigationDemoActivity with the unlabelled address.
 */
package com.example.doctorsees;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.QiuyiAPP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上医院首页就医指南页面
 *
 */
public class HospitalHomeGuideFragment extends Fragment {
	private static final String TAG = "AnswerFragment";
	private ProgressDialog mPgDialog = null;
	
	private TextView nameTV;
	private TextView hnameTV;
	private TextView addressTV;
	private TextView hpostTV;
	private TextView hphoneTV;
	private TextView hrouteTV;
	private TextView mapTV;
	private Button mapBtn;
	
	/**
	 * After a successful load this holds the labelled address text; the navigation extra uses the
	 * unlabelled value instead.
	 */
	private String address;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.hospital_home_guide, container, false);
		nameTV = (TextView) view.findViewById(R.id.name);
		hnameTV = (TextView) view.findViewById(R.id.hname);
		addressTV = (TextView) view.findViewById(R.id.address);
		hpostTV = (TextView) view.findViewById(R.id.post);
		hphoneTV = (TextView) view.findViewById(R.id.hphone);
		hrouteTV = (TextView) view.findViewById(R.id.route);
		mapTV = (TextView) view.findViewById(R.id.map);
		
		 // The dialog is dismissed in onPostExecute whether or not parsing succeeds.
		 mPgDialog = new ProgressDialog(getActivity());
	     mPgDialog.setMessage("loading...");
	     mPgDialog.show();
		
	   //加载页面信息
	   showHospitalGuideUI();
		
		return view;
	}
	
	//加载页面信息
	public void showHospitalGuideUI(){
		//连接webservice
		final String url=Splash.ip+"/appHospital/getGuide/";
		final Map<String, Object> parameters = new HashMap<String, Object>();
	    // This reads hid from the activity's Intent, so the fragment must be attached when the
	    // method runs.
	    String hid=getActivity().getIntent().getStringExtra("hid");
		parameters.put("hospitalid", hid);
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// The blocking request runs on the background thread, and its result is handed to
				// onPostExecute on the UI thread.
				return QiuyiAPP.toGetData(url,parameters,"UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mPgDialog.dismiss();
				JSONObject jsonObject = null;
				try {
					// Any missing key throws JSONException and ends the block, so the click
					// listener below is attached only when every field read before it was present.
					jsonObject = new JSONObject(result.toString()).getJSONObject("data");
					System.out.println("jsonObject = " + jsonObject.toString());
					
					String name =jsonObject.getString("hospital_name").toString()+"怎么走？";
					System.out.println("title = " + name);
					nameTV.setText(name);
					
					String hname="医院名称："+jsonObject.getString("hospital_name").toString();
					System.out.println("title = " + hname);
					hnameTV.setText(hname);
					
					// This reply's phone is read from phone1, whereas the detail request reads
					// phone.
					String hphone="咨询电话："+jsonObject.getString("phone1").toString();
					hphoneTV.setText(hphone);
					
					address="医院地址："+jsonObject.getString("address").toString();
					addressTV.setText(address);
					
					String post="医院邮编："+jsonObject.getString("postcode").toString();
					hpostTV.setText(post);
					
					String route="乘车路线："+jsonObject.getString("route").toString();
					hrouteTV.setText(route);
					
					// The map view shows the plain name, without the prefix used for hnameTV.
					mapTV.setText(jsonObject.getString("hospital_name"));
					// Tapping it opens the route to the hospital's address.
					final String destination = jsonObject.getString("address");
					mapTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(), NavigationDemoActivity.class)
									.putExtra("address", destination));
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }.execute();
	}
	
}
