/*
 * Connects web-layer calls to AMap location and to the library's map screens. Single-shot
 * positions go through AMapLocationHelper, which feeds the shared SingleAddressLocListener.
 * Continuous positions come from a separate AMapLocationClient that has this module as its
 * listener and pushes each update to the context saved by jsmethod_continuousLocationGet. Map
 * screens are started for a result, and onActivityResult routes each outcome by request code to
 * the context stored before launch. Most replies are built in one shared map that is cleared right
 * after sending, so each reply must be sent before the next is built.
 */
package com.dorrobex.mtlmaplib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.dorrobex.mtlmaplib.activity.MapChooseActivity;
import com.dorrobex.mtlmaplib.activity.MapExtendActivity;
import com.dorrobex.mtlmaplib.activity.MapReLocationActivity;
import com.dorrobex.mtlmaplib.activity.MapShowActivity;
import com.dorrobex.mtlmaplib.application.ESNBaseApplication;
import com.dorrobex.mtlmaplib.entity.MapShowInfo;
import com.dorrobex.mtlmaplib.utils.GPSUtil;
import com.dorrobex.mtlmaplib.utils.GsonUtils;
import com.dorrobex.mtlmaplib.utils.LogUtil;
import com.dorrobex.mtlmaplib.utils.ModuleUtils;
import com.dorrobex.mtlmaplib.utils.NavigationUtils;
import com.deepe.sdk.ModalHelper;
import com.deepe.sdk.WebShare;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.LinkedHashMap;

/**
 * Module exposed to the web layer. Every jsmethod_ reply goes through ModuleUtils.successResult and
 * carries a "status" flag. The class also serves as the listener for continuous location updates.
 */
public class MtlMap extends UZModule implements AMapLocationListener{
	/**
	 * Reply map shared by all methods except continuous updates. Each path clears it right after
	 * successResult so keys such as "code" or "message" from one reply cannot appear in the next.
	 */
	private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
	/**
	 * Separate map for continuous updates, so a periodic update arriving mid-call never mixes its
	 * keys with a reply being built in linkedHashMap.
	 */
	private LinkedHashMap<String, Object> locationlinkedHashMap = new LinkedHashMap<>();
	/**
	 * True while the location-settings dialog is up. It is set after uiConfirm and reset by either
	 * button, so repeated getLocation calls never stack dialogs.
	 */
	private boolean isShow = false;
	private boolean isInMainLand = true;


	private AMapLocationHelper mAMapLocationHelper;
	private SingleAddressLocListener mSingleAddressLocListener;
	private SingleAddressLocListener isInMandLocListener;
	/**
	 * Kept so that the dialog's cancel button and the return from the settings screen can answer
	 * the getLocation caller that triggered them.
	 */
	private UZModuleContext getLocationModuleContext;





	public MtlMap(UZWebView webView) {
		super(webView);
		// The stored context is later read through ESNBaseApplication.getContext() by the coverage
		// check in jsmethod_isInChina.
		ESNBaseApplication.setContext(context());
		// Marks privacy as shown and agreed before any location call;
		// jsmethod_updateLocationPrivacy can override both later.
		MapsInitializer.updatePrivacyShow(context(),true,true);
		MapsInitializer.updatePrivacyAgree(context(),true);
	}




	public void jsmethod_updateLocationPrivacy(UZModuleContext moduleContext){
		String privacyAgree = moduleContext.optString("privacyAgree","didAgree");
		String privacyShow = moduleContext.optString("privacyShow","didShow");
		String containStatus = moduleContext.optString("containStatus","didContain");
		// Each flag is true only when the value equals its default token exactly. A missing
		// parameter falls back to that token and counts as true, while any other text, e.g.
		// privacyAgree="no", gives false.
		boolean privacyAgreeBool = privacyAgree.equals("didAgree");
		boolean privacyShowBool = privacyShow.equals("didShow");
		boolean containStatusBool = containStatus.equals("didContain");
		LogUtil.logd("[updateLocationPrivacy] "+privacyAgreeBool+";"+containStatusBool+";"+privacyShowBool);

		MapsInitializer.updatePrivacyShow(context(),containStatusBool,privacyShowBool);
		MapsInitializer.updatePrivacyAgree(context(),privacyAgreeBool);
		linkedHashMap.put("status", true);
		ModuleUtils.successResult(moduleContext,linkedHashMap);
		linkedHashMap.clear();
	}




