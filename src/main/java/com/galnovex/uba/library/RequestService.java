/*
 * Sends collected data to a server with OkHttp and reads that server's config endpoint. report
 * takes a JSON string holding "reportHost" and "ubaBody", encrypts the body with AESUtils, POSTs
 * it wrapped as {"dataAes": ...} to the host plus the collect path, and passes 1 or 0 to the
 * callback. reportFromFile runs a stored file through report and deletes the file only on success.
 * Every request runs synchronously with execute, so these methods block the calling thread and
 * must not run on the Android main thread.
 */
package com.galnovex.uba.library;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class RequestService {
    private static final String REPORT_PATH = "proxy/server/uba/collect/ubaInfo";

    /**
     * One client is shared by every request, so its connection pool is reused.
     */
    private final OkHttpClient mClient;

    private final MediaType mMediaType;

    private final FileService mFileService;

    private static RequestService mRequestService;

    private RequestService() {
        mClient = new OkHttpClient()
                .newBuilder()
                .build();
        mMediaType = MediaType.parse("application/json; charset=utf-8");
        mFileService = FileService.getInstance();
    }

    /**
     * The singleton is created lazily, without synchronization.
     */
    public static RequestService getInstance() {
        if (mRequestService == null) {
            mRequestService = new RequestService();
        }
        return mRequestService;
    }


    /**
     * The callback receives 1 for a successful response and 0 otherwise.
     */
    interface IReportCallback {

        // 1: success, 0: failure
        void reportStatus(int code);
    }


    /**
     * Empty content falls back to the run file's contents. A missing "ubaBody" means an empty
     * string is encrypted and sent.
     */
    public void report(String reportContent, IReportCallback callback) {
        if (TextUtils.isEmpty(reportContent)) {
            reportContent = mFileService.readUBAContent();
        }
        try {
            String body = getBodyContent(reportContent);
            String aesBody = AESUtils.encrypt(body);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("dataAes", aesBody);
            RequestBody requestBody = RequestBody.create(mMediaType, jsonBody.toString());
            // Example: reportHost "h" becomes "h/", giving "h/proxy/server/uba/collect/ubaInfo".
            String url = getHost(reportContent) + REPORT_PATH;
            if (!TextUtils.isEmpty(url)) {
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                execute(request, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when UBAUtils.getOpenUba() returns false. Parsing the content checks that it is
     * valid JSON; invalid content is logged and the file is kept.
     */
    public void reportFromFile(final String path) {
        if (!UBAUtils.getOpenUba()) {
            return;
        }
        String reportContent = mFileService.readFile(path);
        if (!TextUtils.isEmpty(reportContent)) {
            try {
                JSONObject object = new JSONObject(reportContent);
                report(object.toString(), new IReportCallback() {
                    @Override
                    public void reportStatus(int code) {
                        // Deletes the file only on code 1, so a failed upload leaves it on disk to
                        // be sent again later.
                        if (code == 1) {
                            mFileService.delete(path);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when the content can't be parsed or has no "ubaBody" object.
     */
    private String getBodyContent(String reportContent) {
        String bodyContent = "";
        try {
            JSONObject jsonObject = new JSONObject(reportContent);
            JSONObject body = jsonObject.optJSONObject("ubaBody");
            if (body != null) {
                bodyContent = body.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyContent;
    }

    private String getHost(String reportContent) {
        String host = "";
        try {
            JSONObject jsonObject = new JSONObject(reportContent);
            host = jsonObject.optString("reportHost");
            // Adds File.separator, which is "/" on Android, so REPORT_PATH can be appended
            // directly.
            if (!TextUtils.isEmpty(host) && !host.endsWith(File.separator)) {
                host += File.separator;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return host;
    }


    /**
     * A 2xx response reports 1; a non-2xx response or an IOException reports 0. The response is
     * closed in finally whatever the outcome.
     */
    private void execute(Request request, IReportCallback callBack) {
        Response response = null;
        try {
            Call call = mClient.newCall(request);
            response = call.execute();
            if (response.isSuccessful()) {
                callBack.reportStatus(1);
            } else {
                callBack.reportStatus(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callBack.reportStatus(0);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * The host must be non-null, because endsWith runs outside the try. Falls back to the local
     * clock when the request fails, is not 2xx, or has no "timestamp" field.
     */
    public long timestamp(String host) {
        if (!host.endsWith(File.separator)) {
            host += File.separator;
        }
        long time = System.currentTimeMillis();
        String url = host + "proxy/server/uba/collect/config";
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = mClient.newCall(request)
                    .execute();
            if (response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                JSONObject object = new JSONObject(body);
                time = object.optLong("timestamp", time);
            }
            response.close();
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Reads the same config endpoint as timestamp. It defaults to true on any failure, so
     * collection stays on when the server can't be reached.
     */
    public boolean openUba(String host) {
        if (!host.endsWith(File.separator)) {
            host += File.separator;
        }
        String url = host + "proxy/server/uba/collect/config";
        boolean openUba = true;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = mClient.newCall(request)
                    .execute();
            if (response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                JSONObject object = new JSONObject(body);
                openUba = object.optBoolean("openUba", true);
            }
            response.close();
        } catch (Exception e) {
        }
        return openUba;
    }

    //proxy/server/uba/logs?eId=
    public String verify(String eid) {
        // The host comes from UBAUtils.getHost(). The eid is appended without URL encoding, and
        // the method returns the body of a 2xx response, or "" otherwise.
        String host = UBAUtils.getHost();
        if (!host.endsWith(File.separator)) {
            host = host + File.separator;
        }
        String url = host + "proxy/server/uba/logs?eId=" + eid;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response response = null;
        String content = "";
        try {
            response = mClient.newCall(request).execute();
            if (response.isSuccessful()) {
                content = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return content;
    }
}
