/*
 * Builds the in-memory event document and rewrites it to file through FileService after each
 * change. mUBAJSON holds reportHost and a body that maps each service code to an array of groups.
 * Each group has a header (device info, servicecode, bid, merged attributes) and a content array
 * of events. writeBody marks the document as live: when it is false, the next event starts a new
 * document, and otherwise events join the group with the matching servicecode and bid. Events are
 * kept only after setConfig, when attrs contain "tid" or "appid" and the remote openUba switch is
 * on.
 */
package com.galnovex.uba.library;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UBADataService {

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; a current file above this is copied away and a new
     * document started.
     */
    public final static int UBA_SIZE = 2 * 1024 * 1024;
    public final static String KEY_UBA_BODY = "ubaBody";
    private static UBADataService mInstance;
    private final FileService mFileService;
    private final RequestService mRequestService;
    private JSONObject mConfigJson;
    private JSONObject mUBAJSON;
    /**
     * Merged into group headers by mergeHeader; setAttrs replaces it whole.
     */
    private JSONObject mAttrJson;
    private boolean enableLog;
    /**
     * Starts true, so events are kept until a remote check turns collection off.
     */
    private boolean openUba = true;

    public final static String KEY_SERVICE_CODE = "servicecode";

    private UBADataService() {
        mFileService = FileService.getInstance();
        mRequestService = RequestService.getInstance();
    }

    public static UBADataService getInstance() {
        if (mInstance == null)
            mInstance = new UBADataService();

        return mInstance;
    }

    /**
     * Runs on the report thread after copyFile. It resets writeBody so the next event starts a new
     * document. When reportHost is non-empty, it asks RequestService whether collection is on and
     * stores the answer here and in UBAUtils.
     */
    public void setConfig(JSONObject json) {
        mConfigJson = json;

        mAttrJson = json.optJSONObject("attrs");
        if (mAttrJson == null)
            mAttrJson = new JSONObject();

        writeBody = false;
        enableLog = json.optBoolean("enableLog", false);

        if(mConfigJson != null) {
            String reportHost = mConfigJson.optString("reportHost");

            if(!TextUtils.isEmpty(reportHost)){
                getUbaConfig(reportHost);
            }
        }
    }



    /**
     * Only clears writeBody; the old mUBAJSON stays in memory until the next addEvent replaces it.
     */
    public void clearCache() {
        writeBody = false;
    }

    private void getUbaConfig(String reportHost){

        openUba = mRequestService.openUba(reportHost);

        UBAUtils.setOpenUba(openUba);
    }

    public void setAttrs(JSONObject json) {
        mAttrJson = json;
    }

    /**
     * Runs on the event thread. It returns early when collection is off, when setConfig has not
     * run, or when attrs lack both "tid" and "appid". It then rewrites the whole document and
     * merges any events parked in EventList.
     */
    public void addEvent(JSONObject json) {
        if(!openUba){
            return;
        }
        String reportHost;
        if (mConfigJson != null && mAttrJson != null && (mAttrJson.has("tid") || mAttrJson.has("appid"))) {
            reportHost = mConfigJson.optString("reportHost");
        } else {
            return;
        }

        if (FileService.getInstance().getUBAFileSize() > UBA_SIZE) {
            writeBody = false;
            FileService.getInstance().copyFile();
        }

        try {

            // For an event with servicecode "S1", this gives ubaBody {"S1":[{header,
            // content:[event]}]}. An event without servicecode leaves ubaBody empty, but writeBody
            // still becomes true.
            if (!writeBody) {
                mUBAJSON = new JSONObject();
                mUBAJSON.put("reportHost", reportHost);

                JSONObject ubaBody = new JSONObject();
                mUBAJSON.put(KEY_UBA_BODY, ubaBody);
                configUBAJSON(ubaBody, json);
                writeBody = true;
            } else {
                addEventBody(json);
            }

            writeUBAContent(mUBAJSON);

            readList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean writeBody = false;

    /**
     * Holds the class lock while it appends every parked event to the current document and empties
     * EventList. It then writes the document again, whether or not any events were queued.
     */
    private void readList(){
        synchronized(UBADataService.class) {
            CopyOnWriteArrayList<JSONObject> queued = EventList.getInstance().getList();
            if (queued.size() > 0) {

                for (int i = 0; i < queued.size(); i++) {
                    JSONObject event = queued.get(i);
                    addEventBody(event);
                }
                EventList.getInstance().clearList();
            }
            writeUBAContent(mUBAJSON);
        }
    }

    /**
     * An event whose servicecode has no array, or an empty one, gets a new array from
     * configUBAJSON. An event with an empty servicecode falls to that path, which adds nothing, so
     * the event is dropped.
     */
    private void addEventBody(JSONObject json){
        JSONObject ubaBody = mUBAJSON.optJSONObject(KEY_UBA_BODY);
        if (ubaBody != null) {

            JSONArray array = ubaBody.optJSONArray(json.optString(KEY_SERVICE_CODE));
            String bid = json.optString("bid", "");
            if (array != null && array.length() > 0) {
                addContent(array, json, bid);
            } else {
                configUBAJSON(ubaBody, json);
            }
        }
    }

    /**
     * Takes the first group whose header bid equals the event's bid; a missing bid on either side
     * counts as "". On a match, the current attrs are merged into the header and the event is
     * appended to content, which is created if absent. With no match, a new group is added to the
     * same array.
     */
    private void addContent(JSONArray array, JSONObject json, String bid) {

        try {
            JSONObject group = null;
            for (int i = 0; i < array.length(); i ++) {
                JSONObject obj = array.optJSONObject(i);
                JSONObject headerObj = obj.optJSONObject("header");
                String bidStr = (headerObj != null) ? headerObj.optString("bid") : "";
                if (TextUtils.equals(bidStr, bid)) {
                    group = obj;
                    break;
                }
            }
            if (group != null) {
                JSONArray contentArray = group.optJSONArray("content");

                JSONObject headerJson = group.optJSONObject("header");

                mergeHeader(headerJson);

                if (contentArray != null) {
                    configContent(json, contentArray);
                } else {
                    contentArray = new JSONArray();
                    group.put("content", contentArray);
                    configContent(json, contentArray);
                }
            } else {
                configMenuJSON(array, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies mAttrJson into the header when its servicecode and bid both equal the header's, or
     * when attrs carry neither. In any other case the header is left as it is. For example, attrs
     * {"tid":"t"} merge into every header.
     */
    private void mergeHeader(JSONObject headerJson){
        if(headerJson == null)
            return;

        String serviceCode = headerJson.optString(KEY_SERVICE_CODE);
        String bid = headerJson.optString("bid");
        String attrServiceCode = mAttrJson.optString(KEY_SERVICE_CODE);
        String attrBid = mAttrJson.optString("bid");

        if(TextUtils.equals(serviceCode,attrServiceCode) && TextUtils.equals(bid,attrBid)){
            UBAUtils.combineJson(headerJson, mAttrJson);
        }
        if(TextUtils.isEmpty(attrServiceCode) && TextUtils.isEmpty(attrBid)){
            UBAUtils.combineJson(headerJson, mAttrJson);
        }

    }

    /**
     * The copy stores every event value as a string; eid and evt are added only when the event
     * lacks them, and the result is logged under tag "uba" when enableLog is set.
     */
    private void configContent(JSONObject json, JSONArray contentArray) {
        JSONObject contentObject = new JSONObject();
        UBAUtils.combineJson(contentObject, json);
        configEventCommon(contentObject, json);
        contentArray.put(contentObject);
        if (enableLog) {
            Log.i("uba", contentObject.toString());
        }
    }

    private void configEventCommon(JSONObject contentObject, JSONObject json){
        try {
            if(!json.has("eid"))
                contentObject.put("eid", UBAUtils.generateEid());
            if(!json.has("evt"))
                contentObject.put("evt", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void writeUBAContent(JSONObject json){
        mFileService.writeUBAContent(json.toString());
    }

    /**
     * Puts a new array under the servicecode, replacing any array already under that key, then
     * adds the first group; an empty servicecode adds nothing.
     */
    private void configUBAJSON(JSONObject ubaJSON, JSONObject json) {

        try {
          String serviceCode = json.optString(KEY_SERVICE_CODE);

            if (!TextUtils.isEmpty(serviceCode)) {

                JSONArray ubaJSONArray = new JSONArray();

                ubaJSON.put(serviceCode, ubaJSONArray);

                configMenuJSON(ubaJSONArray, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The group is appended to the array before its header is filled. For bid, ba, bt, bte, brp,
     * bst and bno, the event's own value wins. Otherwise, only "HBClick" and "HBPageview" get
     * defaults: a new id, "ptit - dtxt" when both exist (for example "Home - Buy"), the current
     * time twice, 0, 1 and 0. Attrs merged afterwards can overwrite header fields.
     */
    private void configMenuJSON(JSONArray array, JSONObject json) {

        try {

            JSONObject ubaJSON = new JSONObject();

            array.put(ubaJSON);

            JSONObject headerJSON = new JSONObject();

            configCommonHeader(headerJSON);
            headerJSON.put(KEY_SERVICE_CODE, json.optString(KEY_SERVICE_CODE));

            if(json.has("bid"))
                headerJSON.put("bid", json.optString("bid"));
            else{
                String name = json.optString("en","");
                if(TextUtils.equals(name,"HBClick") || TextUtils.equals(name,"HBPageview")){
                    headerJSON.put("bid", UBAUtils.generateEid());
                }
            }

            if(json.has("ba"))
                headerJSON.put("ba", json.optString("ba"));
            else{
                String name = json.optString("en","");
                if((TextUtils.equals(name,"HBClick") || TextUtils.equals(name,"HBPageview")) && json.has("ptit") && json.has("dtxt")){
                  String ba = json.optString("ptit")+" - "+json.optString("dtxt");
                    headerJSON.put("ba", ba);
                }
            }

            if(json.has("bt"))
                headerJSON.put("bt", json.optLong("bt"));
            else{
                String name = json.optString("en","");
                if(TextUtils.equals(name,"HBClick") || TextUtils.equals(name,"HBPageview")){
                    headerJSON.put("bt", System.currentTimeMillis());
                }
            }

            if(json.has("bte"))
                headerJSON.put("bte", json.optLong("bte"));
            else{
                String name = json.optString("en","");
                if(TextUtils.equals(name,"HBClick") || TextUtils.equals(name,"HBPageview")){
                    headerJSON.put("bte",  System.currentTimeMillis());
                }
            }

            if(json.has("brp"))
                headerJSON.put("brp", json.optInt("brp"));
            else{
                String name = json.optString("en","");
                if(TextUtils.equals(name,"HBClick") || TextUtils.equals(name,"HBPageview")){
                    headerJSON.put("brp", 0);
                }
            }

            if(json.has("bst"))
                headerJSON.put("bst", json.optInt("bst"));
            else{
                String name = json.optString("en","");
                if(TextUtils.equals(name,"HBClick") || TextUtils.equals(name,"HBPageview")){
                    headerJSON.put("bst", 1);
                }
            }

            if(json.has("bno"))
                headerJSON.put("bno", json.optInt("bno"));
            else{
                String name = json.optString("en","");
                if(TextUtils.equals(name,"HBClick") || TextUtils.equals(name,"HBPageview")){
                    headerJSON.put("bno", 0);
                }
            }

            mergeHeader(headerJSON);

            ubaJSON.put("header", headerJSON);

            JSONArray contentArray = new JSONArray();

            ubaJSON.put("content", contentArray);

            configContent(json, contentArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * tgap is server time minus local time: a server time of 1,000,500 with a local time of
     * 1,000,000 gives 500. This makes a RequestService call each time a new group header is built.
     */
    private void configTgap(JSONObject headerObject) {
        long ntp = mRequestService.timestamp(UBAUtils.getHost());

        long tgap = ntp - System.currentTimeMillis();
        try {
            headerObject.put("tgap", tgap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Several values read AppContext.getContext(), which UBAAnalysis.setConfig initialises.
     */
    private void configCommonHeader(JSONObject headerObject){
        try {
            headerObject.put("pfm", HeaderInfo.getPlatform());
            headerObject.put("appv", HeaderInfo.getAppVersion(AppContext.getContext()));
            headerObject.put("emf", HeaderInfo.getDeviceMaker());
            headerObject.put("ebrand", HeaderInfo.getDeviceBrand());
            headerObject.put("emodel", HeaderInfo.getDeviceModel());
            headerObject.put("osys", HeaderInfo.getSystemOS());
            headerObject.put("osysv", HeaderInfo.getSystemVersion());
            headerObject.put("ntk", HeaderInfo.getNetType(AppContext.getContext()));
            headerObject.put("opr", HeaderInfo.getOperator(AppContext.getContext()));
            headerObject.put("sw", HeaderInfo.getScreenWidth(AppContext.getContext()));
            headerObject.put("sh", HeaderInfo.getScreenHeight(AppContext.getContext()));
            headerObject.put("la", HeaderInfo.getLanguage());
            headerObject.put("jt", HeaderInfo.getSDKType());
            headerObject.put("v", HeaderInfo.getSDKVersion());
            headerObject.put("pkgname", HeaderInfo.getPkgName(AppContext.getContext()));
            configTgap(headerObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