	/**
	 * 获取当前位置，经纬度，城市名等信息
	 * @param moduleContext
	 */
	public void jsmethod_getLocation(UZModuleContext moduleContext){
		// Stored before the GPS check because both the dialog path and the GOTO_SETTING retry
		// reply through this field.
		this.getLocationModuleContext = moduleContext;
		// Only the GPS provider is checked. A device with network location on but GPS off takes
		// the dialog path.
		if (checkLocationServiceStatus()){//检测GPS设置是否开启
			mSingleAddressLocListener = SingleAddressLocListener.getInstance();
			// Every pending getLocation caller shares one listener, so several calls made before a
			// fix all receive that same fix and are then dropped.
			mSingleAddressLocListener.registerListener(moduleContext);
			String type = moduleContext.optString("type");

			// The helper can be nulled by jsmethod_isInChina after its fix, so it is recreated on
			// demand here.
			if (mAMapLocationHelper == null){
				mAMapLocationHelper = new AMapLocationHelper();
			}


			// Re-initialised on each call with the single-shot option and the shared listener, so
			// a helper last set up by jsmethod_isInChina is pointed back at
			// SingleAddressLocListener.
			mAMapLocationHelper.init(context(),mAMapLocationHelper.getSingleLocationOption(),mSingleAddressLocListener);
			mAMapLocationHelper.startLocation();
			WebShare.deliverLog(Log.INFO,"jsmethod_getLocation startLocation-----");
		}else {
			WebShare.deliverLog(Log.INFO,"jsmethod_getLocation 定位服务未开启-----");
			gotoSettingsDialog();
		}

	}


	/**
	 * Unwraps only one ContextWrapper level. A context wrapped more deeply, or one with no
	 * Activity behind it, yields null.
	 */
	public static final Activity getActivity(Context context) {
		if (context instanceof Activity) {
			return (Activity)context;
		}
		if (context instanceof ContextWrapper) {
			Context baseContext = ((ContextWrapper) context).getBaseContext();
			if (baseContext != null && baseContext instanceof Activity) {
				return (Activity) baseContext;
			}
		}
		return null;
	}







