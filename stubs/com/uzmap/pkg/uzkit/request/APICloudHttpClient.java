// Stand-in for the hybrid-app engine (not served by any registry): runs requests over okhttp on a
// worker thread (GET, POST with a JSON or form body, multipart with files, downloads).
package com.uzmap.pkg.uzkit.request;

import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class APICloudHttpClient {

    private static final APICloudHttpClient INSTANCE = new APICloudHttpClient();

    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mWorkers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-worker");
        t.setDaemon(true);
        return t;
    });

    private APICloudHttpClient() {
    }

    public static APICloudHttpClient instance() {
        return INSTANCE;
    }

    /** Sends the request; its callbacks run on a worker thread. */
    public void request(final Request request) {
        mWorkers.execute(() -> request.finish(execute(request)));
    }

    private HttpResult execute(Request request) {
        RequestParam p = request.param();
        boolean download = request instanceof HttpDownload;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(p.getUrl());
            for (Map.Entry<String, String> head : p.getRqHeads().entrySet()) {
                builder.header(head.getKey(), head.getValue());
            }
            if (p.getMethod() == 1) {
                RequestBody body = body(p);
                builder.post(p.willReportProgress() ? counting(body, request) : body);
            }
            try (Response response = mClient.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                if (download && response.isSuccessful()) {
                    File file = save(p, response, body, request);
                    ((HttpDownload) request).setSavePath(file.getAbsolutePath());
                    return new HttpResult(response.code(), file.getAbsolutePath(), response.message());
                }
                return new HttpResult(response.code(), body == null ? null : body.string(), response.message());
            }
        } catch (IOException | RuntimeException e) {
            return new HttpResult(0, null, e.toString());
        }
    }

    private static RequestBody body(RequestParam p) {
        if (!p.getRqFiles().isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> value : p.getRqValues().entrySet()) {
                multipart.addFormDataPart(value.getKey(), value.getValue() == null ? "" : value.getValue());
            }
            for (Map.Entry<String, String> f : p.getRqFiles().entrySet()) {
                File file = new File(f.getValue());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(f.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.parse(type == null ? "application/octet-stream" : type)));
            }
            return multipart.build();
        }
        if (p.getRqBody() != null) {
            String type = null;
            for (Map.Entry<String, String> head : p.getRqHeads().entrySet()) {
                if ("content-type".equalsIgnoreCase(head.getKey())) {
                    type = head.getValue();
                }
            }
            return RequestBody.create(p.getRqBody().toString(), MediaType.parse(type == null ? "application/json" : type));
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> value : p.getRqValues().entrySet()) {
            form.add(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        return form.build();
    }

    /** Reports the bytes written as the body goes out. */
    private static RequestBody counting(final RequestBody body, final Request request) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        request.progress(written, total);
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
    }

    /** Saves the body under the default save path (the cache dir when unset), reporting progress. */
    private static File save(RequestParam p, Response response, ResponseBody body, Request request) throws IOException {
        String dir = p.getDefaultSavePath();
        if (dir == null || dir.isEmpty()) {
            dir = UZUtility.getBaseContext().getCacheDir().getAbsolutePath();
        }
        File file = new File(dir, fileName(response));
        file.getParentFile().mkdirs();
        long total = body.contentLength();
        long done = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                request.progress(done, total);
            }
        }
        return file;
    }

    private static String fileName(Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            String name = disposition.substring(disposition.indexOf("filename=") + 9).split(";")[0].replace("\"", "").trim();
            name = new File(name).getName();
            if (!name.isEmpty()) {
                return name;
            }
        }
        java.util.List<String> segments = response.request().url().pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.isEmpty() ? "download" : last;
    }
}
