/*
 * Collects analytics events and triggers uploads using two single-thread executors. One executor
 * runs writes of attributes and events into UBADataService in the order they were submitted. The
 * other runs report passes, which copy the current event file, reconfigure or reset the data
 * service, then upload or clear the stored files. The volatile isLocked flag is set when a report
 * is queued and cleared partway through its task; while it is set, addEvent parks events in
 * EventList, and the data service drains that list later. Events are dropped until setConfig's
 * report has passed the config to UBADataService.
 */
package com.galnovex.uba.library;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

class ThreadService {

    /**
     * Set on the caller's thread before the report task is queued, so any event that arrives
     * before that task resets state goes to EventList.
     */
    private volatile boolean isLocked = false;

    /**
     * Runs one task at a time in submission order, so an attribute change applies to every event
     * queued after it.
     */
    private final ExecutorService mEventExecutor;

    /**
     * Report passes and verify calls share this single thread, so a verify waits behind any report
     * already queued.
     */
    private final ExecutorService mReportExecutor;

    private static ThreadService mInstance;
    private final List<JSONObject> mEventList;

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; above this the stored files are cleared instead of
     * uploaded.
     */
    private static final int FOLDER_SIZE = 100 * 1024 * 1024;
    /**
     * Default report interval in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour.
     */
    private static int REPORT_GAP = 60 * 60 * 1000;
    /**
     * Minimum gap in milliseconds between time-triggered reports; it stays 0 until setConfig runs,
     * and 0 turns the time check off.
     */
    private int mInterval;

    /**
     * Zero until the first event arrives; after that it holds the time of the last time-triggered
     * report.
     */
    private long lastTime = 0;

    private ThreadService() {
        mEventExecutor = Executors.newSingleThreadExecutor();
        mReportExecutor = Executors.newSingleThreadExecutor();
        mEventList = new CopyOnWriteArrayList<>();
    }

    public static ThreadService getInstance() {
        if (mInstance == null)
            mInstance = new ThreadService();

        return mInstance;
    }

    /**
     * "interval" is given in seconds, so 30 becomes 30,000 ms; without it the one-hour default is
     * used. The config goes to report, whose task passes it to UBADataService.setConfig after
     * copying the current file.
     */
    public void setConfig(JSONObject json) {

        if(json.has("interval")){
            int interval = json.optInt("interval",REPORT_GAP);
            mInterval = interval * 1000;  //interval单位是秒
        }else{
            mInterval = REPORT_GAP;
        }

        String host = json.optString("reportHost");
        UBAUtils.setHost(host);
        report(json);
    }

