/*
 * Fragment for the detail tab: when its view is created it shows a progress dialog and requests
 * the hospital record in an AsyncTask, keyed by the "hid" extra of the hosting activity's Intent.
 * When the reply arrives the dialog is dismissed and the fields of the "data" object fill the text
 * views. A rank, type or phone of "0" is replaced by a no-information label.
 */
package com.example.doctorsees;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.QiuyiAPP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上医院首页医院详情页面
 *
 */
public class HospitalHomeDetailFragment extends Fragment{
	private static final String TAG = "AnswerFragment";
	private ProgressDialog mPgDialog = null;
	
	private TextView hospitalNameTV;
	private TextView hrankTV;
	private TextView htypeTV;
	private TextView hphoneTV;
	private TextView addressTV;
	private TextView hdesTV;
	private ImageView pic;
	Bitmap pngBM;
	Bitmap sdBM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "HospitaldetailFragment-----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "HospitaldetailFragment-----onCreateView");
		View view = inflater.inflate(R.layout.hospital_home_detail, container, false);
		hospitalNameTV = (TextView) view.findViewById(R.id.hospital_name);
		hrankTV = (TextView) view.findViewById(R.id.hrank);
		htypeTV = (TextView) view.findViewById(R.id.htype);
		hphoneTV = (TextView) view.findViewById(R.id.hphone);
		addressTV = (TextView) view.findViewById(R.id.address);
		hdesTV = (TextView) view.findViewById(R.id.hdes);
		pic = (ImageView) view.findViewById(R.id.img);
		
        // The dialog is shown before the request starts and dismissed only in onPostExecute, so it
        // stays up for the whole round trip.
        mPgDialog = new ProgressDialog(getActivity());
        mPgDialog.setMessage("loading...");
        mPgDialog.show();
        
        //加载页面信息
		showHospitalDetailUI();
		
		return view;
	}
	
	//加载页面信息
	public void showHospitalDetailUI(){
		//连接webservice
		final String url=Splash.ip+"/appHospital/getHospital/";
		final Map<String, Object> parameters = new HashMap<String, Object>();
	    // The fragment must be attached to an activity launched with an "hid" extra; a missing
	    // extra puts null into the parameters.
	    String hid=getActivity().getIntent().getStringExtra("hid");
		parameters.put("hospitalid", hid);
		// doInBackground runs the blocking request off the UI thread; onPostExecute runs on the UI
		// thread, so the text views may be touched there.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toGetData(url,parameters,"UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed before parsing, so a reply that fails to parse still
				// removes it.
				mPgDialog.dismiss();
				JSONObject jsonObject = null;
				
				try {
					// Each getString throws JSONException when its key is absent, which stops
					// parsing at that point. Views set earlier keep their new text, and the rest
					// keep their layout text.
					jsonObject = new JSONObject(result.toString()).getJSONObject("data");
					System.out.println("jsonObject = " + jsonObject.toString());
					
					String hospital_name =jsonObject.getString("hospital_name").toString();
					System.out.println("title = " + hospital_name);
					hospitalNameTV.setText(hospital_name);
					
					// The prefix is joined first and the whole string is compared, so only a value
					// of exactly "0" shows the label. For example, an hrank of "0" gives the
					// label, but "00" does not.
					String rank="医院等级："+jsonObject.getString("hrank").toString();
					if(rank.equals("医院等级：0")){
						hrankTV.setText("医院等级：无信息");
					}
					else{
						hrankTV.setText(rank);
					}
					
					String htype="医院类型："+jsonObject.getString("hospital_type").toString();
					if(htype.equals("医院类型：0")){
						htypeTV.setText("医院类型：无信息");
					}
					else{
						htypeTV.setText(htype);
					}
					
					String hphone="医院电话："+jsonObject.getString("phone").toString();
					if(hphone.equals("医院电话：0")){
						hphoneTV.setText("医院电话：无信息");
					}
					else{
						hphoneTV.setText(hphone);
					}
					
					// Address and description are shown as received, with no prefix and no "0"
					// check.
					String address=jsonObject.getString("address").toString();
					addressTV.setText(address);
					
					String hdes=jsonObject.getString("hospital_des").toString();
					hdesTV.setText(hdes);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "TestFragment-----onDestroy");
	}
	
}
