package com.galnovex.mipm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Log;

import backend.StandInServer;

import com.galnovex.mipm.sdk.command.CommandHandler;
import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.LocaleStrings;
import com.galnovex.mipm.sdk.common.SettingsStore;
import com.galnovex.mipm.sdk.db.LogDatabase;
import com.galnovex.mipm.sdk.entitys.CrashInfo;
import com.galnovex.mipm.sdk.entitys.JSInfo;
import com.galnovex.mipm.sdk.entitys.LogInfo;
import com.galnovex.mipm.sdk.entitys.NativeInfo;
import com.galnovex.mipm.sdk.export.LogExporter;
import com.galnovex.mipm.sdk.export.ProgressStatus;
import com.galnovex.mipm.sdk.export.ProgressTracker;
import com.galnovex.mipm.sdk.log.LogWriter;
import com.galnovex.mipm.sdk.request.ConfigCallback;
import com.galnovex.mipm.sdk.request.ConfigResult;
import com.galnovex.mipm.sdk.request.SdkApi;
import com.galnovex.mipm.sdk.request.SdkConfig;
import com.galnovex.mipm.sdk.request.UploadParams;
import com.galnovex.mipm.sdk.ui.widget.api.ApiRequest;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogExporterTest {

    private static final String API = "/rest/v2/mobile/app/mipm/";
    private final StandInServer server = StandInServer.shared();
    private LogWriter writer;
    private long start;

    @Before
    public void setUp() throws Exception {
        writer = Sdk.start().getWriter();
        server.clear();
        start = Clock.now();
    }

    private void pointAtServer() {
        Map<String, Object> config = new HashMap<>();
        config.put("reportHost", server.url());
        config.put("requestHeader", Collections.singletonMap("X-Key", "k"));
        SdkConfig.updateConfig(config);
    }

    private void record() {
        writer.println(new NativeInfo(Log.INFO, "started"), false);
        writer.println(new CrashInfo("java.lang.IllegalStateException: boom"), false);
        JSInfo js = new JSInfo(Log.WARN);
        js.content = "console.warn";
        writer.println(js, false);
    }

    /** Finished reports, in order. */
    private static ProgressTracker tracker(List<ProgressStatus> finished) {
        return new ProgressTracker(status -> {
            if (status.finished) {
                ProgressStatus copy = new ProgressStatus();
                copy.stage = status.stage;
                copy.message = status.message;
                copy.count = status.count;
                finished.add(copy);
            }
        });
    }

    @Test
    public void exportWritesLogsAndOnlyCrashesUnderExceptionToDownloads() throws Exception {
        record();
        AtomicInteger gone = new AtomicInteger();
        ApiRequest check = new ApiRequest(null, (result, finished) -> gone.incrementAndGet());
        for (int round = 0; round < 2; round++) {
            List<ProgressStatus> finished = Collections.synchronizedList(new ArrayList<>());
            LogExporter.exportLogsToUri(Sdk.app(), start, Clock.now(), tracker(finished));
            Sdk.waitFor(() -> !finished.isEmpty());
            assertEquals(3, finished.get(0).stage);
            assertEquals(LocaleStrings.exportedToDirText, finished.get(0).message);

            Uri uri = Uri.parse("content://media/external/downloads/" + (round + 1));
            JSONObject file = new JSONObject(new String(FileUtils.readBytes(Sdk.app().getContentResolver().openInputStream(uri)),
                    StandardCharsets.UTF_8));
            JSONArray log = file.getJSONArray("log");
            JSONArray exception = file.getJSONArray("exception");
            assertEquals(2, log.length());
            assertEquals("ntl", log.getJSONObject(0).getString("type"));
            assertEquals("jsl", log.getJSONObject(1).getString("type"));
            assertEquals(1, exception.length());
            assertEquals("crash", exception.getJSONObject(0).getString("type"));
            assertEquals("java.lang.IllegalStateException: boom",
                    exception.getJSONObject(0).getJSONObject("content").getString("info"));

            if (round == 1) {
                Sdk.app().getContentResolver().delete(uri, null, null);
            }
            LogExporter.checkLastExport(Sdk.app(), check);
            // answered only once the exported row is gone
            assertEquals(round, gone.get());
        }
    }

    @Test
    public void exportKeepsAnEntryWhoseContentIsPlainText() throws Exception {
        LogDatabase.getInstance(Sdk.app()).insertInfo(new LogInfo(Log.INFO, "app", "plain text"));
        List<ProgressStatus> finished = Collections.synchronizedList(new ArrayList<>());
        LogExporter.exportLogsToUri(Sdk.app(), start, Clock.now(), tracker(finished));
        Sdk.waitFor(() -> !finished.isEmpty());
        assertEquals(3, finished.get(0).stage);
        JSONObject file = new JSONObject(new String(FileUtils.readBytes(Sdk.app().getContentResolver().openInputStream(
                Uri.parse("content://media/external/downloads/1"))), StandardCharsets.UTF_8));
        assertEquals("plain text", file.getJSONArray("log").getJSONObject(0).getString("content"));
    }

    @Test
    public void uploadPostsTheZippedLogsAndEndsInSuccess() throws Exception {
        server.hold(API + "upload", "{\"code\":200}");
        pointAtServer();
        record();
        AtomicReference<String> end = new AtomicReference<>();
        LogExporter.exportLogs(start, Clock.now(), new ProgressTracker(new SyncDataListener() {
            @Override
            public void onFinish(boolean success, String message) {
                end.set(success + " " + message);
            }
        }));
        Sdk.waitFor(() -> end.get() != null);
        assertEquals("true " + LocaleStrings.uploadSuccessText, end.get());

        StandInServer.Received upload = server.received(API + "upload").get(0);
        assertEquals("POST", upload.method);
        assertEquals("k", upload.headers.get("x-key"));
        String body = new String(upload.body, StandardCharsets.ISO_8859_1);
        assertTrue(body.matches("(?s).*name=\"source\"\r\n[^\\n]*\r\n\r\nproactively\r\n.*"));
        int zipStart = body.indexOf("PK\u0003\u0004");
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body, zipStart, upload.body.length - zipStart));
        assertTrue(zip.getNextEntry().getName().endsWith(".log"));
        JSONObject logs = new JSONObject(new String(FileUtils.readBytes(zip), StandardCharsets.UTF_8));
        assertEquals(2, logs.getJSONArray("log").length());
        assertEquals(1, logs.getJSONArray("exception").length());
    }

    @Test
    public void uploadWithNoRowsInRangeEndsInNoData() throws Exception {
        server.hold(API + "upload", "{\"code\":200}");
        pointAtServer();
        record();
        List<ProgressStatus> finished = Collections.synchronizedList(new ArrayList<>());
        LogExporter.exportLogs(start - 60000, start - 1, tracker(finished));
        Sdk.waitFor(() -> !finished.isEmpty());
        assertEquals(5, finished.get(0).stage);
        assertEquals(LocaleStrings.noLogInRangeText, finished.get(0).message);
        assertTrue(server.received(API + "upload").isEmpty());
    }

    @Test
    public void serverCommandsAndConfigArriveThroughUpdateConfig() throws Exception {
        server.hold(API + "getConfig", "{\"code\":200,\"data\":{\"debugEnable\":true,\"funcSetting\":{\"ccEnable\":true}}}");
        server.hold(API + "getCommand", "{\"code\":200,\"data\":[\"3\"]}");
        List<String> commands = Collections.synchronizedList(new ArrayList<>());
        CommandHandler.setCommandListener((type, enabled) -> commands.add(type + ":" + enabled));
        assertFalse(SettingsStore.getInstance().isDevtoolEnabled());

        pointAtServer();
        Sdk.waitFor(() -> !commands.isEmpty());
        assertEquals("1:true", commands.get(0));
        assertTrue(SettingsStore.getInstance().isDevtoolEnabled());
        assertEquals("POST", server.received(API + "getConfig").get(0).method);
        Sdk.waitFor(() -> SettingsStore.getInstance().getUserConfig() != null);
        assertTrue(SettingsStore.getInstance().getUserConfig().cacheCleanEnabled);
        assertFalse(SettingsStore.getInstance().getUserConfig().cpuInfoEnabled);

        assertTrue(CommandHandler.handleCommand("MIPM:COMMAND:4"));
        Sdk.waitFor(() -> commands.size() == 2);
        assertEquals("1:false", commands.get(1));
        assertFalse(SettingsStore.getInstance().isDevtoolEnabled());
        assertFalse(CommandHandler.handleCommand("9"));
        assertFalse(CommandHandler.handleCommand("COMMAND:3"));
    }

    @Test
    public void uploadFileSendsOneFile() throws Exception {
        server.hold(API + "upload", "{\"code\":200,\"data\":\"ok\"}");
        pointAtServer();
        File f = new File(Sdk.app().getCacheDir(), "one.txt");
        Files.write(f.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        UploadParams params = new UploadParams();
        params.source = "manual";
        params.filePath = f.getAbsolutePath();
        params.timestamp = 1234;
        AtomicReference<ConfigResult> result = new AtomicReference<>();
        SdkApi.uploadFile(params, new ConfigCallback(false) {
            @Override
            public void onResult(ConfigResult r) {
                result.set(r);
            }
        }, false);
        Sdk.waitFor(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
        String body = server.received(API + "upload").get(0).text();
        assertTrue(body.contains("filename=\"one.txt\""));
        assertTrue(body.contains("file body"));
        assertTrue(body.matches("(?s).*name=\"ts\"\r\n[^\\n]*\r\n\r\n1234\r\n.*"));
    }
}
