/*
 * Checks the server for a newer release of the app, downloads it and hands it to the installer.
 * The constructor reads the installed version. checkUpdate fetches the latest release name and
 * description, compares a number built from the name with the installed version code, and reports
 * through UPDATE_CHECKCOMPLETED. downloadPackage streams the package to a fixed file and reports
 * progress, completion, errors or cancellation. update installs that file only if its signature
 * matches this app's. Worker threads never call the callback directly; they send message codes to
 * updateHandler, which forwards them to UpdateCallback.
 */
package com.example.doctorsees;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.common.NetHelper;
import com.common.QiuyiAPP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	
	/**
	 * Built once, when the class is loaded, from the value Splash.ip has at that time.
	 */
	public static final String  UPDATE_CHECKURL=Splash.ip+"/appVersion/getVersion";
	public static final String  UPDATE_DOWNURL=Splash.ip+"/index.php/otherAsk/dowload";
	/**
	 * The file that downloadPackage writes and update installs.
	 */
	public static final String  UPDATE_SAVENAME="doctorSee.apk";
	public static final String  UPDATE_APKNAME="doctorSees.apk";
	
	
	
	/**
	 * Message codes sent from worker threads and turned into callback calls by updateHandler.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;
	private String savefolder = "/sdcard/";
	private Context ctx;
	private UpdateCallback callback;
	private String curVersion,newVersion;
	private int curVersionCode,newVersionCode;
	/**
	 * Reset to false at the start of each check, so a failed check reports no update.
	 */
	private Boolean hasNewVersion;
	private int progress;
	private String updateInfo;
	/**
	 * volatile because cancelDownload writes it on the caller's thread while the download thread
	 * reads it after every chunk.
	 */
	private volatile Boolean canceled;
	
	public interface UpdateCallback {
        void checkUpdateCompleted(Boolean hasupdated, CharSequence updateInfo);
        void downloadCompleted(Boolean sucess, CharSequence errorMsg);
        void downloadCanceled();
        void downloadProgressChanged(int progress);
	}
	
	public UpdateManager(Context context, UpdateCallback callback) {
	  ctx = context;
	  this.callback = callback;
	  canceled = false;
	  getCurVersion();
	}
	public String getNewVersionName() {
		return newVersion;	
	}
	
	
	public String getUpdateInfo() {
		return updateInfo;
	}
	/**
	 * Falls back to fixed values when the package manager cannot find this app.
	 */
	private void getCurVersion() {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			curVersion = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
			curVersion = "1.1.1000";
			curVersionCode =111000;
		}
	}
	public void checkUpdate () {
		hasNewVersion = false;
		new Thread(){
			@Override
			public void run() {
				Log.i("@@@@@", ">>>>>>>>>>>>>>>>>>>>>>>>>>>getServerVerCode() ");
				try {
				  
					String verjson =  NetHelper.httpStringGet(UPDATE_CHECKURL);
					Log.i("@@@@", verjson+"**************************************************");
				  // The back end answers with one object, {"code":..., "data":{"name":..., "description":...}}.
				  JSONObject entry = new JSONObject(verjson).getJSONObject("data");
				 // An empty data object skips the comparison, so no update is reported.
				 if(entry.length()>0) {
					 newVersion = entry.getString("name").trim();
					 updateInfo = entry.getString("description");
					  try {
						  
						  // A second request, with tid 1, supplies the name the version code is
						  // built from. newVersion and updateInfo come from the first reply.
						  final String url =Splash.ip+ "/appVersion/getVersion";
			                Map<String, Object> parameters = new HashMap<String, Object>();
			    		 parameters.put("tid", 1);
			    		 new AsyncTask<String, String, String>() {
								
								@Override
								protected String doInBackground(String... params) {
									return QiuyiAPP.toGetData(url, parameters, "UTF-8");
								}

								
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									JSONObject jsonObject = null;
									try {
										
										jsonObject = new JSONObject(result).getJSONObject("data");
										 // The back end sends only the version name; its code is the name's digits, as in
										 // the manifest (2.61 is 261) and the fallback in getCurVersion.
										 newVersionCode=Integer.parseInt(jsonObject.getString("name").trim().replace(".", ""));
										 hasNewVersion = newVersionCode > curVersionCode;
									} catch (JSONException | NumberFormatException e1) {
										e1.printStackTrace();
									}
									// The check completes only once the reply has been compared.
									updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
								}

								
								

							}.execute();
					  // Returning here skips the completion message at the end of run, since
					  // onPostExecute sends it; otherwise the callback would fire twice.
					  return;
					 } catch(Exception e) {
						 // If the second request cannot be set up, the version is cleared and run
						 // falls through to the completion message.
						 newVersionCode = -1;
						 newVersion = "";
					 }
				 }
				}catch (Exception e) {
					Log.e("update", e.getMessage());
				}
				updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
			}
		}.start();
	}
	 public void update() {
	    	// Only a package signed like this app goes to the installer; any other file is deleted.
	    	File apk = new File(savefolder, UPDATE_SAVENAME);
	    	if (!QuestionActivity.isSignedLikeThisApp(ctx, apk)) {
	    		apk.delete();
	    		return;
	    	}
	    	// Reads the file that downloadPackage writes, so update belongs after a completed
	    	// download.
	    	Intent intent = new Intent(Intent.ACTION_VIEW); 
	    	intent.setDataAndType(Uri.fromFile(apk), 
	    	                      "application/vnd.android.package-archive"); 
	    	ctx.startActivity(intent); 
	    } 

	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the UpdateManager.
	 * That thread needs a Looper, such as the main thread, and the callbacks run on it.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case UPDATE_CHECKCOMPLETED:
				callback.checkUpdateCompleted(hasNewVersion, newVersion);
				break;
			case UPDATE_DOWNLOADING:
				callback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				callback.downloadCompleted(true,"");
				break;
			case UPDATE_DOWNLOAD_ERROR:
				// An IOException may carry no message, so msg.obj can be null.
				callback.downloadCompleted(false, msg.obj == null ? "" : msg.obj.toString());
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				callback.downloadCanceled();
				break;
			}
		}
	};
	public void downloadPackage() {
		// A cancel ends only the download it was given for.
		canceled = false;
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(UpdateManager.UPDATE_DOWNURL);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// Example: with a length of 4096, two 512-byte reads give a count of 1024 and
					// a progress of 25.
					int length = conn.getContentLength();
					is = conn.getInputStream();

					// Any leftover package is deleted before the new one is written.
					File ApkFile = new File(savefolder, UPDATE_SAVENAME);
					if(ApkFile.exists()) {
						ApkFile.delete();
					}

					fos = new FileOutputStream(ApkFile);

					int count = 0;
					byte buf[] = new byte[512];

					do {
						int numread = is.read(buf);
						count += numread;
					    progress = (int) (((float) count / length) * 100);
					    //更新进度
					    updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));
					    // read returns -1 at the end of the stream; completion is then reported
					    // and the loop ends without writing.
					    if (numread <= 0) {
					        updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
					        break;
					    }
					    fos.write(buf, 0, numread);
					} while (!canceled);//点击取消就停止下载.
					// Also reached after the break above; canceled tells a cancel apart from a
					// finished download.
					if(canceled) {
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} finally {
					// Closed also when a read or write fails midway; a leaked stream kills the process
					// under QuestionActivity's VmPolicy.
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				
			}
		}.start();   
	}
	/**
	 * Only sets the flag; the download thread stops at its next loop check and reports
	 * UPDATE_DOWNLOAD_CANCELED.
	 */
	public void cancelDownload(){
		canceled=true;
	}
}
