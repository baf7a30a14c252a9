/*
 * Shows one hospital's home screen: three tab buttons and a ViewPager hold the detail, team and
 * guide fragments, and a bottom indicator line slides under the selected tab. onCreate copies the
 * hospital fields from the launching Intent into map, then looks up widths, binds the buttons and
 * builds the pager in that order, since the page listener needs the computed positions and the
 * button fields. Tab clicks only change the pager's page, so clicks and swipes both reach
 * onPageSelected, which restyles the buttons and animates the line. The collect button toggles
 * flag and keeps map in step with Splash.hospital_collect_item and MainDB.
 */
package com.example.doctorsees;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 线上医院首页
 *
 */
public class HospitalHome extends FragmentActivity implements View.OnClickListener{
	private static final String TAG = "MainActivity";
	private ImageView ivBottomLine;
	private int bottomLineWidth;
	/**
	 * Left x of the indicator line, in pixels, when it is centred within the first quarter of the
	 * screen width; InitWidth computes it.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page shown before the current change; onPageSelected reads it to pick the animation start
	 * and the button to reset, then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * 1 when this hospital is collected and 0 when not; onCreate sets it from MainDB and each
	 * collect click flips it.
	 */
	private int flag=0;
	/**
	 * x of the second and third tab slots: one and two quarters of the screen width. See InitWidth
	 * for a worked example.
	 */
	private int position_one;
	private int position_two;
	
	private Button backBtn;
	private Button shareBtn;
	private Button collectBtn;
	private Button detailBtn;
	private Button teamBtn;
	private Button guideBtn;
	
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Fragment
	private Resources resources;
	
