package com.example.doctorsees;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.common.QiuyiAPP;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map activity that lists hospitals page by page and fills in each one's distance from the current
 * location. Rows live in the shared Splash.hospital_item list, so every load appends to it and a
 * filter change must clear it first.
 */
public class HospitalView extends MapActivity implements
		AbsListView.OnScrollListener {
	private static final String TAG = "HospitalView";
	private EditText hosnameET;
	private Button searchBtn;
	private ListView listView;
	private ProgressDialog proDialog;

	private static GeoPoint pt = null;
	private static int index1 = 0;
	private MKSearch mkSearch;
	private static double DISTANCE = 0;

	private TextView departTV;
	private TextView areaTV;

	private String mMapKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Keyed by address text, so hospitals with the same address share one distance string. Static,
	 * so entries survive across instances of this activity.
	 */
	public static HashMap<String, String> distanceOfMap = new HashMap<String, String>();
	BMapManager mBMapManager = null;
	int current_all = 0;

	private MapController controller;

	MapView bMapView;
	MyLocationOverlay mLocationOverlay;
	static double DEF_PI = 3.14159265359;
	static double DEF_2PI = 6.28318530712;
	static double DEF_PI180 = 0.01745329252;
	static double DEF_R = 6370693.5;
	double mLat1 = 39.90923;
	double mLon1 = 116.357428;
	double mLat2 = 39.90923;
	double mLon2 = 116.397428;

	/**
	 * Evaluated during construction with the fixed sample coordinates above. Both points sit at
	 * about 39.909° latitude and 0.04° of longitude apart, which gives roughly 3412 m.
	 */
	double distance = GetShortDistance(mLon1, mLat1, mLon2, mLat2);

	private JSONObject jsonObject;

	private MyAdapter listItemAdapter;
	private int lastItem;
	private int count;
	private View moreView;

	private String area;
	private String page;
	private String depart;

	private ProgressBar pb;


	private NotificationManager m_NotificationManager = null;
	int position=0;
	/** The row whose geocode request is in flight, or null when none is. */
	private HashMap<String, Object> searchRow = null;

	// 0: hide footer and refresh list, 1: build the list UI, 2: geocode the next hospital
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				moreView.setVisibility(View.GONE);
				try {
					listItemAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				showHospitalListUI();
				break;
			case 2:
				calculateNextDistance(position);
			}
		}
	};

	LocationListener locationListener;


	/**
	 * One step of a chain that geocodes the hospitals one at a time. Each step ends by advancing
	 * the position field and posting message 2, either here or in onGetAddrResult. While a geocode
	 * request is in flight a step does nothing, so only one request is ever in flight and a load
	 * that starts the chain again leaves it to that request's result. When the index passes the
	 * end of the list, the chain stops and the list is redrawn with the collected distances.
	 */
	private void calculateNextDistance(int position) {
		if (searchRow != null) {
			return;
		}
		try {
			System.out.println("=================position="+position+",size="+Splash.hospital_item.size());
			if (position < Splash.hospital_item.size()) {
				String address = Splash.hospital_item.get(position).get(
						"address").toString();
				String city = (String) Splash.hospital_item.get(position).get("city");
				if (address != null)
					System.out.println("-------->address=" + address);
				// An address with no data is never sent to the geocoder. It gets the same text as
				// its distance and the chain moves straight on.
				if (address == null || address.equals("暂无数据")) {
					HospitalView.distanceOfMap.put(Splash.hospital_item.get(
							HospitalView.this.position).get("address")
							.toString(), "暂无数据");
					this.position++;
					handler.sendEmptyMessage(2);
				} else {
					// The geocoder gets an empty city rather than null when the row has no parsed
					// city.
					if (city == null) {
						city = "";
					}
					searchRow = Splash.hospital_item.get(position);
					mkSearch.geocode(address, city);
				}
			} else {
				for (HashMap<String, Object> row : Splash.hospital_item) {
					row.put("distanse", distanceOfMap.get(row.get("address").toString()));
				}
				listItemAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_view);

		ProgressDialog();
		mBMapManager = new BMapManager(getApplication());
		mBMapManager.init(mMapKey, null);
		super.initMapActivity(mBMapManager);
		setSearch();
		bMapView = (MapView) findViewById(R.id.bmapsView);
		bMapView.setBuiltInZoomControls(true);
		MapController mapController = bMapView.getController();


		
		// GeoPoint takes microdegrees, so 39.915° becomes 39915000. This is only the starting
		// centre until a location fix arrives.
		GeoPoint point = new GeoPoint((int) (39.915 * 1E6),
				(int) (116.404 * 1E6));
		mapController.setCenter(point);
		mapController.setZoom(16);

		mLocationOverlay = new MyLocationOverlay(HospitalView.this, bMapView);
		bMapView.getOverlays().add(mLocationOverlay);

		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Stores the fix in microdegrees in the static pt, which later distance
					// calculations read.
					pt = new GeoPoint((int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					System.out.println("我的位置 = " + String.valueOf(pt));
					bMapView.getController().animateTo(pt);
				}
			}

		};

		listView = (ListView) findViewById(R.id.listView);

		areaTV = (TextView) findViewById(R.id.areaSp);
		areaTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalView.this,
						ExitFromArea.class);
				startActivityForResult(intent, 1);
			}
		});

		departTV = (TextView) findViewById(R.id.departSp);
		departTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalView.this,
						ExitFromDepart.class);
				startActivityForResult(intent, 2);
			}
		});

		area = this.getIntent().getStringExtra("area");
		areaTV.setText(area);

		depart = this.getIntent().getStringExtra("depart");
		departTV.setText(depart);

		moreView = getLayoutInflater().inflate(R.layout.load, null);
		// The "loading" footer is not a row, so a tap on it selects nothing.
		listView.addFooterView(moreView, null, false);
		listView.setOnScrollListener(this);
		try {
			showHospitalList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSearch() {
		mkSearch = new MKSearch();
		mkSearch.init(mBMapManager, new MySearchListener());
	}

	private void showHospitalList() throws Exception {
		Log.i("",
				"=====================HOSPITALITEM.SIZE="
						+ Splash.hospital_item.size());

		final String url = Splash.ip + "/appHospital/findHospital";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("cid2", Splash.cid2);
		parameters.put("aid", Splash.cityid);
		parameters.put("page", page);

		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				loadingMore = false;
				System.out.println("result = " + result);
				try {
					jsonObject = new JSONObject(result).getJSONObject("data");
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj;
						obj = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						try {
							map.put("uid", obj.getString("uid"));
						} catch (Exception e) {
							map.put("uid", "未知");
						}
						try {
							map.put("himg", obj.getString("himg"));
						} catch (Exception e) {
							map.put("himg", "未知");
						}
						try {
							map.put("hospital_name",
									obj.getString("hospital_name"));
						} catch (Exception e) {
							map.put("hospital_name", "暂无数据");
						}

						// A record may lack the address or the phone: it is shown as no data.
						String address = obj.optString("address");
						DISTANCE = 0;
						if (address != null && address.trim().length() > 0) {

							// take the city name between the province marker and the city marker
							String city = null;
							int indexOfProvince = address.indexOf("省");
							int indexOfCity = address.indexOf("市");
							if (indexOfCity > 0) {
								try {
									if (indexOfProvince > 0) {
										city = address.substring(
												indexOfProvince + 1, indexOfCity);
									} else {
										city = address.substring(0, indexOfCity);
									}
								} catch (Exception e) {
									e.printStackTrace();
									map.put("address", address);
									map.put("city", "");
								}
							} else {
								map.put("address", address);
								map.put("city", "");
							}
							if (city != null) {
								System.out.println("address = " + address);
								System.out.println("city = " + city);
								map.put("city", city);
							}
						}
						try {
							map.put("address", obj.getString("address"));
						} catch (Exception e) {
							map.put("address", "暂无数据");
						}
						// A phone value of "0", or none, is shown as no data.
						if (obj.optString("phone", "0").equals("0")) {
							map.put("phone", "暂无数据");
						} else {
							map.put("phone", obj.getString("phone"));
						}

						// The distance is read from distanceOfMap now; the end of the geocoding
						// chain puts each computed distance in its row.
						if (!obj.optString("address").equals("")) {
							map.put("distanse",
									distanceOfMap.get(obj.getString("address")));

						} else if (obj.optString("address").equals("")) {
							map.put("distanse", "距您..KM");
						}

						map.put("ItemImage", R.drawable.logo_s);

						Splash.hospital_item.add(map);
						index1 = index1 + 1;
					}
					Log.d("",
							"---------------------------3");
					if (listItemAdapter != null)
						listItemAdapter.notifyDataSetChanged();
					Log.d("",
							"---------------------------4");
					// Message 2 starts the geocoding chain from the current position field,
					// which is reset wherever the list is cleared; a chain still waiting for a
					// geocode result goes on by itself.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
					// load the hospital pictures in the background, refreshing every 5 items
					final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>(
							Splash.hospital_item);
					new Thread() {

						@Override
						public void run() {
							String pic_url = null;
							URL myURL = null;
							InputStream mInputStream = null;
							Bitmap mBitmap = null;
							// Walks a copy of the whole list taken on the main thread, so a filter
							// change clearing the list cannot move rows under it; rows from earlier
							// pages are fetched again on each load.
							for (int i = 0; i < rows.size(); i++) {
								pic_url = (String) rows.get(i)
										.get("himg");

								try {
									myURL = new URL(pic_url);
									mInputStream = myURL.openStream();

									BitmapFactory.Options options = new BitmapFactory.Options();
									// Decodes at half width and half height, which is a quarter of
									// the pixels, to save memory in the list.
									options.inSampleSize = 2;
									mBitmap = BitmapFactory.decodeStream(
											mInputStream, null, options);

									try {
										rows.get(i).put("ItemImage", mBitmap);
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (mInputStream != null)
										mInputStream.close();
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								// Refreshes the list after every fifth image so pictures appear
								// progressively. The extra message after the loop covers a
								// remainder smaller than five.
								if ((i + 1) % 5 == 0) {
									handler.sendEmptyMessage(0);
								}
							}
							handler.sendEmptyMessage(0);
						}
					}.start();
					Log.d("",
							"---------------------------6");
					// Only the first load builds the adapter, through message 1. Later loads rely
					// on notifyDataSetChanged against the same shared list.
					if (listItemAdapter == null) {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}


	public void showHospitalListUI() {
		listItemAdapter = new MyAdapter(this, Splash.hospital_item,
				R.layout.hospital_listitem, new String[] { "ItemImage",
						"hospital_name", "address", "phone", "distanse" },
				new int[] { R.id.picture, R.id.name, R.id.address, R.id.phone,
						R.id.distanse });
		listView.setAdapter(listItemAdapter);
		// An empty result shows a dialog whose only button closes this screen.
		if (Splash.hospital_item.size() == 0) {
			warning("没有查到您所需要的信息！");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row's fields are copied into Splash statics and also passed as extras
				// to the detail screen.
				Splash.sid = (String) Splash.hospital_item.get(arg2).get("uid");
				Splash.pic = (String) Splash.hospital_item.get(arg2).get("himg");
				Splash.hname = (String) Splash.hospital_item.get(arg2).get(
						"hospital_name");
				Splash.haddress = (String) Splash.hospital_item.get(arg2).get(
						"address");
				Splash.hphone = (String) Splash.hospital_item.get(arg2).get(
						"phone");
				Splash.hospitail_detail = Splash.hospital_item.get(arg2);

				Intent intent = new Intent(HospitalView.this,
						HospitalHome.class);
				intent.putExtra("hid", Splash.sid);
				intent.putExtra("hname", Splash.hname);
				intent.putExtra("haddress", Splash.haddress);
				intent.putExtra("hphone", Splash.hphone);
				intent.putExtra("pic_url", Splash.pic);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 1 is the area picker. Result 1 carries a chosen area, and result 2 means no area
		// limit, which clears cityid. Request 2 with result 2 is the department picker; with no
		// "depart" extra (its cancel) it clears cid2. Each choice clears the rows and reloads page 1.
		if (requestCode == 1 && resultCode == 1) {
			String area = intent.getStringExtra("area");
			areaTV.setText(area);

			Splash.hospital_item.clear();
			position = 0;
			page = "1";
			cpage_no = 1;
			try {
				showHospitalList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		} else if (requestCode == 1 && resultCode == 2) {
			Splash.hospital_item.clear();
			position = 0;
			Splash.cityid = "";
			page = "1";
			cpage_no = 1;
			areaTV.setText("不限地区");
			try {
				showHospitalList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requestCode == 2 && resultCode == 2) {
			String depart = intent.getStringExtra("depart");
			if (depart == null) {
				Splash.cid2 = "";
			}
			departTV.setText(depart);

			Splash.hospital_item.clear();
			position = 0;
			page = "1";
			cpage_no = 1;
			try {
				showHospitalList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tag = true;
		// Back is consumed here and opens an exit confirmation instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			warning_dlg("是否退出求医?");
		} else {
			tag = super.onKeyDown(keyCode, event);
		}
		return tag;
	}

	private void warning_dlg(String msg) {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage(msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Exit_app();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				})
				.setNeutralButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Cancels notification id 0 if a manager is held, then finishes and ends the whole process,
	 * not just this activity.
	 */
	public void Exit_app() throws IOException {
		if (m_NotificationManager != null) {
			m_NotificationManager.cancel(0);
			m_NotificationManager = null;
		}
		finish();
		System.exit(0);
	}

	private void warning(String msg) {
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void ProgressDialog() {
		proDialog = ProgressDialog.show(this, "连接中..", "加载中,请稍后....", true, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row. The footer view counts toward it.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the footer, which follows the last row,
		// visible, and no next page is still loading.
		if (lastItem == Splash.hospital_item.size() && scrollState == SCROLL_STATE_IDLE && !loadingMore) {
			Log.i(TAG, "拉到最底部");
			loadingMore = true;
			moreView.setVisibility(View.VISIBLE);
			cpage_no++;
			page = String.valueOf(cpage_no);
			try {
				showHospitalList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int cpage_no = 1;
	/** True from a scroll's request for the next page until a page arrives. */
	private boolean loadingMore = false;

	@Override
	protected void onResume() {
		// Location updates and the overlay are turned on here, so they restart every time the
		// screen returns to the foreground; onPause turns them off.
		mBMapManager.getLocationManager().requestLocationUpdates(
				locationListener);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();

		mBMapManager.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mBMapManager.getLocationManager().removeUpdates(locationListener);
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		mBMapManager.stop();
		super.onPause();
	}

	// planar approximation of the distance in metres, for short ranges
	public double GetShortDistance(double lon1, double lat1, double lon2,
			double lat2) {
		double ew1, ns1, ew2, ns2;
		double dx, dy, dew;
		double distance;
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		dew = ew1 - ew2;
		// Wraps the longitude difference across the ±180° meridian. For example, 179° and -179°
		// are treated as 2° apart, not 358°.
		if (dew > DEF_PI)
			dew = DEF_2PI - dew;
		else if (dew < -DEF_PI)
			dew = DEF_2PI + dew;
		dx = DEF_R * Math.cos(ns1) * dew;
		dy = DEF_R * (ns1 - ns2);
		distance = Math.sqrt(dx * dx + dy * dy);
		return distance;
	}

	// great-circle distance in kilometres
	public double GetLongDistance(double lon1, double lat1, double lon2,
			double lat2) {
		double ew1, ns1, ew2, ns2;
		double distance;
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1)
				* Math.cos(ns2) * Math.cos(ew1 - ew2);
		// Rounding can push the cosine slightly outside [-1, 1], where acos would return NaN.
		// Clamping keeps identical points at 0.
		if (distance > 1.0)
			distance = 1.0;
		else if (distance < -1.0)
			distance = -1.0;
		distance = DEF_R * Math.acos(distance);
		return distance / 1000;
	}

	public String formatDistance(double distance) {

		// Keeps at most two decimals and drops trailing zeros. For example, 3.4118 becomes
		// "距您3.41公里" and 2.0 becomes "距您2公里".
		DecimalFormat df = new DecimalFormat("#.##");
		String distanceStr = df.format(distance);
		return "距您" + distanceStr + "公里";
	}

	private double dist;

	private class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			// A filter change may have cleared the list since the request was sent: a result whose
			// row is no longer at position is dropped and the chain goes on from position.
			HashMap<String, Object> row = searchRow;
			searchRow = null;
			if (position >= Splash.hospital_item.size() || Splash.hospital_item.get(position) != row) {
				handler.sendEmptyMessage(2);
				return;
			}
			// With no location fix yet there is nothing to measure from.
			if (arg1 != 0 || pt == null) {
				String str = String.format("错误号：%d", arg1);
				System.out.println(str);
				HospitalView.distanceOfMap.put(Splash.hospital_item.get(
						HospitalView.this.position).get("address").toString(),
						"定位失败");
				HospitalView.this.position++;
				handler.sendEmptyMessage(2);
			} else {
				GeoPoint gp = arg0.geoPt;
				// Uses pt, the latest fix from the location listener. The geocoded point is in
				// microdegrees and is divided by 1e6 back to degrees before the great-circle
				// formula is applied.
				dist = GetLongDistance(pt.getLongitudeE6() / 1e6,
						pt.getLatitudeE6() / 1e6,
						gp.getLongitudeE6() / 1e6,
						gp.getLatitudeE6() / 1e6);
				String address = arg0.strAddr;
				String dis = formatDistance(dist);
				// Stored under the row's address so the list can look the distance up when it
				// rebuilds the row.
				HospitalView.distanceOfMap.put(Splash.hospital_item.get(
						HospitalView.this.position).get("address").toString(),
						dis);
				HospitalView.this.position++;
				handler.sendEmptyMessage(2);
				System.out.println("address = " + address);
				System.out.println("distance///////////"+dist);
				System.out.println("当前经度 = " + pt.getLongitudeE6() / 1e6);
				System.out.println("当前纬度  = " + pt.getLatitudeE6() / 1e6);
				System.out.println("医院经度 = " + gp.getLongitudeE6() / 1e6);
				System.out.println("医院纬度 = " + gp.getLatitudeE6() / 1e6);

			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

	}

}
