/*
 * Shows the disease favourites that MainDB returns for "0" and offers a details-or-delete dialog
 * on each row. Details sets Splash.cid and opens DiseaseDetails with the name and id; delete
 * removes the stored favourite and the row. With no favourites, a dialog whose only button closes
 * the screen appears.
 */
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
 * Lists favourite diseases from the local MainDB; a row opens the disease or deletes it.
 */
public class PersonalMyDisease extends Activity {
	private ListView mListview;
	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_mydisease);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mListview = (ListView) findViewById(R.id.listview);
		// The returned list backs the adapter directly, so removing from it and notifying is
		// enough to update the screen.
		list = MainDB.instance(this).getDiseaseCollects("0");
		adapter = new SimpleAdapter(this, list, R.layout.personalmydisease,
				new String[] { "name" }, new int[] { R.id.title });
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				alterStateDialog(arg2);
			}
		});
		// Checked after the adapter is set, so the empty list still sits behind the dialog.
		if (list.size() == 0) {
			warning("您还没有添加收藏的疾病！");
		}
	}

	private void alterStateDialog(final int position) {
		// The id is read when the dialog opens, from the list as it was at the tap.
		final String id = list.get(position).get("id").toString();
		new AlertDialog.Builder(this)
				.setItems(new String[] { "疾病详情", "删除" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the details entry; any other index is delete.
						if (which == 0) {
							// Splash.cid is the value the disease fragments read to load their
							// content.
							Splash.cid = id;
							Intent intent = new Intent(PersonalMyDisease.this, DiseaseDetails.class);
							intent.putExtra("name", list.get(position).get("name").toString());
							intent.putExtra("childId", id);
							startActivity(intent);
						} else {
							// Deletes by id with the same "0" value used in the query above, then
							// drops the row at position from the backing list.
							MainDB.instance(PersonalMyDisease.this).deleteDiseaseCollect(id, "0");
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
