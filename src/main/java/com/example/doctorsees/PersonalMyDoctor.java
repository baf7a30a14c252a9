package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists favourite doctors from the local MainDB; a row opens the doctor or deletes it.
 */
public class PersonalMyDoctor extends Activity {
	private ListView mListview;
	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_mydoctor);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mListview = (ListView) findViewById(R.id.listview);
		// The returned list backs the adapter directly, so removing from it and notifying is
		// enough to update the screen.
		list = MainDB.instance(this).getDoctorCollects();
		adapter = new SimpleAdapter(this, list, R.layout.hospital_home_team_item,
				new String[] { "name", "job", "skill" },
				new int[] { R.id.name, R.id.job, R.id.skill });
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The id is captured at tap time and handed to the dialog along with the position.
				alterStateDialog(arg2, list.get(arg2).get("id").toString());
			}
		});
		// Checked after the adapter is set, so the empty list still sits behind the dialog.
		if (list.size() == 0) {
			warning("您还没有添加收藏的医生！");
		}
	}

	private void alterStateDialog(final int position, final String id) {
		new AlertDialog.Builder(this)
				.setItems(new String[] { "医生详情", "删除" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the details entry; any other index is delete.
						if (which == 0) {
							// Same hand-off DoctorFragment uses: Splash.fid set, plus the id as
							// the "id" extra.
							Splash.fid = id;
							Intent intent = new Intent(PersonalMyDoctor.this, DiseaseDetailIntroduce.class);
							intent.putExtra("id", id);
							startActivity(intent);
						} else {
							// Deletes the stored favourite by id and "0", then drops the row at
							// position from the backing list.
							MainDB.instance(PersonalMyDoctor.this).deleteDoctorCollect(id, "0");
							list.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void warning(String msg) {
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
