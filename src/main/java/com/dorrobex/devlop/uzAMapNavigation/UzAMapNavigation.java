/*
 * Connects JavaScript calls from the module runtime to the AMap navigation SDK: it sets privacy
 * flags, launches NaviActivity, or opens the SDK route page with points parsed from a "routes"
 * array. This object is registered as the SDK's navigation callback. Each callback fills the
 * shared result map with an eventType and its fields, sends it through ModuleUtils.successResult
 * to the context held in mNaviModuleContext, then clears the map. The context, module, listener
 * and activity are kept in static fields, so the latest call that sets one replaces the earlier
 * value for every instance.
 */
package com.dorrobex.devlop.uzAMapNavigation;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviTheme;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UzAMapNavigation extends UZModule implements INaviInfoCallback {
    /**
     * Static, so shared across all module instances; jsmethod_start overwrites it with the latest
     * caller.
     */
    public static UzAMapNavigation mModule;
    /**
     * Every navigation event is reported to this context, which jsmethod_start or
     * jsmethod_openNavigation overwrites with the caller's context.
     */
    public static UZModuleContext mNaviModuleContext;

    /**
     * Holds the context while the text listener is enabled and is null once it is disabled.
     */
    public static UZModuleContext mNVTextListener;
    /**
     * Assigned outside this class; jsmethod_close finishes it only when it is non-null.
     */
    public static NaviActivity NAVI_ACTIVITY;


    public UzAMapNavigation(UZWebView webView) {
        super(webView);
    }

    /**
     * Each option is compared to one exact string, and missing options default to that string. So
     * omitted options mean agreed, shown and contained, while any other value, even one differing
     * only in case, gives false, e.g. privacyAgree "didNotAgree" makes isAgree false.
     */
    public void jsmethod_updateNavigationPrivacy(UZModuleContext moduleContext){
        String privacyAgree = moduleContext.optString("privacyAgree","didAgree");
        String privacyShow = moduleContext.optString("privacyShow","didShow");
        String containStatus = moduleContext.optString("containStatus","didContain");
        boolean isAgree;
        boolean isShow;
        boolean isContainStatus;
        if(privacyAgree.equals("didAgree")){
            isAgree = true;
        }else{
            isAgree = false;
        }
        if(privacyShow.equals("didShow")){
            isShow = true;
        }else{
            isShow = false;
        }
        if(containStatus.equals("didContain")){
            isContainStatus = true;
        }else{
            isContainStatus = false;
        }

        // The show and contain status is updated before the agree status, using the module's
        // context for both calls.
        MapsInitializer.updatePrivacyShow(context(),isContainStatus,isShow);
        MapsInitializer.updatePrivacyAgree(context(),isAgree);


    }

    public static boolean innerVoice = true;

    /**
     * Stores this instance and the caller's context in the static fields before launching
     * NaviActivity, so they are set by the time the activity starts.
     */
    public void jsmethod_start(UZModuleContext moduleContext) {
        mModule = this;
        mNaviModuleContext = moduleContext;
        Intent intent = new Intent(context(), NaviActivity.class);
        context().startActivity(intent);
    }

    /**
     * Does nothing when no activity has been recorded.
     */
    public void jsmethod_close(UZModuleContext moduleContext) {
        if(NAVI_ACTIVITY!=null) {
            NAVI_ACTIVITY.finish();
        }
    }

    public void jsmethod_navigationTextListener(UZModuleContext moduleContext) {
        // The state option defaults to true, so calling with no options enables the listener, and
        // only an explicit false clears it.
        boolean state = moduleContext.optBoolean("state", true);
        if (state) {
            mNVTextListener = moduleContext;
        } else {
            mNVTextListener = null;
        }
    }

    /*
    轻导航开启
     */
    public void jsmethod_openNavigation(UZModuleContext moduleContext) {

        // The context is stored before the route page opens, so every callback from that page
        // reports to this caller.
        mNaviModuleContext = moduleContext;
        Poi startPoi = null;
        Poi endPoi = null;
        List<Poi> wayPois = new ArrayList<>();
        // Values 0, 1 and 2 select blue, white and black below; any other value leaves the theme
        // unset.
        int themeType = moduleContext.optInt("themeType");
        JSONArray routes = moduleContext.optJSONArray("routes");
        // Each entry's planPOIType picks its role: 0 start, 1 end, 2 waypoint appended in array
        // order, and other types are skipped. For example, types [0 A, 2 B, 2 C, 1 D] give start
        // A, waypoints [B, C] and end D. A later start or end entry replaces an earlier one, and
        // start and end stay null when no entry has their type.
        if (routes != null && routes.length() > 0) {
            for (int i = 0; i < routes.length(); i++) {

                JSONObject route = routes.optJSONObject(i);
                double latitude = route.optDouble("latitude");
                double longitude = route.optDouble("longitude");
                String name = route.optString("name");
                String poiId = route.optString("mid");
                int planPOIType = route.optInt("planPOIType");
                switch (planPOIType) {
                    case 0:
                        LatLng startLatLng = new LatLng(latitude, longitude);
                        startPoi = new Poi(name, startLatLng, poiId);
                        break;
                    case 1:
                        LatLng endLatLng = new LatLng(latitude, longitude);
                        endPoi = new Poi(name, endLatLng, poiId);
                        break;
                    case 2:
                        LatLng wayLatLng = new LatLng(latitude, longitude);
                        Poi wayPoi = new Poi(name, wayLatLng, poiId);
                        wayPois.add(wayPoi);
                        break;
                }
            }
        }

        // Route planning is always for driving and opens on the route page rather than the
        // navigation page.
        AmapNaviParams amapNaviParams = new AmapNaviParams(startPoi, wayPois, endPoi, AmapNaviType.DRIVER,AmapPageType.ROUTE);

        switch (themeType) {
            case 0:
                amapNaviParams.setTheme(AmapNaviTheme.BLUE);
                break;
            case 1:
                amapNaviParams.setTheme(AmapNaviTheme.WHITE);
                break;
            case 2:
                amapNaviParams.setTheme(AmapNaviTheme.BLACK);
                break;
            default:
                break;
        }
        //打开路线规划页面 CustomAmapRouteActivity
        AmapNaviPage.getInstance().showRouteActivity(context(), amapNaviParams, this,CustomAmapRouteActivity.class);
    }

    public void jsmethod_closeNavigation(UZModuleContext moduleContext){
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    /**
     * One map is reused by every callback and cleared after each send, so fields from one event do
     * not carry into the next; LinkedHashMap keeps keys in the order they were put.
     */
    private LinkedHashMap<String,Object> result = new LinkedHashMap<>();

    @Override
    public void onInitNaviFailure() {
        LogUtils.logd("[onInitNaviFailure] ------------");

        // The SDK gives no code here, so a fixed -1 is sent, and the event goes through the
        // success channel with eventType marking it as an error.
        result.put("eventType", "compositeError");
        result.put("errCode",-1);
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        LogUtils.logd("[onInitNaviFailure] ------------");

        result.put("eventType","updateNaviLocation");
        result.put("timestamp", aMapNaviLocation.getTime());
        result.put("accuracy", aMapNaviLocation.getAccuracy());
        result.put("altitude", aMapNaviLocation.getAltitude());
        result.put("speed", aMapNaviLocation.getSpeed());
        result.put("currentSegmentIndex", aMapNaviLocation.getCurStepIndex());
        result.put("currentLinkIndex", aMapNaviLocation.getCurLinkIndex());
        result.put("currentPointIndex", aMapNaviLocation.getCurPointIndex());
        result.put("isMatchNaviPath", aMapNaviLocation.isMatchNaviPath());
        // The coordinate goes in as a nested object; if reading it throws, the error is dropped
        // and whatever keys were already put are sent.
        JSONObject coordinate = new JSONObject();
        try{
            coordinate.put("latitude", aMapNaviLocation.getCoord().getLatitude());
            coordinate.put("longitude", aMapNaviLocation.getCoord().getLongitude());
        }catch (Exception e){

        }
        result.put("coordinate", coordinate);

        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();


    }

    @Override
    public void onArriveDestination(boolean b) {
        LogUtils.logd("[onArriveDestination] ------------");

        result.put("eventType", "didArrivedDestination");
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();

    }

    @Override
    public void onStartNavi(int naviType) {
        LogUtils.logd("[onStartNavi] i===" + naviType);
        result.put("eventType", "didStartNavi");
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        LogUtils.logd("[onCalculateRouteSuccess] ------------ints====" + routeIds);
        LogUtils.logd("[onCalculateRouteSuccess] ------------ints====" + routeIds[0] );

        // Only the event type is reported; the calculated route ids are not forwarded.
        result.put("eventType", "calculateRouteSuccess");
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        LogUtils.logd("[onCalculateRouteFailure] ------------");

        result.put("eventType", "calculateRouteFailure");
        result.put("errCode", errorCode);
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();
    }

    @Override
    public void onReCalculateRoute(int i) {
        LogUtils.logd("[onReCalculateRoute] ------------");

    }

    @Override
    public void onExitPage(int pageType) {
        LogUtils.logd("[onExitPage] ------------pageType===" + pageType);

        // Page type 2 maps to backwardActionType 0 and type 1 maps to 1; any other page type sends
        // only the eventType.
        result.put("eventType","didBackwardAction");

        // 2: 导航页面，1: 路线规划页面
        if(pageType==2)
            result.put("backwardActionType",0);
        if(pageType==1)
            result.put("backwardActionType",1);

        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();

    }


    @Override
    public void onStrategyChanged(int i) {

    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
        result.put("eventType","onArrivedWayPoint");
        result.put("wayPointIndex",wayPointIndex);
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();
    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }

    @Override
    public void onMapTypeChanged(int i) {
        // Uses the same eventType as the day/night change but without the showStandardNightType
        // field.
        result.put("eventType", "didChangeDayNightType");
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();
    }

    @Override
    public void onDayAndNightModeChanged(int mode) {

        result.put("eventType", "didChangeDayNightType");
        // Only mode 2 counts as night; every other mode reports false.
        if(mode==2){
            result.put("showStandardNightType", true);
        }else {
            result.put("showStandardNightType", false);
        }
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();
    }

    @Override
    public void onBroadcastModeChanged(int mode) {
        result.put("eventType", "didChangeBroadcastType");
        // Shifts the SDK's mode down by one, e.g. mode 1 is sent as 0 and mode 2 as 1.
        result.put("broadcastType", mode-1);
        ModuleUtils.successResult(mNaviModuleContext,result);
        result.clear();
    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public View getCustomNaviView() {
        // None of the three custom-view hooks supplies a view; each returns null.
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

}
