/*
 * A navigation screen that turns the route sent from script into navigation points. It has the
 * navigator plan a driving route once it is ready and starts guidance on the first success. The
 * page shares state with UzAMapNavigation only through static fields: it registers itself in
 * NAVI_ACTIVITY, reads the module context and the voice setting, and hands every event back to
 * mModule or mNVTextListener. In onCreate the points are read before the listener that plans with
 * them is added.
 */
package com.dorrobex.devlop.uzAMapNavigation;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.SimpleNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviPoi;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen driving navigation opened by jsmethod_start. The route comes from
 * UzAMapNavigation.mNaviModuleContext ("routes": planPOIType 0 start, 1 end, 2 way point; a missing
 * start is the device's position). AMap's navigation callbacks go to the module's INaviInfoCallback
 * methods, which send them as events; the spoken text goes to UzAMapNavigation.mNVTextListener.
 */
public class NaviActivity extends Activity implements AMapNaviViewListener {

    private AMapNaviView mNaviView;
    private AMapNavi mAMapNavi;
    /**
     * Null when routes has no start entry; mEnd is likewise null when there is no end entry.
     */
    NaviPoi mStart;
    NaviPoi mEnd;
    /**
     * Way points, kept in the order they appear in routes.
     */
    final List<NaviPoi> mWays = new ArrayList<>();

    /**
     * Forwards navigation events to the module. Each null check on mModule means an event is
     * dropped when no module is set, instead of failing.
     */
    final SimpleNaviListener mNaviListener = new SimpleNaviListener() {
        @Override
        public void onInitNaviFailure() {
            if (UzAMapNavigation.mModule != null) {
                UzAMapNavigation.mModule.onInitNaviFailure();
            }
        }

        @Override
        public void onInitNaviSuccess() {
            // Planning waits for init success and uses the points read in onCreate.
            mAMapNavi.calculateDriveRoute(mStart, mEnd, mWays, PathPlanningStrategy.DRIVING_MULTIPLE_ROUTES_DEFAULT);
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult routeResult) {
            if (UzAMapNavigation.mModule != null) {
                UzAMapNavigation.mModule.onCalculateRouteSuccess(routeResult.getRouteid());
            }
            // Guidance starts as soon as a route has been calculated, using real GPS positions
            // rather than emulation. There is no step in which the user picks among routes.
            mAMapNavi.startNavi(NaviType.GPS);
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult routeResult) {
            if (UzAMapNavigation.mModule != null) {
                UzAMapNavigation.mModule.onCalculateRouteFailure(routeResult.getErrorCode());
            }
        }

        @Override
        public void onStartNavi(int type) {
            if (UzAMapNavigation.mModule != null) {
                UzAMapNavigation.mModule.onStartNavi(type);
            }
        }

        @Override
        public void onLocationChange(AMapNaviLocation location) {
            if (UzAMapNavigation.mModule != null) {
                UzAMapNavigation.mModule.onLocationChange(location);
            }
        }

        @Override
        public void onArrivedWayPoint(int index) {
            if (UzAMapNavigation.mModule != null) {
                UzAMapNavigation.mModule.onArrivedWayPoint(index);
            }
        }

        @Override
        public void onArriveDestination() {
            if (UzAMapNavigation.mModule != null) {
                UzAMapNavigation.mModule.onArriveDestination(true);
            }
        }

        @Override
        public void onGetNavigationText(int type, String text) {
            UZModuleContext listener = UzAMapNavigation.mNVTextListener;
            // A fresh map is built for each text. When no text listener was registered,
            // successResult returns at once and the text is dropped.
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            result.put("text", text);
            ModuleUtils.successResult(listener, result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the module can reach this page while it is still being built. onDestroy
        // clears it only if no newer page has replaced it.
        UzAMapNavigation.NAVI_ACTIVITY = this;
        WindowInsetsUtil.enableEdgeToEdge(this);
        // The routes must be read before the listener is added, because onInitNaviSuccess plans
        // with mStart, mEnd and mWays.
        readRoutes(UzAMapNavigation.mNaviModuleContext);

        mNaviView = new AMapNaviView(this);
        setContentView(mNaviView);
        // The view's own lifecycle has to be forwarded to it: onCreate here, and onResume, onPause
        // and onDestroy below.
        mNaviView.onCreate(savedInstanceState);
        mNaviView.setAMapNaviViewListener(this);
        try {
            // If getting the navigator throws, the module hears it as an init failure and the page
            // closes. mAMapNavi then stays null, which onDestroy checks for.
            mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        } catch (Exception e) {
            LogUtils.logd("[NaviActivity] AMapNavi error:" + e.getMessage());
            mNaviListener.onInitNaviFailure();
            finish();
            return;
        }
        mAMapNavi.addAMapNaviListener(mNaviListener);
        // With the inner voice on, the text is still handed to onGetNavigationText.
        mAMapNavi.setUseInnerVoice(UzAMapNavigation.innerVoice, true);
    }

    /**
     * A missing module context or routes array leaves every point empty. A repeated start or end
     * entry overwrites the earlier one, types other than 0 to 2 are skipped, and a missing
     * coordinate reads as NaN through optDouble.
     */
    private void readRoutes(UZModuleContext moduleContext) {
        JSONArray routes = moduleContext == null ? null : moduleContext.optJSONArray("routes");
        if (routes == null) {
            return;
        }
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.optJSONObject(i);
            NaviPoi poi = new NaviPoi(route.optString("name"),
                    new LatLng(route.optDouble("latitude"), route.optDouble("longitude")), route.optString("mid"));
            switch (route.optInt("planPOIType")) {
                case 0:
                    mStart = poi;
                    break;
                case 1:
                    mEnd = poi;
                    break;
                case 2:
                    mWays.add(poi);
                    break;
            }
        }
    }

    @Override
    public void onNaviCancel() {
        if (UzAMapNavigation.mModule != null) {
            // Cancelling reports exit code 2 to the module before the page closes.
            UzAMapNavigation.mModule.onExitPage(2);
        }
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false, so the back click is not claimed here.
        return false;
    }

    @Override
    public void onMapTypeChanged(int type) {
        if (UzAMapNavigation.mModule != null) {
            UzAMapNavigation.mModule.onMapTypeChanged(type);
        }
    }

    /**
     * The remaining view callbacks are required by the interface and do nothing in this page.
     */
    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviMapMode(int mode) {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onLockMap(boolean locked) {
    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    public void onNaviViewShowMode(int mode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UzAMapNavigation.NAVI_ACTIVITY == this) {
            UzAMapNavigation.NAVI_ACTIVITY = null;
        }
        mNaviView.onDestroy();
        // The listener is removed before stopping, so no further events reach this finished page.
        // AMapNavi.destroy then releases the shared navigator instance.
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(mNaviListener);
            mAMapNavi.stopNavi();
            AMapNavi.destroy();
        }
    }
}
