/*
 * Shows one ImageView per ImageInfo, built in instantiateItem and removed in destroyItem; the view
 * itself is the page key, which isViewFromObject compares by identity. Clicking a picture starts
 * QuestionAskDoctor with the page index as "num" and the entry's doctorId as "did".
 */
package com.example.doctorsees;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per department picture; tapping a page opens QuestionAskDoctor for that department
 * and its doctor.
 */
public class MyPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<ImageInfo> mData;

	public MyPagerAdapter(Context context, ArrayList<ImageInfo> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A new view is made each time a page comes into range; it is added to the container
		// before being returned as that page's key.
		ImageView image = new ImageView(mContext);
		image.setImageResource(mData.get(position).imageId);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, QuestionAskDoctor.class);
				intent.putExtra("num", position);
				intent.putExtra("did", mData.get(position).doctorId);
				mContext.startActivity(intent);
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the ImageView returned by instantiateItem, so removing it undoes that add.
		container.removeView((View) object);
	}
}
