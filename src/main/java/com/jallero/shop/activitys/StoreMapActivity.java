/*
 * Shows a store's position on a Baidu map together with the device's live location. onCreate reads
 * the store coordinates from the launching intent, builds the map and the store marker, then
 * starts a LocationClient whose listener feeds each fix into the my-location layer. Only the first
 * fix moves the map centre: to the store when its coordinates were valid, otherwise to the device.
 * onDestroy stops the client and nulls the map view, and the listener checks that view, so fixes
 * arriving after destruction are dropped.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;

public class StoreMapActivity extends Activity{
	
	private MapView store_map;
	private ImageButton store_map_back;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor descriptor;
	private Marker mMarker;
	private LatLng locationLng;
	private LatLng storeLng;
	/**
	 * Holds the "latitude" extra, while storeY holds "longitude", so the LatLng is built as
	 * (storeX, storeY), that is (latitude, longitude).
	 */
	private String storeX;
	private String storeY;
	//---------------------百度定位---------------------------------
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor="gcj02";
	/**
	 * Cleared on the first callback so the map is centred once, not on every one-second fix.
	 */
	boolean isFirstLoc = true; // 是否首次定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_store_map);
		ShopApplication.getApplicationInstance().addActivity(this);
		storeY = getIntent().getStringExtra("longitude");// 获得经度
		storeX = getIntent().getStringExtra("latitude");// 获得纬度
		// When either extra is missing or empty, storeLng stays null, so initOverlay adds no
		// marker and the first fix centres on the device instead.
		if(TextUtils.isEmpty(storeY) || TextUtils.isEmpty(storeX)){
			
		}else{
			// Double.valueOf throws NumberFormatException if an extra is present but not numeric.
			storeLng= new LatLng(Double.valueOf(storeX),Double.valueOf(storeY));// 初始化门店经纬度
		}
		initView();// 初始化控件
		// initView must run first, since store_map is only assigned there.
		mBaiduMap = store_map.getMap();
		// 隐藏缩放控件
		store_map.showZoomControls(false);
		
		// The icon must exist before initOverlay, which hands it to MarkerOptions.
		descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_store_mark));
		// 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		
		// Needs mBaiduMap and descriptor already set; the marker is placed before any location fix
		// arrives.
		initOverlay();
		
		//显示当前位置图标
		mBaiduMap.setMyLocationEnabled(true);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// 注册定位监听
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 定位参数配置
		LocationClientOption option = new LocationClientOption();
		/**
		 * 设置定位模式 默认普通定位 Hight_Accuracy 高精度定位 Battery_Saving 低功耗定位
		 * Device_Sensors 仅设备定位（GPS）
		 */
		option.setLocationMode(tempMode);
		// 设置坐标系
		option.setCoorType(tempcoor);
		// 每间隔1秒发起一次定位请求
		option.setScanSpan(1000);
		// 设置是否需要位置新
		option.setIsNeedAddress(true);
		// 设置是否打开GPS
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		// 开启定位
		mLocationClient.start();
	}
	
	public void initOverlay() {
		// 门店地址无效时不添加标记
		if (storeLng == null) {
			return;
		}
		// add marker
		OverlayOptions oo = new MarkerOptions().position(storeLng)
				.icon(descriptor).zIndex(9).draggable(true);
		// addOverlay returns an Overlay, which is cast to Marker because the options passed in
		// were MarkerOptions.
		mMarker = (Marker) (mBaiduMap.addOverlay(oo));
	}

	public void initView() {
		store_map_back = (ImageButton)findViewById(R.id.store_map_back);
		store_map = (MapView)findViewById(R.id.store_map);
		
		store_map_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreMapActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// The MapView is paused and resumed along with the activity so its rendering follows the
		// activity lifecycle.
		store_map.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		store_map.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// 退出的时候停止定位
		// 停止定位
		mLocationClient.stop();
		// 关闭我的位置图层
		mBaiduMap.setMyLocationEnabled(false);
		store_map.onDestroy();
		// Nulling the view lets MyLocationListener ignore fixes that are still delivered after
		// destruction.
		store_map = null;
		super.onDestroy();
	}
	
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The null check on store_map is what stops work once onDestroy has run.
			if (location == null
					|| StoreMapActivity.this.store_map == null)
				return;
			// 构造真实的定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 设置精度
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 定位数据
			mBaiduMap.setMyLocationData(locData);
			// 判断是否是第一次定位
			if (isFirstLoc) {
				isFirstLoc = !isFirstLoc;
				// 获取
				locationLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Example: with extras "31.2" and "121.5" the centre goes to (31.2, 121.5)
				// whatever the fix reports; with no extras it goes to the fix itself.
				if(storeLng != null){
					//设置中心点为门店地址
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng( storeLng );
					mBaiduMap.setMapStatus(u);
				}else{
					//如果门店地址无效，则设置中心点为定位地址
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(locationLng);
					mBaiduMap.setMapStatus(u);
				}
				
			}
		}
	}
}
