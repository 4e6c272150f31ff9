package example;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import backend.StandInServer;

import com.galnovex.mipm.sdk.LogCat;
import com.galnovex.mipm.sdk.command.CommandHandler;
import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.DateFormatter;
import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.SettingsStore;
import com.galnovex.mipm.sdk.db.LogDatabase;
import com.galnovex.mipm.sdk.db.QueryResult;
import com.galnovex.mipm.sdk.db.SyncQueryCallback;
import com.galnovex.mipm.sdk.entitys.CrashInfo;
import com.galnovex.mipm.sdk.entitys.HttpInfo;
import com.galnovex.mipm.sdk.entitys.JSInfo;
import com.galnovex.mipm.sdk.entitys.LogEntity;
import com.galnovex.mipm.sdk.entitys.NativeInfo;
import com.galnovex.mipm.sdk.entitys.WebInfo;
import com.galnovex.mipm.sdk.export.LogExporter;
import com.galnovex.mipm.sdk.export.ProgressStatus;
import com.galnovex.mipm.sdk.export.ProgressTracker;
import com.galnovex.mipm.sdk.log.LogWriter;
import com.galnovex.mipm.sdk.request.SdkConfig;
import com.galnovex.mipm.sdk.ui.widget.api.ApiRequest;

import host.Host;


import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The diagnostics SDK as a host app uses it: start it, record entries of several kinds, query them
 * back, point it at the report host (the stand-in server) so that the server's commands upload the
 * logs and turn WebView debugging on, then export the logs to Downloads.
 */
public final class MipmExample {

    /**
     * Prefix for the held paths and the received() lookups; a hold and its lookup only match when
     * both use the same full path.
     */
    private static final String API = "/rest/v2/mobile/app/mipm/";