	private void gotoSettingsDialog() {

		// While a dialog is already shown, this call does nothing, and that caller gets no reply
		// from this path.
		if (!isShow){
			ModalHelper.Builder builder = new ModalHelper.Builder(context());
			builder.setTitle(context().getString(R.string.mtlmap_location_service_title));
			builder.setContent(context().getString(R.string.mtlmap_location_service_message));
			builder.setPositiveButton(context().getString(R.string.mtlmap_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starting the settings screen for GOTO_SETTING makes onActivityResult
							// re-run jsmethod_getLocation once the user returns.
							openLocationSettings();
							isShow = false;
						}
					});
			builder.setNegativeButton(context().getString(R.string.mtlmap_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isShow = false;
							// Error reply with code 12 goes to the most recent getLocation caller,
							// not necessarily the one that opened the dialog.
							linkedHashMap.put("status", false);
							linkedHashMap.put("code", 12);
							linkedHashMap.put("message", "定位服务没有开启");
							ModuleUtils.successResult(getLocationModuleContext,linkedHashMap);
							linkedHashMap.clear();
							WebShare.deliverLog(Log.INFO,"jsmethod_getLocation 定位服务未开启-----");
						}
					});
			ModalHelper.uiConfirm(builder);
			isShow = true;
		}

	}


	private boolean checkLocationServiceStatus(){
		LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}


	private void openLocationSettings(){
		Intent i = new Intent();
		i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		try {
			// If the settings screen cannot be started, only a log entry is written and the caller
			// receives no reply.
			startActivityForResult(i,GOTO_SETTING);
		} catch (Exception ex) {
			WebShare.deliverLog(Log.INFO,"jsmethod_getLocation 跳转到定位服务设置页面失败-----");
		}
	}

	/**
	 * These request codes select the branch in onActivityResult, so they must stay distinct from
	 * each other.
	 */
	private static final int REQUEST_CODE_MAP= 1001;
	private static final int EXTEND_CODE_MAP= 1002;
	private static final int GOTO_SETTING = 1003;
	/**
	 * Shared by openLocation and reLocation, which both use REQUEST_CODE_MAP. A later call
	 * replaces the context of an earlier one still pending.
	 */
	private UZModuleContext chooseLocationCallback;
	private UZModuleContext mapExtendCallback;
	private UZModuleContext continuousLocationCallBack;

	/**
	 * 以指定经纬度和目标距离打开地图扩展页
	 * @param moduleContext
	 */
	public void jsmethod_mapLocationExtend(UZModuleContext moduleContext){
		mapExtendCallback = moduleContext;
		String latitude = moduleContext.optString("latitude");
		String longitude = moduleContext.optString("longitude");
		// Defaults to 1000 when targetDistance is absent.
		int radius = moduleContext.optInt("targetDistance",1000);
		// Coordinates stay strings and are only checked for emptiness here. MapExtendActivity
		// receives them unparsed.
		if (TextUtils.isEmpty(latitude)||TextUtils.isEmpty(longitude)){
			linkedHashMap.put("status", false);
			linkedHashMap.put("code", 400);
			linkedHashMap.put("errMsg", "经纬度不能为空");
			ModuleUtils.successResult(moduleContext,linkedHashMap);
			linkedHashMap.clear();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context(), MapExtendActivity.class);
		intent.putExtra("targetDistance", radius);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		startActivityForResult(intent, EXTEND_CODE_MAP);
	}

	/**
	 * 地图位置选取
	 * @param moduleContext
	 */
	public void jsmethod_openLocation(UZModuleContext moduleContext) {
		chooseLocationCallback = moduleContext;
		// Missing coordinates default to 0 and are passed on unchanged.
		double latitude = moduleContext.optDouble("latitude",0);
		double longitude = moduleContext.optDouble("longitude",0);
		// Read without an explicit default. Negative values are rejected, while zero is passed
		// through to the activity.
		int radius = moduleContext.optInt("searchRadius");
		if (radius < 0) {
			linkedHashMap.put("status", false);
			linkedHashMap.put("message", context().getString(R.string.param_invalid));
			ModuleUtils.successResult(moduleContext,linkedHashMap);
			linkedHashMap.clear();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context(), MapChooseActivity.class);
		intent.putExtra("option_mode", MapChooseActivity.MODE_NEARBY);
		intent.putExtra("option_radius", radius);
		intent.putExtra("extra_latitude", latitude);
		intent.putExtra("extra_longitude", longitude);
		startActivityForResult(intent, REQUEST_CODE_MAP);

	}

	/**
	 * 定位到当前位置
	 * @param moduleContext
	 */
	public void jsmethod_reLocation(UZModuleContext moduleContext) {
		chooseLocationCallback = moduleContext;
		double latitude = moduleContext.optDouble("latitude",0);
		double longitude = moduleContext.optDouble("longitude",0);
		int radius = moduleContext.optInt("searchRadius");
		if (radius < 0) {
			linkedHashMap.put("status", false);
			linkedHashMap.put("message", context().getString(R.string.param_invalid));
			ModuleUtils.successResult(moduleContext,linkedHashMap);
			linkedHashMap.clear();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context(), MapReLocationActivity.class);
		// Reuses MapChooseActivity's nearby-mode constant, so both screens read the same extras.
		intent.putExtra("option_mode", MapChooseActivity.MODE_NEARBY);
		intent.putExtra("option_radius", radius);
		intent.putExtra("extra_latitude", latitude);
		intent.putExtra("extra_longitude", longitude);
		startActivityForResult(intent, REQUEST_CODE_MAP);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Coming back from settings re-runs getLocation with the saved context, which checks GPS
		// again and can show the dialog again.
		if (requestCode==GOTO_SETTING) {
			jsmethod_getLocation(getLocationModuleContext);
		}

		if (requestCode == REQUEST_CODE_MAP) {
			if (chooseLocationCallback == null) {
				return;
			}
			// A null result, e.g. the screen closed without setting one, is reported as status
			// false.
			if (data != null) {
				String address = data.getStringExtra("addrstr");
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				int zoom = data.getIntExtra("zoom", 1);
				linkedHashMap.put("status", true);
				linkedHashMap.put("address", address);
				linkedHashMap.put("latitude", latitude);
				linkedHashMap.put("longitude", longitude);
				LogUtil.logd("[jsmethod_openLocation] latitude ===" +latitude+"; longitude ===" + longitude);

			} else {
				linkedHashMap.put("status", false);
			}
			ModuleUtils.successResult(chooseLocationCallback,linkedHashMap);
			linkedHashMap.clear();

		}
		if (requestCode == EXTEND_CODE_MAP) {
			if (mapExtendCallback == null) {
				return;
			}
			if (data != null) {
				String address = data.getStringExtra("addrstr");
				String latitude = data.getStringExtra("latitude");
				String longitude = data.getStringExtra("longitude");
				// MapExtendActivity must return distance, latitude and longitude as numeric
				// strings, because parseInt and parseDouble throw on null or non-numeric text.
				int targetDistance =Integer.parseInt(data.getStringExtra("distance"));
				linkedHashMap.put("status", true);
				linkedHashMap.put("address", address);
				// Returned under the keys currentLatitude and currentLongitude, unlike the
				// latitude and longitude keys of the REQUEST_CODE_MAP branch.
				linkedHashMap.put("currentLatitude", Double.parseDouble(latitude));
				linkedHashMap.put("currentLongitude", Double.parseDouble(longitude));
				linkedHashMap.put("distance", targetDistance);
				LogUtil.logd("[jsmethod_openLocation] latitude ===" +latitude+"; longitude ===" + longitude);

			} else {
				linkedHashMap.put("status", false);
			}
			ModuleUtils.successResult(mapExtendCallback,linkedHashMap);
			linkedHashMap.clear();

		}

	}

	/**
	 * 在地图上标记目的地并打开导航页
	 * @param moduleContext
	 */
	public void jsmethod_markAndNavigationDestination(UZModuleContext moduleContext){

		MapShowInfo mapShowInfo;
		LogUtil.logd("[jsmethod_markAndNavigationDestination] mapShowInfo =="+moduleContext.get().toString());
        // The whole parameter object is turned into JSON text and mapped onto MapShowInfo. Empty
        // text makes the screen start with null.
        if (!TextUtils.isEmpty(moduleContext.get().toString())){
			mapShowInfo = GsonUtils.fromJson(moduleContext.get().toString(), MapShowInfo.class);
            LogUtil.logd("[jsmethod_markAndNavigationDestination] mapShowInfo =="+mapShowInfo.toString());
        }else {
            mapShowInfo = null;
        }
		MapShowActivity.start(context(),mapShowInfo);

	}


	/**
	 * 调起外部地图应用导航到指定经纬度
	 * @param moduleContext
	 */
	public void jsmethod_openMapToNavi(UZModuleContext moduleContext){
		String type = moduleContext.optString("type");
		// Read without explicit defaults and passed straight to the chosen navigation helper.
		double latitude = moduleContext.optDouble("latitude");
		double longitude = moduleContext.optDouble("longitude");
		LogUtil.logd("[jsmethod_openMapToNavi] type==="+type);

		// GAODE 高德地图
		// BAIDU 百度地图
		// TENCENT 腾讯地图
		switch (type) {
			case "GAODE":
				NavigationUtils.getGaodeNav(context(),"",latitude,longitude);
				break;
			case "BAIDU":
				NavigationUtils.getBaiduNav(context(),"",latitude,longitude);
				break;
			case "TENCENT":
				NavigationUtils.getTencentNav(context(),"",latitude,longitude);
				break;
		}
	}


	/**
	 * 开始持续定位，返回定位结果
	 * @param moduleContext
	 */
	public void jsmethod_continuousLocationStart(UZModuleContext moduleContext){
		// Acts only when no client exists. A second start while running sends no reply at all.
		if(null == mLocationClient){
			try {
				mLocationClient = new AMapLocationClient(context());
				mLocationClient.setLocationOption(getLocationOption());
				//设置定位监听
				mLocationClient.setLocationListener(this);
				//启动定位
				mLocationClient.startLocation();
				// Status true only confirms the client started. Positions reach the web layer
				// through the context set by jsmethod_continuousLocationGet.
				linkedHashMap.put("status", true);
				ModuleUtils.successResult(moduleContext,linkedHashMap);
				linkedHashMap.clear();
			}catch (Exception e){
				e.printStackTrace();
				linkedHashMap.put("status", false);
				linkedHashMap.put("message", e.getMessage());
				ModuleUtils.successResult(moduleContext,linkedHashMap);
				linkedHashMap.clear();
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		LogUtil.logd("[onLocationChanged] location ===" +aMapLocation);
		locationCallBack(aMapLocation);


	}

	private void locationCallBack(AMapLocation location){



		// Updates arriving before jsmethod_continuousLocationGet is called, or after stop clears
		// the callback, are dropped.
		if (continuousLocationCallBack!=null) {
			if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				locationlinkedHashMap.put("status", true);
				locationlinkedHashMap.put("lon", location.getLongitude());
				locationlinkedHashMap.put("lat", location.getLatitude());
				locationlinkedHashMap.put("address", location.getAddress());
				locationlinkedHashMap.put("city", location.getCity());
				locationlinkedHashMap.put("cityCode", location.getCityCode());
				locationlinkedHashMap.put("accuracy", location.getAccuracy());
				locationlinkedHashMap.put("speed", location.getSpeed());
				locationlinkedHashMap.put("province", location.getProvince());
				locationlinkedHashMap.put("time", UZCoreUtil.formatDate(location.getTime()));
			} else {
				locationlinkedHashMap.put("status", false);
				if (location != null) {
					// For a non-null failure the message joins error info, error code and detail
					// with "--". For a null location only status false is sent.
					locationlinkedHashMap.put("message", location.getErrorInfo() + "--" + location.getErrorCode() + "--" + location.getLocationDetail());
				}
			}
			ModuleUtils.successResult(continuousLocationCallBack, locationlinkedHashMap);
			locationlinkedHashMap.clear();
		}

	}

	//声明AMapLocationClient类对象
	private AMapLocationClient mLocationClient = null;
	/**
	 * 持续定位回调
	 * @param moduleContext
	 */
	public void jsmethod_continuousLocationGet(UZModuleContext moduleContext){
		// Each call replaces the previous context, so only the latest caller receives subsequent
		// updates.
		continuousLocationCallBack = moduleContext;

	}

	/**
	 * 停止持续定位
	 * @param moduleContext
	 */
	public void jsmethod_continuousLocationStop(UZModuleContext moduleContext){
		if(mLocationClient!=null){
			// The callback is cleared before stopping, so an update arriving late is not
			// delivered. The client is destroyed, so the next start builds a fresh one.
			continuousLocationCallBack = null;
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}

	@Override
	protected void onClean() {
		super.onClean();
		// Releases the continuous client when the module is cleaned up.
		if(mLocationClient!=null){
			mLocationClient.onDestroy();
		}
	}



	public void jsmethod_isInChina(final UZModuleContext moduleContext){
		// Google availability is read once, before the location request starts.
		final boolean isGoogleEnable = GPSUtil.isGoogleMapEnable();
		LogUtil.logd("isGoogleEnable==="+isGoogleEnable);
		if (mAMapLocationHelper == null){
			mAMapLocationHelper = new AMapLocationHelper();
		}
		// A one-off listener is used here instead of SingleAddressLocListener, and it answers only
		// this caller.
		mAMapLocationHelper.init(context(),mAMapLocationHelper.getSingleLocationOption(),new AMapLocationListener(){

			@Override
			public void onLocationChanged(AMapLocation location) {
				LogUtil.logd("[onLocationChanged] location2 ===" +location);

				if (location!=null){
					// Each check starts in coverage; only a successful fix that lies outside AMap
					// data coverage sets isInMainLand to false.
					isInMainLand = true;
					if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
						//判断当前经纬度坐标是否在高德地图覆盖范围内。
						if (!AMapLocationHelper.isAMapDataAvailable(ESNBaseApplication.getContext(),
								location.getLatitude(), location.getLongitude())) {
							//不在
							isInMainLand = false;
						}
					}
					// The helper is stopped, destroyed and nulled after the first non-null result,
					// so the next getLocation or isInChina builds a new one.
					mAMapLocationHelper.stopLocation();
					mAMapLocationHelper.destroyLocation();
					mAMapLocationHelper = null;
					// Reports false only when the fix succeeded outside AMap coverage and Google
					// maps is usable. A fix abroad with no Google gives true, and so does a failed
					// fix.
					if (!isInMainLand&&isGoogleEnable){
						//使用谷歌
						linkedHashMap.put("status", true);
						linkedHashMap.put("isInChina", false);
						ModuleUtils.successResult(moduleContext, linkedHashMap);
						linkedHashMap.clear();
					}else {
						linkedHashMap.put("status", true);
						linkedHashMap.put("isInChina", true);
						ModuleUtils.successResult(moduleContext, linkedHashMap);
						linkedHashMap.clear();
					}


				}else {
					// A null location gets status false, and the helper is left running.
					linkedHashMap.put("status", false);
					ModuleUtils.successResult(moduleContext, linkedHashMap);
					linkedHashMap.clear();

				}

			}
		});
		mAMapLocationHelper.startLocation();



	}

	/**
	 * In this class, used only by the continuous client; single-shot requests take the helper's
	 * getSingleLocationOption.
	 */
	public AMapLocationClientOption getLocationOption(){
		AMapLocationClientOption option = new AMapLocationClientOption();
			/*
			 * 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
			 */
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			/*
			 * 设置是否优先返回GPS定位结果
			 */
		option.setGpsFirst(false);
			/*
			 * 设置网络请求超时时间，单位毫秒
			 */
		option.setHttpTimeOut(10000);
			/*
			 * 设置为连续定位
			 */
		option.setOnceLocation(false);
			/*
			 * 设置定位间隔，单位是毫秒
			 */
		option.setInterval(3000);
			/*
			 * 设置是否返回地址信息
			 */
		option.setNeedAddress(true);
		//关闭缓存机制
		option.setLocationCacheEnable(false);

		return option;
	}

}