    public void setAttrs(final JSONObject json) {

        mEventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UBADataService.getInstance().setAttrs(json);
            }
        });
    }

    /**
     * The first call only records lastTime. Later calls report when more than mInterval has passed
     * and no report is running. With mInterval = 3,600,000, an event 3,600,001 ms after lastTime
     * triggers a report. While locked, lastTime is not updated, so the next event checks again.
     */
    public void addEvent(final JSONObject json) {

        // Starts a report before the write when the current file is over 2 MiB, so the new event
        // lands in a fresh document.
        if (FileService.getInstance().getUBAFileSize() > UBADataService.UBA_SIZE) {
            report(null);
        }

        if (!isLocked) {
            mEventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    UBADataService.getInstance().addEvent(json);
                }
            });
        } else {
            EventList.getInstance().addList(json);
        }

        if(lastTime == 0){
            lastTime = System.currentTimeMillis();
        }else{
            long time = System.currentTimeMillis();
            if(mInterval > 0 && (time - lastTime) > mInterval ){
                if(!isLocked){     //不在异步流程的时候进行上报
                    lastTime = System.currentTimeMillis();
                    report(null);
                }
            }
        }
    }

    /**
     * Builds an "xhr" record and stores it under "attrs" in the caller's attrs object, which is
     * changed in place. The event gets the name "HBRequest" unless attrs already has "en".
     * resHeader is a JSON string and defaults to "{}". If it is malformed, a JSONException is
     * thrown and no event is added.
     */
    public void addRequestEvent(JSONObject attrs, JSONObject json){

        JSONObject jsonObject = new JSONObject();
        String resHeaderStr = json.has("resHeader")?json.optString("resHeader"):"{}";
        try {
            JSONObject resHeader = new JSONObject(resHeaderStr);
            jsonObject.put("rtype","xhr");
            jsonObject.put("rurl",json.optString("url",""));
            jsonObject.put("caddr",resHeader.optString("remote_addr",""));
            jsonObject.put("m",json.optString("method","POST"));
            // The same generated id serves as both txid and eid.
            String evtId = UBAUtils.generateEid();
            jsonObject.put("txid", evtId);
            jsonObject.put("eid",evtId);
            jsonObject.put("traceid", resHeader.optString("traceId",""));
            jsonObject.put("ns",resHeader.optString("namespace",""));
            jsonObject.put("ign",resHeader.optString("ingress_name",""));
            jsonObject.put("restype",json.optString("contentType", "application/json"));
            jsonObject.put("sat",json.optString("status","200"));
            jsonObject.put("res", json.optString("resLength"));
            jsonObject.put("req",json.optString("reqLength"));

            long sendReqTime = json.optLong("sendReqTime",0);
            long receiveResTime = json.optLong("receiveResTime",0);
            long responseEndTime = json.optLong("responseEndTime",0);

            // With send 1000, receive 1500 and request_time 0.2 (seconds), es is 500 and tnt is
            // 500 - 200 = 300.
            long evt = receiveResTime - sendReqTime;
            String srt = resHeader.optString("request_time");
            double tnt = evt - resHeader.optDouble("request_time", 0)*1000;
            jsonObject.put("tnt",tnt);
            jsonObject.put("tcd",responseEndTime - receiveResTime);
            jsonObject.put("ttfb",receiveResTime);
            jsonObject.put("srt", srt);
            jsonObject.put("es",evt);
            jsonObject.put("txrs",sendReqTime);
            jsonObject.put("evt",sendReqTime);
            jsonObject.put("txre", responseEndTime);
            attrs.put("attrs", jsonObject);
            if(!attrs.has("en")){
                attrs.put("en","HBRequest");
            }

            addEvent(attrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A non-null json comes from setConfig and is applied as config. Null resets writeBody, so the
     * next event starts a new document. copyFile runs before either branch, so the file it moves
     * holds the old document.
     */
    public void report(final JSONObject json) {

      isLocked = true;
        mReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileService.getInstance().copyFile();
                if (json != null) {
                    UBADataService.getInstance().setConfig(json);
                } else {
                    UBADataService.getInstance().clearCache();
                }
                isLocked = false;

                // Stored files over FOLDER_SIZE are deleted without upload; otherwise each file is
                // passed to RequestService in list order.
                if (FileService.getInstance().getUBAStorageFolderSize() > FOLDER_SIZE) {
                    FileService.getInstance().clearStorage();
                } else {
                    List<String> files = FileService.getInstance().getAllFiles();

                    if (files.size() > 0) {
                        for (int i = 0; i < files.size(); i++) {
                            String fileName = files.get(i);
                            RequestService.getInstance().reportFromFile(fileName);
                        }
                    }
                }
            }
        });
    }

    /**
     * Blocks the caller until RequestService.verify finishes on the report thread. If get throws,
     * the future is done, so the loop ends and "" is returned.
     */
    public String verify(final String eid) {

        FutureTask<String> future =
                new FutureTask<>(new Callable<String>() {//使用Callable接口作为构造参数
                    @Override
                    public String call() throws Exception {
                        return RequestService.getInstance().verify(eid);
                    }}
                );

        mReportExecutor.execute(future);
        String result = "";
        while(!future.isDone() && !future.isCancelled()){
            try {
                result = future.get();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
