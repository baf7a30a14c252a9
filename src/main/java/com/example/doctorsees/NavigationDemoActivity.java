/*
 * Shows a map with the device's live position and a fixed marker, and plans a driving route to a
 * destination. The destination comes from the launching intent's "address" extra, from text typed
 * into the field, or from a point stored as "lat"/"lon" in the "navigation_pre" preferences.
 * onCreate wires the map manager, overlays, location listener and route search. onResume and
 * onPause start and stop location updates. The location listener keeps the latest position in pt,
 * and the start button reads it as the route's start. The search callback draws the first route
 * found and prints its distance.
 */
package com.example.doctorsees;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;

/**
 * 本demo主要演示如何利用RouteOverlay绘制路径 同时使用MyLocationOverlay绘制我的位置
 */
public class NavigationDemoActivity extends MapActivity {

	private Intent intent;
	private Bundle bundle;
	/**
	 * Holds the "lat"/"lon" point that takes priority over typed text when a search starts; the
	 * back key clears the whole file.
	 */
	private SharedPreferences sharedPreferences;

	// 百度MapAPI的管理类
	private BMapManager mMapManager = null;
	
	// 授权Key
    private String mMapKey = "YOUR_BAIDU_MAP_KEY";

	// MapView是地图主控件
	private EditText destinationEditText = null;
	private Button startNaviButton = null;
	private Button clearButton = null;
	/**
	 * Receives the "distance in km --- step count" summary of the last route found.
	 */
	private TextView addteailTextView = null;
	private MapView mapView = null;

	// 用MyLocationOverlay来展示
	// 我的位置
	private MyLocationOverlay myLocationOverlay = null;
	/**
	 * Registered with the manager's location service in onResume and removed in onPause, so pt is
	 * only refreshed while the screen is in front.
	 */
	private LocationListener locationListener = null;// 定位监听器

	// 用MKSearch类来实现路线搜索
	private MKSearch searchModel = null;

