/*
 * Runs the app's main screen: a row of five bottom buttons over a TabHost, where each button shows
 * one tab. onCreate loads the layout, copies the stored user id and name from the "data"
 * preferences into Splash's static fields, creates and selects only the question tab, and then
 * wires the buttons. Each click resets every button background, highlights the clicked one, adds
 * that button's tab the first time it is needed, and switches to it by tag. Pressing back opens a
 * confirmation dialog instead of leaving the screen.
 */
package com.example.doctorsees;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.common.SharePreferenceUtil;

public class QuestionMain extends TabActivity implements View.OnClickListener{
	private static final String TAG = "QuestionMain";
	private static final String TAB_DISEASE = "TAB_DISEASE";
	private static final String TAB_HOSPITAL = "TAB_HOSPITAL";
	private static final String TAB_QUESTION = "TAB_QUESTION";
	private static final String TAB_HOT = "TAB_HOT";
	private static final String TAB_PERSONAL = "TAB_PERSONAL";

	private TabHost mTabHost;
	private Button mDiseaseBtn;
	private Button mHospitalBtn;
	private Button mQuestionBtn;
	private Button mHotDiscussBtn;
	private Button mPersonalBtn;
	private Intent mIntentDisease;
	private Intent mIntentQuestion;
	private Intent mIntentHot;
	private Intent mIntentPersonal;
	private Intent mIntentHospital;
	/**
	 * Opened on the "data" preferences file in initComponents; it is only read from in this class.
	 */
	SharePreferenceUtil spTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_main);
		Log.i(TAG, "oncreate total: "+Runtime.getRuntime().totalMemory());
		// The order matters: initTab needs the TabHost from the layout set above, and
		// setComponentListener attaches to the buttons that initComponents has just looked up.
		initComponents();
		initTab();
		setComponentListener();
	}

	private void initComponents() {
		mDiseaseBtn = (Button) findViewById(R.id.bottom_disease);
		mHospitalBtn = (Button) findViewById(R.id.bottom_hospital);
		mQuestionBtn = (Button) findViewById(R.id.bottom_question);
		mHotDiscussBtn = (Button) findViewById(R.id.bottom_hotdiscuss);
		mPersonalBtn = (Button) findViewById(R.id.bottom_personal);
	    spTool=new SharePreferenceUtil(QuestionMain.this, "data");
	    // The stored values go into Splash's static fields, and this code reads them only from
	    // there; what a missing key yields is decided by SharePreferenceUtil.
	    Splash.uid=spTool.loadStringSharedPreference("userid");//登录的uid...
		Splash.username=spTool.loadStringSharedPreference("username");//username...
	}

	private void setComponentListener() {
		mDiseaseBtn.setOnClickListener(this);
		mHospitalBtn.setOnClickListener(this);
		mQuestionBtn.setOnClickListener(this);
		mHotDiscussBtn.setOnClickListener(this);
		mPersonalBtn.setOnClickListener(this);
	}

	private void initTab() {
		mTabHost = getTabHost();
		// Only the question tab exists at start, so mIntentQuestion is already non-null and its
		// click branch never adds it a second time.
		mIntentQuestion = new Intent(this, QuestionActivity.class);
		addTab(mIntentQuestion, TAB_QUESTION);
		mTabHost.setCurrentTabByTag(TAB_QUESTION);
	}

	/**
	 * The tag serves both as the tab's lookup key for setCurrentTabByTag and as its indicator
	 * label.
	 */
	private void addTab(Intent intent, String tag) {
		mTabHost.addTab(mTabHost.newTabSpec(tag)
				.setIndicator(tag)
				.setContent(intent));
	}

	/**
	 * Every button goes back to its *_onclick drawable, so after onClick only the clicked button
	 * has a different background.
	 */
	private void resetBars() {
		mDiseaseBtn.setBackgroundResource(R.drawable.bottom_disease_onclick);
		mHospitalBtn.setBackgroundResource(R.drawable.bottom_hospital_onclick);
		mQuestionBtn.setBackgroundResource(R.drawable.bottom_question_onclick);
		mHotDiscussBtn.setBackgroundResource(R.drawable.bottom_hotdiscuss_onclick);
		mPersonalBtn.setBackgroundResource(R.drawable.bottom_personal_onclick);
	}

	@Override
	public void onClick(View v) {
		resetBars();
		switch (v.getId()) {
		case R.id.bottom_disease:
			mDiseaseBtn.setBackgroundResource(R.drawable.bottom_disease_img);
			// A null intent field means the tab has not been added yet; the check ensures each tag
			// is added once and later clicks only switch to it.
			if (mIntentDisease == null) {
				mIntentDisease = new Intent(QuestionMain.this, DiseaseView.class);
				addTab(mIntentDisease, TAB_DISEASE);
			}
			mTabHost.setCurrentTabByTag(TAB_DISEASE);
			break;

		case R.id.bottom_hospital:
			mHospitalBtn.setBackgroundResource(R.drawable.bottom_hospital_normal);
		if (mIntentHospital == null) {
				mIntentHospital = new Intent(QuestionMain.this, HospitalView.class);
				addTab(mIntentHospital, TAB_HOSPITAL);
			}
			mTabHost.setCurrentTabByTag(TAB_HOSPITAL);
			break;
		
		case R.id.bottom_question:
			mQuestionBtn.setBackgroundResource(R.drawable.bottom_question_pressed);
			if (mIntentQuestion == null) {
				mIntentQuestion = new Intent(QuestionMain.this, QuestionActivity.class);
				addTab(mIntentQuestion, TAB_QUESTION);
			}
			mTabHost.setCurrentTabByTag(TAB_QUESTION);
			break;
		case R.id.bottom_hotdiscuss:
			mHotDiscussBtn.setBackgroundResource(R.drawable.bottom_hotdiscuss_normal);
			if (mIntentHot == null) {
				mIntentHot = new Intent(QuestionMain.this, HotdiscussView.class);
				addTab(mIntentHot, TAB_HOT);
			}
			mTabHost.setCurrentTabByTag(TAB_HOT);
			break;
		case R.id.bottom_personal:
			mPersonalBtn.setBackgroundResource(R.drawable.bottom_personal_normal);
			
			if (mIntentPersonal == null) {
				mIntentPersonal = new Intent(QuestionMain.this, PersonalView.class);
				addTab(mIntentPersonal, TAB_PERSONAL);
			}
			mTabHost.setCurrentTabByTag(TAB_PERSONAL);
			break;

		default:
			break;
		}
	}
	/**
	 * Only the negative button does anything: moveTaskToBack(true) sends the whole task to the
	 * background without finishing this activity. The other two handlers have empty bodies, so
	 * those buttons just close the dialog.
	 */
	private void warning_dlg(String msg){
		new AlertDialog.Builder(this)
			.setTitle("提示信息")
			.setMessage(msg)
			.setPositiveButton("退出", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setNegativeButton("后台运行", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moveTaskToBack(true);
				}
			})
			.setNeutralButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}
	/**
	 * Back is consumed and shows the dialog; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			flag=true;
			ConfirmExit();
			break;
		}
		// For example, KEYCODE_BACK sets flag, so true is returned and super is never called,
		// which means the activity is not finished. Any other key returns whatever super.onKeyDown
		// gives.
		return flag ? flag : super.onKeyDown(keyCode, event);
	}
	public void ConfirmExit(){
		this.warning_dlg("是否退出求医?");
	}	}
