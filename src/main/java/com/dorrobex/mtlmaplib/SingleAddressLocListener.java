/*
 * Singleton AMap listener that hands one location result to every web callback waiting on it, then
 * forgets them. Callers register module contexts through registerListener. When a fix arrives,
 * each context receives its own JSON object built by singleLocationCallBack, and the list is then
 * cleared so each caller hears back at most once.
 */
package com.dorrobex.mtlmaplib;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dorrobex.mtlmaplib.utils.LogUtil;
import com.deepe.sdk.WebShare;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleAddressLocListener implements AMapLocationListener {

    //使用volatile关键字保其可见性
    volatile private static SingleAddressLocListener instance = null;

    private String type;

    /**
     * Pending contexts, kept in registration order. The list is emptied after each delivered fix.
     */
    private List<UZModuleContext> listeners; // 记录要返回结果的js回调


    private SingleAddressLocListener() {
        listeners = new ArrayList<UZModuleContext>();
    }

    /**
     * Double-checked locking on the class, with the volatile field, creates a single instance even
     * when callers race on first use.
     */
    public static SingleAddressLocListener getInstance() {
        if (instance == null) {
            //双重检测机制
            synchronized (SingleAddressLocListener.class) {
                if (instance == null) {
                    //创建单例实例
                    instance = new SingleAddressLocListener();
                }
            }
        }

        return instance;

    }


    // 注册回调监听器
    public void registerListener(UZModuleContext listener) {
        // Null contexts and duplicates are ignored, so a context registered twice still gets one
        // reply.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // 反注册回调监听器
    public void unregisterListener(UZModuleContext listener) {
        listeners.remove(listener);
    }

    // 获取当前监听器数量
    public int getListenerCount() {
        return listeners.size();
    }

    // 清除所有监听器
    public void clearAllListeners(){
        listeners.clear();
    }

    //高德定位监听器接口
    @Override
    public void onLocationChanged(AMapLocation location) {

        try {
            // If a delivery throws an exception other than JSONException, the loop stops and
            // clearAllListeners is skipped, so the remaining contexts stay registered for the next
            // fix.
            for (UZModuleContext listener:listeners){
                if (listener!=null){
                    singleLocationCallBack(location,listener);
                }
            }
            //  所有回调完成后 清除所有监听器
            this.clearAllListeners();
        }catch (Exception e){
            LogUtil.logd("[SingleAddressLocListener] onLocationChanged error:"+e.getMessage());
            WebShare.deliverLog(Log.ERROR,"jsmethod_getLocation singleLocationCallBack Exception:"+e.getMessage());
        }

    }

    /**
     * 单次获取位置返回
     */
    private void singleLocationCallBack(AMapLocation location,UZModuleContext moduleContext) {
        JSONObject object = new JSONObject();
        WebShare.deliverLog(Log.INFO,"jsmethod_getLocation singleLocationCallBack location:"+location);

        try {
            // Error code 0 is success. On failure the SDK's error code and info are returned
            // instead; a null fix gets status false alone.
            if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //  成功获取定位结果
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                object.put("status", true);
                object.put("latitude", latitude);
                object.put("longitude", longitude);
                object.put("adcode", location.getAdCode());
                object.put("address", location.getAddress());
                object.put("province", location.getProvince());
                object.put("city", location.getCity());
                object.put("district", location.getDistrict());
                // These three keys end with a space, so the web side must read them with that
                // exact spelling.
                object.put("citycode ", location.getCityCode());
                object.put("country ", location.getCountry());
                object.put("accuracy ", location.getAccuracy());
                object.put("street" ,location.getStreet());
                object.put("number" ,location.getStreetNum());
            } else {
                // 定位失败
                object.put("status", false);
                if (location != null) {
                    // On a non-null failure, the SDK's error code and info are passed under code
                    // and message.
                    object.put("code",location.getErrorCode());
                    object.put("message",location.getErrorInfo());
                }

            }

            if (moduleContext!=null){
                moduleContext.success(object, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            WebShare.deliverLog(Log.ERROR,"jsmethod_getLocation singleLocationCallBack JSONException:"+e.getMessage());
        }
    }

}
