/*
 * Shows hospitals saved locally in MainDB and lets the user open or delete each one. onCreate
 * loads the saved rows into list, binds them with a SimpleAdapter showing name, address and phone,
 * and shows a warning that finishes the screen when there are none. Tapping a row offers two
 * choices. Details passes the row's id to the detail screen; delete removes the record from MainDB
 * and then from list.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalMyhospital extends Activity {
	private ListView mListview;
	private Button backBtn;
	private Button editBtn;

	boolean isEditChange = false;
	
	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_myhospital);
		
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalMyhospital.this.finish();
			}
		});
		
		mListview = (ListView) findViewById(R.id.listview);
		
		// loadData replaces the list field with a new object, so it must run before the adapter is
		// built. An adapter made earlier would keep the old empty list.
		loadData();
		
		adapter = new SimpleAdapter(PersonalMyhospital.this, list,
				R.layout.hospital_listitem, new String[]{
							"name","address", "phone" }, 
						new int[] {R.id.name,R.id.address,R.id.phone});
		
		mListview.setAdapter(adapter);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The id is read at tap time and handed to the dialog, so the details choice uses
				// the row that was tapped.
				String id = list.get(arg2).get("id").toString();
				alterStateDialog(arg2, id);
			}
		});
			
		if (list.size() == 0) {
			warning("您还没有添加收藏的医院！");
		}
	}
	
	private void loadData() {
		list = MainDB.instance(PersonalMyhospital.this)
				.getHospitalCollects();
	}

	private void alterStateDialog(final int position, final String id) {
		final String[] stateAll = { "医院详情", "删除" };

		new AlertDialog.Builder(this)
				.setItems(stateAll, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which==0){
							ShowHospital(id);
						} 
						else if (which==1) {
							try {
								// The database record is deleted first. If that throws, the catch
								// skips the list removal, so the screen still matches what is
								// stored.
								MainDB.instance(PersonalMyhospital.this)
										.deleteHospitalCollect(
												list.get(position).get("id").toString(),
												"0");
								// The row is removed from the same list object the adapter holds,
								// and notifying the adapter redraws the list without a reload.
								list.remove(position);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								Log.e("", e.getMessage(), e);
							}
						}
					}
				}).setNegativeButton("取消",//添加返回按钮
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	protected void ShowHospital(String id) {
		Intent intent = new Intent(this, PersonalMyhospitalDetail.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private void warning(String msg) {
		new AlertDialog.Builder(PersonalMyhospital.this).setTitle("提示信息")
				.setMessage(msg).setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								PersonalMyhospital.this.finish();
							}
						}).show();
	}
}
