/*
 * Shows one disease's detail screen: a title, a favourite toggle and four swipeable tabs with a
 * sliding underline. The disease name and id arrive as intent extras "name" and "childId", and the
 * favourite state is read from MainDB when the screen opens. The collect button then keeps three
 * things in step: the flag field, the shared list Splash.disease_collect_item and the database
 * rows. Tab buttons only move the pager, and the page-change listener does all the restyling and
 * underline animation, so both a tap and a swipe go through the same path. InitWidth must run
 * before any page change, because the listener reads the tab x positions it computes.
 */
package com.example.doctorsees;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiseaseDetails extends FragmentActivity {

	private static final String TAG = "MainActivity";
	private Button backBtn;
	private TextView nameTV;
	private Button collectBtn;
	/**
	 * Favourite state: 0 means not collected and 1 means collected. It starts from the database
	 * check in onCreate and each collect-button click flips it.
	 */
	private int flag = 0;

	private Button encyBtn;
	private Button answerBtn;
	private Button doctorBtn;

	private Button interviewBtn;

	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;

	/**
	 * Index of the page shown last; onPageSelected uses it to pick which button to reset and where
	 * the underline animation starts.
	 */
	private int currIndex = 0;
	/**
	 * X start of the underline under tab 0; nothing shown here changes it, so it stays 0.
	 */
	private int offset = 0;

	/**
	 * X offset of tab 1's underline, a quarter of the screen width; tabs 2 and 3 use two and three
	 * quarters.
	 */
	private int position_one;

	private int position_two;

	private int position_three;

	private Resources resources;

	String cid;

	/**
	 * Holds the "name" and "id" of this disease. This same map is added to and removed from
	 * Splash.disease_collect_item, and it is the row handed to insertDiseaseCollects.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disease_details);

		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collectBtn = (Button) findViewById(R.id.collect);
		collectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch changes the icon, the shared list and the database together, so they
				// stay in agreement. List.remove uses HashMap.equals, which compares contents, so
				// it removes the first entry with the same name and id.
				if (flag == 0) {
					collectBtn.setBackgroundResource(R.drawable.collectp);
					Toast.makeText(DiseaseDetails.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
					Splash.disease_collect_item.add(map);
					MainDB.instance(DiseaseDetails.this).insertDiseaseCollects(
							map, "0");
					flag = 1;
				} else {
					collectBtn.setBackgroundResource(R.drawable.collect);
					Toast.makeText(DiseaseDetails.this, "删除收藏",
							Toast.LENGTH_SHORT).show();
					flag = 0;
					Splash.disease_collect_item.remove(map);
					MainDB.instance(DiseaseDetails.this).deleteDiseaseCollect(
							cid, "0");
				}
			}
		});

		nameTV = (TextView) findViewById(R.id.name);
		String name = getIntent().getStringExtra("name");
		cid = getIntent().getStringExtra("childId");

		map.put("name", name);
		map.put("id", cid);
		// Uses the same "0" second argument as the insert and delete calls, so the check matches
		// rows written by this screen.
		boolean hasCollect = MainDB.instance(this).isDiseaseCollect(cid, "0");
		if (hasCollect) {
			flag = 1;
			collectBtn.setBackgroundResource(R.drawable.collectp);
		} else {
			flag = 0;
			collectBtn.setBackgroundResource(R.drawable.collect);
		}
		nameTV.setText(name);
		resources = getResources();
		// Runs first so the positions are set before the pager exists and can fire page changes.
		InitWidth();
		InitTextView();
		InitViewPager();
	}

	private void InitTextView() {
		encyBtn = (Button) findViewById(R.id.encyclopy);
		answerBtn = (Button) findViewById(R.id.answer);
		doctorBtn = (Button) findViewById(R.id.doctor);
		interviewBtn = (Button) findViewById(R.id.interview);

		// The indices 0 to 3 must match the order of fragmentsList and the cases in
		// onPageSelected.
		encyBtn.setOnClickListener(new MyOnClickListener(0));
		answerBtn.setOnClickListener(new MyOnClickListener(1));
		doctorBtn.setOnClickListener(new MyOnClickListener(2));
		interviewBtn.setOnClickListener(new MyOnClickListener(3));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment answerFragment = new AnswerFragment();
		Fragment encyFragment = new EncyclopyFragment();

		Fragment doctorFragment = new DoctorFragment();
		Fragment interviewFragment = new InterviewFragment();
		// Page order comes from this add order, not from the order the fragments were created:
		// encyclopedia is 0, answer 1, doctor 2 and interview 3.
		fragmentsList.add(encyFragment);
		fragmentsList.add(answerFragment);
		fragmentsList.add(doctorFragment);
		fragmentsList.add(interviewFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For example, a 1080-pixel-wide screen gives 270, 540 and 810 for tabs 1, 2 and 3.
		position_one = (int) (screenW / 4.0);
		position_two = position_one * 2;
		position_three = position_one * 3;
	}

	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

	/**
	 * 带两个按钮的warning提示框
	 * 
	 * @param msg
	 */
	public void MessageBox_relogin(String msg, String title) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("暂不", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	/**
	 * 头标点击监听器
	 */
	public class MyOnClickListener implements View.OnClickListener {

		/**
		 * Page that this listener selects; a tap reaches onPageSelected only through
		 * setCurrentItem.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Fragment的页面改变监听器
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// For each new page, the inner branch chosen by currIndex sets the previous tab's
			// button back to normal and animates from that tab's x to the new tab's x. The new
			// tab's button is then set to its pressed style. Example: going from page 3 to page 1
			// on a 1080-pixel screen gives TranslateAnimation(810, 270, 0, 0).
			Animation animation = null;

			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					answerBtn.setBackgroundResource(R.drawable.answer_normal);
					answerBtn.setTextColor(resources.getColor(R.color.lightwhite));
				} else {
					if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, 0, 0,
								0);
						doctorBtn.setBackgroundResource(R.drawable.doctor_normal);
						doctorBtn.setTextColor(resources.getColor(R.color.lightwhite));
					} else {
						if (currIndex == 3) {
							animation = new TranslateAnimation(position_three,
									0, 0, 0);
							interviewBtn.setBackgroundResource(R.drawable.interview_normal);
							interviewBtn.setTextColor(resources.getColor(R.color.lightwhite));
						}
					}
				}
				encyBtn.setBackgroundResource(R.drawable.ency_pressed);
				encyBtn.setTextColor(resources.getColor(R.color.white));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);
					encyBtn.setBackgroundResource(R.drawable.ency_normal);
					encyBtn.setTextColor(resources.getColor(R.color.lightwhite));
				} else {
					if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_one, 0, 0);
						doctorBtn.setBackgroundResource(R.drawable.doctor_normal);
						doctorBtn.setTextColor(resources.getColor(R.color.lightwhite));
					} else {
						if (currIndex == 3) {
							animation = new TranslateAnimation(position_three,
									position_one, 0, 0);
							interviewBtn.setBackgroundResource(R.drawable.interview_normal);
							interviewBtn.setTextColor(resources.getColor(R.color.lightwhite));
						}
					}
				}
				answerBtn.setBackgroundResource(R.drawable.answer_pressed);
				answerBtn.setTextColor(resources.getColor(R.color.white));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0,
							0);
					encyBtn.setBackgroundResource(R.drawable.ency_normal);
					encyBtn.setTextColor(resources.getColor(R.color.lightwhite));
				} else {
					if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_two, 0, 0);
						answerBtn.setBackgroundResource(R.drawable.answer_normal);
						answerBtn.setTextColor(resources.getColor(R.color.lightwhite));
					} else {
						if (currIndex == 3) {
							animation = new TranslateAnimation(position_three,
									position_two, 0, 0);
							interviewBtn.setBackgroundResource(R.drawable.interview_normal);
							interviewBtn.setTextColor(resources.getColor(R.color.lightwhite));
						}
					}
				}
				doctorBtn.setBackgroundResource(R.drawable.doctor_pressed);
				doctorBtn.setTextColor(resources.getColor(R.color.white));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_three,
							0, 0);
					encyBtn.setBackgroundResource(R.drawable.ency_normal);
					encyBtn.setTextColor(resources.getColor(R.color.lightwhite));
				} else {
					if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_three, 0, 0);
						answerBtn.setBackgroundResource(R.drawable.answer_normal);
						answerBtn.setTextColor(resources.getColor(R.color.lightwhite));
					} else {
						if (currIndex == 2) {
							animation = new TranslateAnimation(position_two,
									position_three, 0, 0);
							doctorBtn.setBackgroundResource(R.drawable.doctor_normal);
							doctorBtn.setTextColor(resources.getColor(R.color.lightwhite));
						}
					}
				}
				interviewBtn.setBackgroundResource(R.drawable.interview_pressed);
				interviewBtn.setTextColor(resources.getColor(R.color.white));
				break;
			}
			// Stored before animating so the next page change starts from this tab.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// Each slide lasts 300 ms, and fill-after keeps the underline under the new tab once
			// it ends.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}

}
