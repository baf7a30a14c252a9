/*
 * Extends SimpleAdapter so rows can show downloaded Bitmaps: the ViewBinder draws Bitmap values
 * into ImageViews and returns every other value to SimpleAdapter's default binding. Before the
 * normal row binding, getView records each Bitmap value of that row in the shared cacheBitmap.
 */
package com.example.doctorsees;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that also binds a Bitmap value to an ImageView; the Bitmaps shown are kept by
 * position in cacheBitmap, so that the screens can recycle them.
 */
public class MyAdapter extends SimpleAdapter {
	/**
	 * Static and keyed only by position, so all instances share it and a later row at the same
	 * position replaces the earlier entry; soft references let the Bitmaps still be collected.
	 */
	public static Map<Integer, SoftReference<Bitmap>> cacheBitmap = new HashMap<Integer, SoftReference<Bitmap>>();
	private List<? extends Map<String, ?>> mData;
	private String[] mFrom;

	public MyAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mData = data;
		mFrom = from;
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// Returning false lets SimpleAdapter bind the value itself, e.g. text or an
				// Integer resource id.
				if (view instanceof ImageView && data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Scans every from key of the row, so with several Bitmap fields only the last one stays
		// recorded for that position.
		for (String key : mFrom) {
			Object value = mData.get(position).get(key);
			if (value instanceof Bitmap) {
				cacheBitmap.put(position, new SoftReference<Bitmap>((Bitmap) value));
			}
		}
		return super.getView(position, convertView, parent);
	}
}