	// 我的当前位置
	private GeoPoint pt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maps);
		showIntroduceDialog();//显示使用说明
		sharedPreferences = getSharedPreferences("navigation_pre",
				Context.MODE_PRIVATE);
		// findView
		destinationEditText = (EditText) findViewById(R.id.et_destination);
		startNaviButton = (Button) findViewById(R.id.btn_navi);
		addteailTextView = (TextView) findViewById(R.id.addetail);

		// The launching intent must carry extras, because bundle is read without a null check; its
		// "address" string prefills the destination field.
		intent = getIntent();
		bundle = intent.getExtras();
		String address = bundle.getString("address");
		destinationEditText.setText(address);

		// 初始化MapAPI的管理类
		mMapManager = new BMapManager(getApplication());

		// 授权并初始化
		mMapManager.init(this.mMapKey, new MyGeneralListener());

		// 为MapView设置activity
		super.initMapActivity(mMapManager);

		// The map view is only looked up after initMapActivity has bound the activity to the
		// initialised manager, which the SDK expects before the view is configured.
		mapView = (MapView) findViewById(R.id.bmapsView);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		// 设置地图的缩放级别
		mapView.getController().setZoom(16);
		mapView.setClickable(true);

		// 用启动locationListener的方式来显示正在移动的我的位置
		myLocationOverlay = new MyLocationOverlay(this, mapView);

		// 把myLocationOverlay添加到ListOverlay中
		mapView.getOverlays().add(myLocationOverlay);

		//在地图上添加图标
		addTapOverLay();
		
		// 建立并实现locationListener
		locationListener = new LocationListener() {

			// 当我的位置发生变换是回调该方法
			public void onLocationChanged(Location location) {
				// Only a non-null fix updates pt; degrees are scaled to the integer microdegrees
				// GeoPoint uses, so 39.914714 becomes 39914714, with any remainder truncated by
				// the int cast.
				if (location != null) {
					pt = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					// 移动到指定的地点
					mapView.getController().animateTo(pt);
				}
			}
		};

		// 开始路线搜索
		searchModel = new MKSearch();
		// 设置规划路线的策略
		searchModel.setDrivingPolicy(1);

		// 自己实现Listener来处理关键字查询
		searchModel.init(mMapManager, new MKSearchListener() {

			// 车辆路线查询回调
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// Only error 0 with a non-null result draws a route; anything else shows the
				// not-found toast and leaves the map as it was.
				if (error == 0 && res != null) {
					RouteOverlay routeOverlay = new RouteOverlay(
							NavigationDemoActivity.this, mapView);
					// 这里只去第一个方案，在展示RouteOverlay之前，需要调用setData(MKRoute route);
					MKRoute route = res.getPlan(0).getRoute(0);
					System.out.println("//////////////" + route);
					// 路线距离（米）
					int metres = route.getDistance();
					System.out.println("mmmmmmmmmmmmmmmmmmmm" + metres);
					String km = "";
					// Integer division and a zero-padded remainder turn metres into a km string:
					// 12345 gives "12" and "345", so "12.345"; 5007 gives "5.007"; 800 gives
					// "0.800".
					String wholeKm = String.valueOf(metres / 1000);
					String restMetres = String.format("%03d", metres % 1000);
					km = wholeKm + "." + restMetres;
					System.out.println("距离:" + km + "公里" + "---节点数量:" + route.getNumSteps());

					addteailTextView.setText("距离:" + km + "公里" + "---节点数量:"
							+ route.getNumSteps());
					
					// Each step's text and position are only logged, with microdegrees divided
					// back into degrees; none of them reaches the screen.
					for (int z = 0; z < route.getNumSteps(); z++) {
						MKStep mkStep = route.getStep(z);
						System.out.println("节点信息：" + mkStep.getContent());
						System.out.println("经度："
								+ mkStep.getPoint().getLongitudeE6() / 1E6
								+ " 纬度："
								+ mkStep.getPoint().getLatitudeE6() / 1E6);

					}
					// Once the data is set, all overlays are cleared and only the route and
					// location layers are added back. Each new result therefore replaces the
					// previous route and also drops the marker placed by addTapOverLay.
					routeOverlay.setData(route);
					// 清除其他图层
					mapView.getOverlays().clear();
					// 添加路线图层
					mapView.getOverlays().add(routeOverlay);
					// 添加定位图层
					mapView.getOverlays().add(myLocationOverlay);
					// 执行刷新使生效
					mapView.invalidate();
					// 移动到规划的路线的起点
					mapView.getController().animateTo(res.getStart().pt);

				} else {
					Toast.makeText(NavigationDemoActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}

			// 步行路线查询回调，该类未使用
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			// 公交换乘路线查询回调，该类未使用
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			// Poi查询回调，该类未使用
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			// 获取公交线路的回调，该类未使用
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			// 用于获取联想关键字，该类未使用
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			// 用于根据地址信息获取经纬度和当前覆盖区域
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}
		});
		// 设置开始导航按钮响应
		startNaviButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取终点名称
				String endPosition = destinationEditText.getText().toString();
				// 定义路线搜索的起点
				MKPlanNode start = new MKPlanNode();
				// pt stays null until the location listener gets its first fix, so a search
				// started earlier goes out with no start point.
				start.pt = pt;// 有获取到我的位置
				// 定义路线搜索的终点
				MKPlanNode end = new MKPlanNode();

				// 如果从地图上点选了目的地时
				float lat = sharedPreferences.getFloat("lat", 0.0f);
				float lon = sharedPreferences.getFloat("lon", 0.0f);
				// Both stored values must be nonzero for the stored point to be used; when it is,
				// any typed text is ignored.
				if (lat != 0.0f && lon != 0.0f) {
					// The stored floats are cast straight to int and used as GeoPoint coordinates,
					// which are microdegrees, so they must already have been saved in that unit.
					end.pt = new GeoPoint((int) lat, (int) lon);
				} else {
					// 如果输入目的地进行导航，
					if (endPosition.equals("")) {
						Toast.makeText(NavigationDemoActivity.this, "请输入或点选目的地",
								Toast.LENGTH_SHORT).show();
						// Returning here skips the search when there is neither a stored point nor
						// typed text.
						return;
					}
					end.name = endPosition;
				}
				// Both start and end are searched in the single city named by this string
				// resource.
				String city = getResources().getString(R.string.beijing);
				// 根据起点和终点进行路线规划
				searchModel.drivingSearch(city,
						start, city, end);

			}
		});

		

	}

	/**
	 * 提示使用对话框
	 */
	public void showIntroduceDialog() {
		// Built and shown on every onCreate, so the instructions appear each time the screen
		// opens.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("使用说明");
		StringBuilder sb = new StringBuilder();
		sb.append("1.地图中蓝色点为当前位置；\n\n");
		sb.append("2.双指捏合或点击缩放按钮可以缩放地图；\n\n");
		sb.append("3.在输入框中输入目的地或在地图上点选目的地；\n\n");
		sb.append("4.选取目的地后点击按钮开始导航；\n\n");
		sb.append("5.点击清除按钮取消本次导航路线；");
		builder.setMessage(sb.toString());
		// A null listener makes the only button just dismiss the dialog.
		builder.setNegativeButton("确定", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * 添加覆盖图标
	 */
	public void addTapOverLay(){
		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
				GeoPoint p = new GeoPoint(39914714, 116404269);
				// 构造OverlayItem的三个参数依次为：item位置，标题文本，文字片段
				OverlayItem overlayitem = new OverlayItem(p, "title", "content");

				// The marker uses this drawable at a fixed point; a route result clears it from
				// the map.
				Drawable drawale = getResources().getDrawable(R.drawable.current);
				// 创建我们自定义的ItemizedOverLayItem对象
				MyItemizedOverlay listOverlay = new MyItemizedOverlay(
						NavigationDemoActivity.this, drawale);
				// 将overlayItem添加到MyItemizedOverlay中
				listOverlay.addOverlay(overlayitem);
				mapView.getOverlays().add(listOverlay);
	}


	/**
	 * Location updates, the overlay's position and compass, and the manager are all started before
	 * super.onResume; onPause stops the same four.
	 */
	@Override
	protected void onResume() {
		// 注册定位事件
		mMapManager.getLocationManager().requestLocationUpdates(locationListener);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		mMapManager.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 取消注册定位事件

		mMapManager.getLocationManager().removeUpdates(locationListener);
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		mMapManager.stop();
		super.onPause();
	}

	/**
	 * MapActivity requires this override; the screen reports that no route is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 常用事件监听，用来处理通常的网络错误，授权验证错误等
	 */
	class MyGeneralListener implements MKGeneralListener {

		/**
		 * Every network-state callback shows the same toast, whatever the error code; the code
		 * itself is only logged.
		 */
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
			Toast.makeText(NavigationDemoActivity.this,
					"您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "
					+ iError);
			// Only code 300 gets a toast; other permission codes are just logged.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(NavigationDemoActivity.this,
						"请在BMapApiDemoApp.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/*
	 * 监听返回键，实现返回键时，对定位变量的清除
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on ACTION_DOWN makes one back press clear the preferences once, not again on
		// key-up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// clear removes every key in "navigation_pre", including the picked "lat"/"lon",
				// so the next visit starts with no stored destination.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.commit();
			}
		}
		// The event is always passed on, so back still closes the screen after the clearing.
		return super.dispatchKeyEvent(event);
	}
}