	private String id;
	private String name;
	private String phone;
	private String address;
	private String pic_url;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hospital_home);
		
		Intent intent = getIntent();
		//获取前一界面的数据
		id = intent.getStringExtra("hid");
		name = intent.getStringExtra("hname");
		phone = intent.getStringExtra("hphone");
		address = intent.getStringExtra("haddress");
		pic_url = intent.getStringExtra("pic_url");
		// map is a field that is initialised at construction, so it already exists here even
		// though its declaration sits further down.
		map.put("id", id);
		map.put("img", pic_url);
		map.put("name", name);
		map.put("address", address);
		map.put("phone", phone);
		
		resources = getResources();
		// InitWidth and InitTextView must run before InitViewPager, because the page listener it
		// installs uses the positions and button fields they fill.
		InitWidth();
		InitTextView();
		InitViewPager();
		
		// This must run after InitTextView because the result sets collectBtn's background. The
		// same "0" argument is passed to insertHospitalCollects and deleteHospitalCollect, so all
		// three calls address the same records.
		boolean hasCollect = MainDB.instance(HospitalHome.this).isHospitalCollect(id, "0");
		if(hasCollect){
			//已收藏
			flag=1;
			collectBtn.setBackgroundResource(R.drawable.collectp);
		}
		else{
			//未收藏
			flag=0;
			collectBtn.setBackgroundResource(R.drawable.collect);
		}
	}
	
	/**
	 * 初始化标题界面上的各控件
	 */
	private void InitTextView() {
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		
		shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(this);
		
		collectBtn = (Button) findViewById(R.id.collect);
		collectBtn.setOnClickListener(this);

		detailBtn = (Button) findViewById(R.id.detail);
		
		teamBtn = (Button) findViewById(R.id.team);
		
		guideBtn = (Button) findViewById(R.id.guide);	
		
		// Each tab button only moves the pager. The restyling and the line animation happen in
		// MyOnPageChangeListener, so tapping a tab and swiping share one path.
		detailBtn.setOnClickListener(new MyOnClickListener(0));
		teamBtn.setOnClickListener(new MyOnClickListener(1));
		guideBtn.setOnClickListener(new MyOnClickListener(2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.collect :
			HospitalCollect();
			break;
		case R.id.share:
			show_share();
			break;
		default:
			break;
		}
	}
	
	//显示分享的内容
	private void show_share(){
		// This local name hides the hospital name field, so the shared text carries no hospital
		// data. Only Splash.sid varies, as the id query value of the shared link, and the chooser
		// is titled with this activity's title.
		String name="求医";
		String userid = Splash.sid;
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, name+"[http://www.hospital-share.example?id="+userid+"]");
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	/**
	 * There is one map instance per screen, filled in onCreate. Both the add and the remove in
	 * HospitalCollect pass this same object.
	 */
	HashMap<String, Object> map=new HashMap<String, Object>();
	/**
	 * Toggles the collect state. Adding writes the map to both the in-memory
	 * Splash.hospital_collect_item list and MainDB. Removing takes it out of both again, keyed by
	 * this hospital's id.
	 */
	private void HospitalCollect(){
		// Only the adding branch writes Splash.collectHospitalID; removing leaves that value as it
		// was.
		if(flag==0){
			//未收藏，点击后收藏
			collectBtn.setBackgroundResource(R.drawable.collectp);
			Toast.makeText(HospitalHome.this, "收藏成功", Toast.LENGTH_SHORT).show();
			// Uncollecting removes the map again, so a collect after an uncollect adds it only once.
			Splash.hospital_collect_item.add(map);
			Splash.collectHospitalID = id;
			MainDB.instance(HospitalHome.this).insertHospitalCollects(map, "0");
			flag=1;
		}
		else{
			//已收藏，点击后删除收藏
			collectBtn.setBackgroundResource(R.drawable.collect);
			Toast.makeText(HospitalHome.this, "删除收藏", Toast.LENGTH_SHORT).show();
			flag=0;
			Splash.hospital_collect_item.remove(map);
			MainDB.instance(HospitalHome.this).deleteHospitalCollect(id, "0");
		}
	}

	/**
	 * 初始化ViewPager页卡滑动模块
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment detailFragment = new HospitalHomeDetailFragment();
		Fragment teamFragment = new HospitalHomeTeamFragment();
		Fragment guideFragment = new HospitalHomeGuideFragment();
		fragmentsList.add(detailFragment);
		fragmentsList.add(teamFragment);
		fragmentsList.add(guideFragment);
		// The order of fragmentsList must match the indexes 0, 1 and 2 given to the tab buttons
		// and the cases in onPageSelected.
		mPager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentsList));
		// The listener is attached after this call, so selecting page 0 here does not run
		// onPageSelected, and nothing is restyled for the first page.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化动画界面宽度
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// This is the pixel width from the view's layout parameters, so the arithmetic below is
		// meaningful only when the layout gives a fixed size.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For example, with screenW 1080 and bottomLineWidth 100: 1080 / 4.0 = 270 and (270 - 100)
		// / 2 = 85. That gives offset 85, position_one 270 and position_two 540; the int cast
		// truncates any fraction.
		offset = (int) ((screenW / 4.0 - bottomLineWidth) / 2);
		Log.i(TAG, "offset=" + offset);
		position_one = (int) (screenW / 4.0);
		position_two = position_one * 2;
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					teamBtn.setBackgroundResource(R.drawable.hospital_expert_team_normal);
					teamBtn.setTextColor(resources.getColor(R.color.lightwhite));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					guideBtn.setBackgroundResource(R.drawable.hospital_medical_guide_normal);
					guideBtn.setTextColor(resources.getColor(R.color.lightwhite));
				}
				detailBtn.setBackgroundResource(R.drawable.hospital_detail_pressed);
				detailBtn.setTextColor(resources.getColor(R.color.white));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
					detailBtn.setBackgroundResource(R.drawable.hospital_detail_normal);
					detailBtn.setTextColor(resources.getColor(R.color.lightwhite));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
					guideBtn.setBackgroundResource(R.drawable.hospital_medical_guide_normal);
					guideBtn.setTextColor(resources.getColor(R.color.lightwhite));
				}
				teamBtn.setBackgroundResource(R.drawable.hospital_expert_team_pressed);
				teamBtn.setTextColor(resources.getColor(R.color.white));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0, 0);
					detailBtn.setBackgroundResource(R.drawable.hospital_detail_normal);
					detailBtn.setTextColor(resources.getColor(R.color.lightwhite));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
					teamBtn.setBackgroundResource(R.drawable.hospital_expert_team_normal);
					teamBtn.setTextColor(resources.getColor(R.color.lightwhite));
				}
				guideBtn.setBackgroundResource(R.drawable.hospital_medical_guide_pressed);
				guideBtn.setTextColor(resources.getColor(R.color.white));
				break;
			default:
				break;
			}
			// This is updated before the animation starts, so the next call sees this page as the
			// previous one.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);//0.3s
			// Only the drawing moves and the view's layout position stays put, which is why each
			// from-x above is an absolute slot position rather than a delta.
			ivBottomLine.startAnimation(animation);
		}
		
		/**
		 * No drag tracking is done here; the line moves only once a page is selected, not while
		 * the finger is still scrolling.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	
}
