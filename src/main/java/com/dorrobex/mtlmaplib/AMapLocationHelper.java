/*
 * Wraps one location client for the map module. init sets it up with an option and a listener,
 * start and stop control the fixes, and destroyLocation releases the client so the next init
 * builds a new one. Each method does nothing when no client exists, for example after a failed
 * init.
 */
package com.dorrobex.mtlmaplib;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.dorrobex.mtlmaplib.utils.LogUtil;

/**
 * Holds one AMap location client. init may be called again: the client is kept, the option is
 * replaced and the new listener takes the place of the old one.
 */
public class AMapLocationHelper {

    private AMapLocationClient mLocationClient;
    private AMapLocationListener mListener;

    public void init(Context context, AMapLocationClientOption option, AMapLocationListener listener) {
        // The location SDK keeps its own privacy state; MtlMap has agreed to it for the maps SDK.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        try {
            if (mLocationClient == null) {
                // Built from the application context, so the client does not hold the caller's
                // activity. If construction throws, init returns with no client, and the start and
                // stop calls then do nothing.
                mLocationClient = new AMapLocationClient(context.getApplicationContext());
            }
        } catch (Exception e) {
            LogUtil.logd("[AMapLocationHelper] init error:" + e.getMessage());
            return;
        }
        mLocationClient.setLocationOption(option);
        // The old listener is unregistered before the new one is set, so a repeated init does not
        // deliver each fix twice.
        if (mListener != null) {
            mLocationClient.unRegisterLocationListener(mListener);
        }
        mListener = listener;
        mLocationClient.setLocationListener(listener);
    }

    /** One high-accuracy fix with its address. */
    public AMapLocationClientOption getSingleLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        // A ten-second network timeout. With the cache off, the request returns a freshly made fix
        // rather than a stored one.
        option.setHttpTimeOut(10000);
        option.setLocationCacheEnable(false);
        return option;
    }

    public void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    public void destroyLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            // Clearing both fields lets a later init start over with a new client.
            mLocationClient = null;
            mListener = null;
        }
    }

    /** True when AMap has map data for the point, i.e. it lies within AMap's coverage. */
    public static boolean isAMapDataAvailable(Context context, double latitude, double longitude) {
        return CoordinateConverter.isAMapDataAvailable(latitude, longitude);
    }
}
