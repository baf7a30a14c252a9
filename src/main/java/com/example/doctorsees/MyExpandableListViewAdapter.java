/*
 * Passes its arguments unchanged to SimpleExpandableListAdapter: group maps fill groupLayout
 * views, and each child list, matched to its group by index, fills childLayout views.
 */
package com.example.doctorsees;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

public class MyExpandableListViewAdapter extends SimpleExpandableListAdapter {

	public MyExpandableListViewAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo);
	}
}
