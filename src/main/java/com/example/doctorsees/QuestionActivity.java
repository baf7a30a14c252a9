/*
 * Main question screen: a ViewPager of body-area images built by initData, a counter showing the
 * current page, and a background view that animates between onCreate and onDestroy. On creation it
 * warns when external storage or the network is unavailable, then asks the server at Splash.ip for
 * the latest version name. When that name differs from localVersion, a dialog offers an update.
 * Accepting downloads the APK on a background thread into external storage. The installer opens
 * only if the package name and signatures match the installed app; otherwise the file is deleted.
 * The back key shows an exit confirmation that ends the process.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.widget.TextView;

import com.common.QiuyiAPP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class QuestionActivity extends Activity {
	
	private TextView mynum;
	private String newverstr;
	/**
	 * Created only when the user accepts the update, shown by downFile and dismissed from the
	 * download thread.
	 */
	public ProgressDialog pBar;
	/**
	 * Empty until the update is accepted; downFile uses it both as the saved file name and in its
	 * endsWith check.
	 */
	private String packname = "";
	private String newVersionCode;  
	/**
	 * Compared with the server's name by exact string equality, so "2.61" and "2.61.0" count as
	 * different and would offer an update.
	 */
	private String localVersion = "2.61";  
	private String mDescription;
	private NotificationManager m_NotificationManager = null;
	private UpdateManager updateMan;
	private ProgressDialog updateProgressDialog;
    private MyImageView mFloatingBg;
    /**
     * Filled by initData before the adapter is built; list order is page order.
     */
    ArrayList<ImageInfo> data;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mains);

		// The thread policy only logs disk and network use on the main thread. The VM policy kills
		// the process when an SQLite object or a closeable is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
		
		mynum = (TextView) findViewById(R.id.mynum);
		mFloatingBg = (MyImageView) findViewById(R.id.rootbg);
       
		// Must run before the adapter is created, because the adapter is given this list; it also
		// sets the counter to "1", since onPageSelected does not fire for the first page.
		initData();
		
		ViewPager vpager = (ViewPager)findViewById(R.id.vPager);
		PagerAdapter adapter = new MyPagerAdapter(this, data);
		vpager.setAdapter(adapter);
		vpager.setPageMargin(50);
		
		vpager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {      
            	// arg0 is zero-based: the first page shows "1" and the last of the 18 pages shows
            	// "18".
            	mynum.setText("" + (arg0+1));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
		
        // Paired with stopMovition in onDestroy.
        mFloatingBg.startMovition();

		// Both checks only show dialogs and do not stop the flow, so the two warnings can stack
		// and checkToUpdate still runs with no network.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			warning("当前SD卡不可用，请检查后在使用！");
		}

		if (!isNetworkAvailable()) {
			warning("当前网络不可用，请重新设置！");
		} else {
			System.out.println("网络连接可用");
		}
		checkToUpdate();
	}    

    /**
     * Each entry pairs a drawable with a doctorId string; several pages share the same id.
     */
    private void initData() {
		data = new ArrayList<ImageInfo>();
		mynum.setText("1");
		ImageInfo question_male = new ImageInfo(R.drawable.question_male);
		question_male.doctorId = "43886";
		data.add(question_male);
		
		ImageInfo question_female = new ImageInfo(R.drawable.question_female);
		question_female.doctorId = "12540";
		data.add(question_female);
		
		ImageInfo question_skins = new ImageInfo(R.drawable.question_skins);
		question_skins.doctorId = "12537";
		data.add(question_skins);
		
		ImageInfo question_venereal = new ImageInfo(R.drawable.question_venereal);
		question_venereal.doctorId = "377";
		data.add(question_venereal);
		
		ImageInfo question_mouth = new ImageInfo(R.drawable.question_mouth);
		question_mouth.doctorId = "12537";
		data.add(question_mouth);
		
		ImageInfo question_spirit = new ImageInfo(R.drawable.question_spirit);
		question_spirit.doctorId = "377";
		data.add(question_spirit);
		
		ImageInfo question_phyma = new ImageInfo(R.drawable.question_phyma);
		question_phyma.doctorId = "64646";
		data.add(question_phyma);
		
		ImageInfo question_anorectal = new ImageInfo(R.drawable.question_anorectal);
		question_anorectal.doctorId = "377";
		data.add(question_anorectal);
		
		ImageInfo question_hepar = new ImageInfo(R.drawable.question_hepar);
		question_hepar.doctorId = "11178";
		data.add(question_hepar);
		
		ImageInfo question_eyes = new ImageInfo(R.drawable.question_eyes);
		question_eyes.doctorId = "12537";
		data.add(question_eyes);
		
		ImageInfo question_nervous = new ImageInfo(R.drawable.question_nervous);
		question_nervous.doctorId = "377";
		data.add(question_nervous);
		
		ImageInfo question_shaping = new ImageInfo(R.drawable.question_shaping);
		question_shaping.doctorId = "383";
		data.add(question_shaping);
		
		ImageInfo question_ent = new ImageInfo(R.drawable.question_ent);
		question_ent.doctorId = "63732";
		data.add(question_ent);
		
		ImageInfo question_card = new ImageInfo(R.drawable.question_card);
		question_card.doctorId = "377";
		data.add(question_card);
		
		ImageInfo question_bone = new ImageInfo(R.drawable.question_bone);
		question_bone.doctorId = "377";
		data.add(question_bone);
		
		ImageInfo question_kidney = new ImageInfo(R.drawable.question_kidney);
		question_kidney.doctorId = "377";
		data.add(question_kidney);
		
		ImageInfo question_wind = new ImageInfo(R.drawable.question_wind);
		question_wind.doctorId = "377";
		data.add(question_wind);
		
		ImageInfo question_bear = new ImageInfo(R.drawable.question_bear);
		question_bear.doctorId = "59094";
		data.add(question_bear);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFloatingBg.stopMovition();
    }
	
	/**
	 * Called from onCreate on the main thread, so the network call runs there and StrictMode logs
	 * it. If the reply does not parse, newVersionCode stays null and no update is offered.
	 */
	private void checkToUpdate() { 
		// The request goes to Splash.ip plus the version path, with tid set to 1.
		String url = new StringBuilder().append(Splash.ip)
				.append("/appVersion/getVersion").toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("tid", 1);
		String result = QiuyiAPP.toGetData(url, parameters, "UTF-8");
		try {
			// Expects a reply shaped like {"data":{"name":…,"description":…}}. The name is
			// trimmed, so " 2.62 " becomes "2.62", which differs from "2.61" and opens the dialog.
			JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
			System.out.println("jsonObject = " + jsonObject);
			newVersionCode = jsonObject.getString("name").trim();
			System.out.println("newVersionCode  111 = " + newVersionCode);
			mDescription = jsonObject.getString("description").trim();
			System.out.println("mDescription = " + mDescription);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("newVersionCode = " + newVersionCode);
		System.out.println("localVersion = " + localVersion);
		System.out.println("比较 = " + localVersion.equals(newVersionCode));
		if (newVersionCode != null && !localVersion.equals(newVersionCode)) {
			doNewVersionUpdate(newverstr);
		}
	}  

	public void Exit_app() throws IOException {

		if (m_NotificationManager != null) {

			m_NotificationManager.cancel(0); // 相应的原NotificationManager清空
			m_NotificationManager = null;

		}

		finish();

		System.exit(0);

	}

	/**
	 * The positive button exits the app and ignores any IOException; the neutral button only
	 * closes the dialog.
	 */
	private void warning_dlg(String msg) {
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							QuestionActivity.this.Exit_app();
						} catch (IOException e) {


						}

					}
				}).setNeutralButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ConfirmExit();	
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shown instead of closing when the back key is pressed.
	 */
	public void ConfirmExit() {

		warning_dlg("是否退出求医?");
	}

	private void warning(String msg) {

		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	private void doNewVersionUpdate(String newVer) {
		StringBuffer sb = new StringBuffer();
		sb.append("是否更新至官网的最新版本？");

		// The dialog body shows mDescription, because the second setMessage call replaces the
		// first text.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新   2.62版")
				.setIcon(R.drawable.logo)
				.setMessage(sb.toString()).setMessage(mDescription)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() { 

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is only built here and is shown by downFile;
						// packname must be set before downFile starts, because the thread reads
						// it.
						pBar = new ProgressDialog(QuestionActivity.this);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						packname = "doctorSees.apk";

						downFile("http://downloads.example/android/upload/doctorSees.apk");
					}

				})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() 
				{

					public void onClick(DialogInterface dialog, int whichButton)
					{

					}
				}).create();
		dialog.show();                                  
	}


	/**
	 * Opens the system installer on the same external-storage path that downFile writes, using the
	 * APK MIME type and a file Uri.
	 */
	public void update() {

		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setDataAndType(Uri.fromFile(new File(Environment

				.getExternalStorageDirectory(), "doctorSees.apk")),

				"application/vnd.android.package-archive");

		startActivity(intent);
	}

	/**
	 * Network and file work run on a new thread. The body is copied in chunks of up to 1024 bytes;
	 * for a 2500-byte body the reads return 1024, 1024 and 452, and count ends at 2500.
	 */
	void downFile(final String url) {
		pBar.show();

		new Thread() {
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);

				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;

				try {
					response = client.execute(get);

					HttpEntity entity = response.getEntity();

					long length = entity.getContentLength();

					is = entity.getContent();

					// With no content stream no file is written; the archive check then fails and
					// the delete call runs.
					if (is != null) {
						// 将更新文件存放于SD卡根目录下
						File file = (new File(Environment
								.getExternalStorageDirectory(), packname));

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];

						int ch = -1;

						int count = 0;

						while ((ch = is.read(buf)) != -1) {

							fileOutputStream.write(buf, 0, ch);

							count += ch;

						}

					}

					// Flushed and closed before the archive check, so the package manager reads
					// the complete file; closing it again in finally does nothing further.
					if (fileOutputStream != null) {

						fileOutputStream.flush();

						fileOutputStream.close();

					}
					pBar.dismiss();

					if (packname.endsWith("doctorSees.apk")) {

						File apk = new File(Environment
								.getExternalStorageDirectory(), packname);
						// Only an archive that passes the check reaches the installer; any other
						// downloaded file is removed.
						if (isSignedLikeThisApp(QuestionActivity.this, apk)) {
							update();
						} else {
							apk.delete();
						}

					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				} finally {
					// Both streams are closed, also when a read or write fails midway; a leaked stream
					// kills the process under the VmPolicy set in onCreate.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();

	}

	/**
	 * Returns true only when the file parses as a package, carries at least one signature, has
	 * this app's package name, and has the same signatures as the installed app. A parse failure
	 * yields a null archive and therefore false.
	 */
	static boolean isSignedLikeThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same length and the same signatures in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns true as soon as any reported network is in the CONNECTED state, and false when the
	 * service or the list is absent.
	 */
	public boolean isNetworkAvailable() {
		Context context = getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
