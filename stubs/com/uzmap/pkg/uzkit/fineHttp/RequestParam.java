// Stand-in for the hybrid-app engine (not served by any registry): what one HTTP request sends.
package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParam {

    private String url;
    /** 0 GET, 1 POST, 5 download. */
    private int method;
    private boolean aesBody;
    private final Map<String, String> heads = new LinkedHashMap<>();
    private JSONObject body;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();
    private boolean reportProgress;
    private String savePath;

    public RequestParam() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /** Only 0 (the body as a String) is used, and answers always come as text. */
    public void setResultDataType(int type) {
    }

    public void setEscape(boolean escape) {
    }

    public void setRqHeads(String name, String value) {
        heads.put(name, value);
    }

    public void setRqHeads(Map<String, String> heads) {
        if (heads != null) {
            this.heads.putAll(heads);
        }
    }

    public void setRqBody(JSONObject body) {
        this.body = body;
    }

    public void setRqValue(String key, String value) {
        values.put(key, value);
    }

    public void setRqValue(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    /** Sends the request as multipart form data with this file. */
    public void setRqFile(String key, String path) {
        files.put(key, path);
    }

    public void setWillReportProgress(boolean report) {
        this.reportProgress = report;
    }

    public void setDefaultSavePath(String dir) {
        this.savePath = dir;
    }

    /** Marks the body for encryption; this stand-in records the mark only. */
    public void transToAESBody() {
        aesBody = true;
    }

    // read by the request package

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getRqHeads() {
        return heads;
    }

    public JSONObject getRqBody() {
        return body;
    }

    public Map<String, String> getRqValues() {
        return values;
    }

    public Map<String, String> getRqFiles() {
        return files;
    }

    public boolean willReportProgress() {
        return reportProgress;
    }

    public String getDefaultSavePath() {
        return savePath;
    }
}