    public static void run(Activity host) throws Exception {
        LogCat.init(host);
        LogWriter writer = LogCat.getAdapter().getWriter();
        // Taken before any entry is written, so the export window from start to the later
        // Clock.now() covers all five entries.
        long start = Clock.now();

        NativeInfo launched = new NativeInfo(Log.INFO, "app launched");
        writer.println(launched, false);
        HttpInfo http = new HttpInfo();
        http.method = "GET";
        http.url = "https://example.test/api/user";
        http.status = 200;
        http.costTime = 84;
        writer.println(http, true);
        JSInfo js = new JSInfo(Log.WARN);
        js.url = "index.html";
        js.content = "console.warn('slow list')";
        js.lineNumber = 42;
        writer.println(js, true);
        WebInfo web = new WebInfo("https://example.test/index.html");
        web.costTime = 350;
        writer.println(web, true);
        writer.println(new CrashInfo("java.lang.IllegalStateException: boom\n\tat example.Main.run(Main.java:7)"), true);

        System.out.println("== latest entries");
        // Blocks until the query callback fires or ten seconds pass.
        for (LogEntity e : latest(host, 10)) {
            System.out.println(DateFormatter.format(e.created) + " " + e.level + " " + e.type + " " + e.tag + " "
                    + e.content);
        }

        System.out.println("== report host");
        StandInServer server = StandInServer.shared();
        server.clear();
        // The saved-config line near the end prints the settings the SDK holds after this
        // exchange.
        server.hold(API + "getConfig", "{\"code\":200,\"data\":{\"debugEnable\":true,"
                + "\"funcSetting\":{\"logEnable\":true,\"ccEnable\":true}}}");
        server.hold(API + "getCommand", "{\"code\":200,\"data\":[\"1\",\"3\"]}");
        server.hold(API + "upload", "{\"code\":200,\"data\":\"stored\"}");
        // Registered before updateConfig so that the commands answered by getCommand reach this
        // listener and are printed.
        CommandHandler.setCommandListener((type, enabled) ->
                System.out.println("command listener: type " + type + " enabled " + enabled));
        Map<String, Object> config = new HashMap<>();
        config.put("reportHost", server.url());
        config.put("userProfile", "{\"deviceId\":\"example-device\"}");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Key", "example");
        config.put("requestHeader", headers);
        // The map values are mixed: the report host URL, a JSON string profile and a nested header
        // map, so the map is typed Object.
        SdkConfig.updateConfig(config);
        // Polls up to 100 times at 100 ms, about ten seconds, running the main looper each time,
        // and stops as soon as one upload is recorded; the extra 500 ms lets the remaining
        // requests and callbacks finish.
        for (int i = 0; i < 100 && server.received(API + "upload").isEmpty(); i++) {
            Host.idle(100);
        }
        Host.idle(500);
        for (StandInServer.Received r : server.received(API + "getConfig")) {
            System.out.println("server got " + r.method + " getConfig " + r.text());
        }
        for (StandInServer.Received r : server.received(API + "getCommand")) {
            // The header is read under its lower-case name although it was set as X-App-Key.
            System.out.println("server got " + r.method + " getCommand x-app-key=" + r.headers.get("x-app-key"));
        }
        for (StandInServer.Received r : server.received(API + "upload")) {
            System.out.println("server got " + r.method + " upload, " + r.body.length + " bytes");
            // Scans the multipart body for each part's name and optional filename; a header such
            // as name="file"; filename="a.zip" prints "part file file a.zip". Names with
            // characters outside \w are not matched.
            Matcher m = Pattern.compile("name=\"(\\w+)\"(?:; filename=\"([^\"]+)\")?").matcher(r.text());
            while (m.find()) {
                System.out.println("  part " + m.group(1) + (m.group(2) != null ? " file " + m.group(2) : ""));
            }
        }
        System.out.println("saved config: logInfoEnabled=" + SettingsStore.getInstance().getUserConfig().logInfoEnabled
                + " devtool=" + SettingsStore.getInstance().isDevtoolEnabled());

        System.out.println("== export to Downloads");
        // The tracker's callback may run on another thread, so the latch and AtomicReference carry
        // the finished status back; if ten seconds pass first, await returns without error and
        // last still holds null.
        final CountDownLatch exported = new CountDownLatch(1);
        final AtomicReference<String> last = new AtomicReference<>();
        ProgressTracker tracker = new ProgressTracker(status -> {
            if (status.finished) {
                last.set("stage " + status.stage + " count " + status.count + " " + status.message);
                exported.countDown();
            }
        });
        LogExporter.exportLogsToUri(host, start, Clock.now(), tracker);
        exported.await(10, TimeUnit.SECONDS);
        System.out.println("export finished: " + last.get());
        // Reads the Downloads item with id 1, which expects the export to have created the first
        // downloads entry of this run.
        Uri uri = Uri.parse("content://media/external/downloads/1");
        try (InputStream in = host.getContentResolver().openInputStream(uri)) {
            System.out.println(uri + ": " + new String(FileUtils.readBytes(in), "UTF-8"));
        }
        // The line is printed only if the SDK calls the request's callback.
        LogExporter.checkLastExport(host, new ApiRequest(null, (result, finished) ->
                System.out.println("last export is gone")));
        System.out.println("checked the last export");
    }

    /** The newest count entries, oldest first, through the SDK's query executor. */
    private static Iterable<LogEntity> latest(Activity host, int count) throws InterruptedException {
        // The callback stores the result and releases the latch; if it never fires within ten
        // seconds, result.get() is null and the loop below throws NullPointerException.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<QueryResult> result = new AtomicReference<>();
        LogDatabase.getInstance(host).queryLatest(null, count, 0, new SyncQueryCallback(true) {
            @Override
            public void onResult(QueryResult r) {
                result.set(r);
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        java.util.List<LogEntity> list = new java.util.ArrayList<>();
        for (int i = 0; i < result.get().logCount(); i++) {
            list.add(result.get().entityAt(i));
        }
        return list;
    }
}
