/*
 * Shows the details of one hospital fetched from the server. onCreate shows a progress dialog,
 * reads the hospital id from the "id" extra, finds the text and image views, and calls
 * showHospitalDetailUI. That method requests the hospital in an AsyncTask. Back on the main
 * thread, it dismisses the dialog and fills each text view from the reply's "data" object. The
 * image view is filled from Splash.pic rather than from the reply.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.QiuyiAPP;
import com.common.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMyhospitalDetail extends Activity {
	private static final String TAG = "AnswerFragment";
	
		private Button backBtn;
		private TextView hospitalNameTV;
		private TextView hrankTV;
		private TextView htypeTV;
		private TextView hphoneTV;
		private TextView hdesTV;
		private TextView addressTV;
		private ImageView pic;

		Bitmap pngBM;
		Bitmap sdBM;
		
		private ProgressDialog mPgDialog = null;
		private String id;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.personalmyhospitaldetail);
			
			// The dialog is dismissed at the very start of onPostExecute, before parsing, so it
			// closes even when the reply cannot be parsed.
			mPgDialog = new ProgressDialog(this);
			mPgDialog.setMessage("loading...");
			mPgDialog.show();
			
			Intent intent = getIntent();
			id = intent.getStringExtra("id");
			
			hospitalNameTV = (TextView)findViewById(R.id.hospital_name);
			hrankTV = (TextView)findViewById(R.id.hrank);
			htypeTV = (TextView)findViewById(R.id.htype);
			hphoneTV = (TextView)findViewById(R.id.hphone);
			addressTV = (TextView)findViewById(R.id.address);
			hdesTV = (TextView)findViewById(R.id.hdes);
			pic = (ImageView)findViewById(R.id.img);
			
			backBtn = (Button) findViewById(R.id.back);
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PersonalMyhospitalDetail.this.finish();
				}
			});
			
			// Must run after the views are found, because onPostExecute writes into them.
			showHospitalDetailUI();
		}

		public void showHospitalDetailUI(){
			
			//显示详情信息
			String url = Splash.ip+"/appHospital/getHospital/";
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("hospitalid", id);

			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					return QiuyiAPP.toGetData(url, parameters, "UTF-8");
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					mPgDialog.dismiss();

					try {

						// Expects {"data":{...}}. Keys are read in order and a missing one throws
						// JSONException, caught below: fields set before it keep their new text,
						// and the rest keep the layout's text.
						JSONObject jsonObject = new JSONObject(result.toString())
								.getJSONObject("data");
						System.out.println("jsonObject = " + jsonObject.toString());
						
						String hospital_name = jsonObject.getString("hospital_name").toString();
						System.out.println("title = " + hospital_name);
						hospitalNameTV.setText(hospital_name);
						
						String rank = "医院等级："+jsonObject.getString("hrank").toString();
						// A value of "0" is shown as no-information text instead. For example,
						// hrank 0 gives the label with the no-information wording, while hrank 3
						// gives the label followed by 3. Type and phone below follow the same
						// rule.
						if(rank.equals(("医院等级：0"))){
							hrankTV.setText("医院等级：无信息");
						}
						else
							hrankTV.setText(rank);
						
						String htype = "医院类型："+jsonObject.getString("hospital_type").toString();
						if(htype.equals(("医院类型：0"))){
							htypeTV.setText("医院类型：无信息");
						}
						else
							htypeTV.setText(htype);
						
						String hphone = "医院电话："+jsonObject.getString("phone").toString();
						if(hphone.equals(("医院电话：0"))){
							hphoneTV.setText("医院电话：无信息");
						}
						else
							hphoneTV.setText(hphone);
						
						String address = jsonObject.getString("address").toString();
						addressTV.setText(address);
						
						String hdes = jsonObject.getString("hospital_des").toString();
						hdesTV.setText(hdes);
						
						//显示图片
						try {
								// The image comes from Splash.pic, not from the reply. The field
								// is cleared after use so it keeps no reference to the bitmap.
								pngBM = Util.getImage(Splash.pic);
								if (pngBM != null) {							
									pic.setImageBitmap(pngBM);
									pic.setMaxHeight(120);
									pic.setMaxWidth(120);
									pngBM = null;
								}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				};
			}.execute();
		}		
}
