/*
 * Shows the personal-center screen: either the login and register buttons or a log-off button,
 * chosen by the boolean "isLogin" kept through SharePreferenceUtil in the "data" preferences. It
 * also shows a set of entry rows that each open another activity. onCreate wires the buttons and
 * then calls getLayout, which makes this activity the click listener for every row; onClick routes
 * each row by view id. The question and password rows require Splash.uid to be set. onResume
 * re-reads the flag so the buttons match the stored state on every return, and the back key asks
 * before ending the whole process through Exit_app.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.common.SharePreferenceUtil;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class PersonalView extends Activity implements OnClickListener {
    /**
     * Created first in onCreate; the log-off listener and onResume read and write through it, so
     * it must exist before either can run.
     */
    SharePreferenceUtil spTool;
	private View correctpasswordLayout;
    private View myquestionLayout;
    private View myhospitalLayout;
    private View mydoctorLayout;
    private View mydiseaseLayout;
    private View mydiscussLayout;
    private View reliefLayout;
    private Button loginBtn;
    private Button registerBtn;
    private Button logoffBtn;
    private LinearLayout mLoginLayout;

    /**
     * When set, Exit_app cancels notification id 0 on it and clears it before exiting.
     */
    private NotificationManager m_NotificationManager = null;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalcenter_view);

        spTool = new SharePreferenceUtil(this, "data");

        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);

        // Login and register only open their activities; the buttons change only when onResume
        // next reads isLogin.
        loginBtn = (Button) findViewById(R.id.login);
        loginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalView.this, LoginView.class);
                startActivity(intent);
            }
        });
        registerBtn = (Button) findViewById(R.id.register);
        registerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalView.this, RegisterView.class);
                startActivity(intent);
            }
        });

        logoffBtn = (Button) findViewById(R.id.logoff);
        // Log-off clears the stored flag, removes the stored user id (QuestionMain reloads it into
        // Splash.uid at the next start, where null means logged out) and nulls Splash.uid.
        logoffBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spTool.saveSharedPreferences("isLogin", false);
                spTool.removeKey("userid");
                Splash.uid = null;
                logoffBtn.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
            }
        });

        // The same check as in onResume, which also runs right after onCreate, so the initial
        // state is set twice on first display.
        boolean isLogin = spTool.loadBooleanSharedPreference("isLogin");
        if (isLogin) {
            logoffBtn.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.GONE);
        } else {
            logoffBtn.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.VISIBLE);
        }
        
        // getLayout, called at the end of onCreate, sets this activity as the listener on the same
        // view and replaces this one, so a tap on the relief row goes through onClick to myRelief.
        reliefLayout = findViewById(R.id.relief);
        reliefLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalView.this, QuestionAskDoctor.class);
                startActivity(intent);
            }
        });

        getLayout();
    }

    /**
     * Runs each time the screen comes back to the front, so a change to isLogin made by another
     * activity meanwhile is reflected here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isLogin = spTool.loadBooleanSharedPreference("isLogin");
        if (isLogin) {
            logoffBtn.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.GONE);
        } else {
            logoffBtn.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after setContentView, since each lookup needs the inflated layout; each row shares
     * the single onClick below.
     */
    private void getLayout() {

    	correctpasswordLayout = findViewById(R.id.correct_password);
    	correctpasswordLayout.setOnClickListener(this);
        myquestionLayout = findViewById(R.id.myquestion);
        myquestionLayout.setOnClickListener(this);

        myhospitalLayout = findViewById(R.id.myhospital);
        myhospitalLayout.setOnClickListener(this);

        mydoctorLayout = findViewById(R.id.mydoctor);
        mydoctorLayout.setOnClickListener(this);

        mydiseaseLayout = findViewById(R.id.mydisease);
        mydiseaseLayout.setOnClickListener(this);

        mydiscussLayout = findViewById(R.id.mydiscuss);
        mydiscussLayout.setOnClickListener(this);
        
        reliefLayout = findViewById(R.id.relief);
        reliefLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the question and password rows need a logged-in user; the hospital, doctor,
        // disease, discuss and relief rows open without a check.
        switch (v.getId()) {
        case R.id.myquestion:
            // Login is judged by Splash.uid rather than the isLogin flag; log-off clears both
            // together.
            if (Splash.uid == null) {
                warning("请登录后再进行查看！");
                break;
            }
            myQuestion();
            break;
        case R.id.correct_password:
            if (Splash.uid == null) {
                warning("请登录后再进行修改密码！");
                break;
            }
            correctPassword();
            break;    
        case R.id.myhospital:
            myHospital();
            break;
        case R.id.mydoctor:
            myDoctor();
            break;
        case R.id.mydisease:
            myDisease();
            break;
        case R.id.mydiscuss:
            myDiscuss();
            break;
        case R.id.relief:
            myRelief();
            break;
        default:
            break;
        }
    }

    public void myQuestion() {
        Intent intent = new Intent(this, PersonalMyQuestion.class);
        startActivity(intent);
    }
    
    public void correctPassword() {
        Intent intent = new Intent(this, PersonalCorrect.class);
        startActivity(intent);
    }
    
    public void myHospital() {
        Intent intent = new Intent(this, PersonalMyhospital.class);
        startActivity(intent);
    }

    public void myDoctor() {
        Intent intent = new Intent(this, PersonalMyDoctor.class);
        startActivity(intent);
    }

    public void myDisease() {
        Intent intent = new Intent(this, PersonalMyDisease.class);
        // Unlike the other rows, this one starts with request code 1, so a result set by
        // PersonalMyDisease comes back tagged with 1.
        startActivityForResult(intent, 1);
    }

    public void myDiscuss() {
        Intent intent = new Intent(this, PersonalMyDiscuss.class);
        startActivity(intent);
    }
    
    public void myRelief() {
        Intent intent = new Intent(this, PersonalRelief.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity does not close by default; the
        // dialog decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            warning_dlg("是否退出求医?");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void warning_dlg(String msg) {

        new AlertDialog.Builder(this).setTitle("提示信息").setMessage(msg)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            PersonalView.this.Exit_app();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } 
                })
                .setNeutralButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    /**
     * finish closes this screen and System.exit(0) then ends the whole process, including any
     * other activities of the app.
     */
    public void Exit_app() throws IOException {

        if (m_NotificationManager != null) {

            m_NotificationManager.cancel(0); // 相应的原NotificationManager清空
            m_NotificationManager = null;

        }
        finish();
        System.exit(0);
    }
    /**
     * Information-only dialog: its single button just closes it and leaves the screen as it was.
     */
    private void warning(String msg) {

        new AlertDialog.Builder(this).setTitle("提示信息").setMessage(msg)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
