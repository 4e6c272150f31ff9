/*
 * Exposes a Zebra RFID reader to the hybrid app's script layer. jsmethod_rfidConnect stores the
 * caller's module context and registers this module with a static RFIDHandler singleton, which
 * then calls back here. A status event containing "Connected" reports success to that stored
 * context. A trigger press starts a fresh inventory that collects unique tags, and the trigger
 * release stops it and sends the collected list. jsmethod_rfidDisconnect and onClean tear the
 * handler down and clear the static field, so the next connect obtains it again.
 */
package com.galnovex.yzone.zebra.pda;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.galnovex.yzone.zebra.pda.manager.rfid.RFIDHandler;
import com.zebra.rfid.api3.ACCESS_OPERATION_CODE;
import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.TagData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZebraPdaModule extends UZModule implements RFIDHandler.ResponseHandlerInterface {

    /**
     * Static, so it is shared by every module instance, and clearing it in one instance affects
     * the others.
     */
    private static RFIDHandler handler;

    private String TAG = ZebraPdaModule.class.getSimpleName();

    private JSONArray tags;

    /**
     * Holds the context of the latest connect call; status and tag-read results are all delivered
     * through it, so a second connect redirects them.
     */
    private UZModuleContext uzModuleContext;

    public ZebraPdaModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 模块初始化方法
     */
    public void jsmethod_rfidConnect(UZModuleContext moduleContext) {
        // Exact comparison against the build brand; on any other device the call returns without
        // invoking any callback.
        if (!Build.BRAND.equals("Zebra")){
            Log.d(TAG, "[rfidConnect] 非斑马设备===");
            return;
        }
        this.uzModuleContext = moduleContext;
        if (handler == null) handler = RFIDHandler.getInstance();

        handler.onCreate(this);

        Log.d(TAG, "[rfidConnect] handler===" + handler);
    }

    /**
     * 模块被销毁前执行的清理工作
     */
    @Override
    protected void onClean() {
        super.onClean();
        if (handler != null) {
            handler.dispose();
            handler = null;
        }
        Log.d(TAG, "[onClean] ===");
    }

    @Override
    public void handleTagdata(TagData[] tagData) {
        Log.d(TAG, "[handleTagData] tagDatas ==" + tagData);
        // Tags are appended to the list created by the latest trigger press, and this may run
        // several times during one press.
        if (tagData != null)
            try {
                // 遍历所有标签
                for (int i = 0; i < tagData.length; i++) {
                    JSONObject jsonObject = new JSONObject();
                    // tag 数据
                    String tagID = tagData[i].getTagID();
                    jsonObject.put("tagID", tagID);
                    Log.d(TAG, "[handleTagData] tagID ==" + tagID);
                    // Read/Write will Populate this if selected
                    if (tagData[i].getOpCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ &&
                            tagData[i].getOpStatus() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                        // Memory bank data is added only for a successful read access whose data
                        // is non-empty.
                        if (tagData[i].getMemoryBankData().length() > 0) {
                            jsonObject.put("memBankData", tagData[i].getMemoryBankData());
                        }
                    }
                    if (tagData[i].isContainsLocationInfo()) {
                        jsonObject.put("dist", tagData[i].LocationInfo.getRelativeDistance());
                    }

                    // Deduplication is by tag ID only, so a later report of the same tag with new
                    // distance or data is discarded; an empty ID is never found, so such entries
                    // are always added.
                    if (!hasData(tags, tagID)){
                        tags.put(jsonObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void handleTriggerPress(boolean pressed) {
        Log.d(TAG, "handleTriggerPress "+pressed);
        // Press and release events are ignored while the reader is not connected.
        if (handler.isReaderConnected()){ // 非连接状态,不处理事件
            if (pressed) {
                tags = new JSONArray();
                handler.performInventory();
                Log.d(TAG, "[handleTriggerPress] start");
            }else {
                handler.stopInventory();
                // The tag list goes to the context stored by the connect call.
                callbackForResult(uzModuleContext);
                Log.d(TAG, "[handleTriggerPress] stop");
            }
        }
    }

    public void callbackForResult(UZModuleContext moduleContext){
        JSONObject resObj = new JSONObject();
        try {
            resObj.put("status", true);
            resObj.put("eventType","onTagRead");
            resObj.put("result", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(resObj, false);
    }

    public boolean hasData(JSONArray tags, String tagID){
        if (TextUtils.isEmpty(tagID))
            return false;
        JSONObject obj = null;
        for (int i=0; i<tags.length(); i++){
            obj = tags.optJSONObject(i);
            if (tagID.equals(obj.optString("tagID")))
                return true;
        }
        return false;
    }

    @Override
    public void handleStatusEvents(String status) {
        Log.d(TAG, "[handleStatusEvents] eventData:" + status);
        // Substring match, so any status text containing that word triggers the success callback.
        if (status.contains("Connected")) { // 已连接
            callback(uzModuleContext, true);
        }
    }

    public void jsmethod_rfidDisconnect(UZModuleContext moduleContext) {
        if (handler == null || !handler.isReaderConnected()) {
            callback(moduleContext, false);
            return;
        }
        // A running inventory is stopped first, and no tag list is sent in that case.
        if (RFIDHandler.isPressed) {
            handler.stopInventory();
        }
        handler.disconnect();
        handler = null;
        callback(moduleContext, true);
    }

    public void callback(UZModuleContext moduleContext, boolean status) {
        JSONObject resObj = new JSONObject();
        try {
            resObj.put("status", status);
            moduleContext.success(resObj, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
