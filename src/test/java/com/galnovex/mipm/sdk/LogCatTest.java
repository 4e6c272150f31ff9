/*
 * Tests the logging SDK under Robolectric: entries written by LogWriter pass through a log file
 * into LogDatabase, and database queries answer through callbacks that Sdk.query and Sdk.waitFor
 * turn into blocking results. Each test begins with Sdk.start or Sdk.reset, writes rows either
 * directly with insertEntity or through the writer, and then checks order, filters and pruning on
 * what comes back. Other tests cover the op-log file, the device and settings helpers, cache
 * cleaning with its progress callback, and the line codec that keeps multi-line text inside one
 * file entry.
 */
package com.galnovex.mipm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.galnovex.mipm.sdk.cache.CacheManager;
import com.galnovex.mipm.sdk.common.AndroidVersions;
import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.DeviceInfo;
import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.common.SettingsStore;
import com.galnovex.mipm.sdk.db.LogDatabase;
import com.galnovex.mipm.sdk.db.QueryResult;
import com.galnovex.mipm.sdk.entitys.APIInfo;
import com.galnovex.mipm.sdk.entitys.CrashInfo;
import com.galnovex.mipm.sdk.entitys.HttpInfo;
import com.galnovex.mipm.sdk.entitys.JSBInfo;
import com.galnovex.mipm.sdk.entitys.JSInfo;
import com.galnovex.mipm.sdk.entitys.LogEntity;
import com.galnovex.mipm.sdk.entitys.LogInfo;
import com.galnovex.mipm.sdk.entitys.NativeInfo;
import com.galnovex.mipm.sdk.entitys.PerformanceInfo;
import com.galnovex.mipm.sdk.entitys.TypeInfo;
import com.galnovex.mipm.sdk.entitys.WebErrInfo;
import com.galnovex.mipm.sdk.entitys.WebInfo;
import com.galnovex.mipm.sdk.log.LogWriter;
import com.galnovex.mipm.sdk.log.file.FileOps;
import com.galnovex.mipm.sdk.log.file.LineCodec;
import com.galnovex.mipm.sdk.web.WebDebugHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LogCatTest {

    /**
     * Builds a native entry with a chosen timestamp, level and tag; content of the form
     * tag@created keeps each row distinct, so order can be read from created alone.
     */
    private static LogEntity row(long created, int level, String tag) {
        LogEntity e = new LogEntity(new NativeInfo(level, tag + "@" + created));
        e.created = created;
        e.tag = tag;
        return e;
    }

    /**
     * Collects created times in result order so asserts can compare whole sequences of timestamps.
     */
    private static List<Long> times(QueryResult r) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < r.logCount(); i++) {
            list.add(r.entityAt(i).created);
        }
        return list;
    }

    @Test
    public void startAcceptsOpLogsBeforehandAndPrunesOldRows() throws Exception {
        // After reset LogCat is not started, so an op-log call must not fail and no adapter exists
        // yet.
        Sdk.reset();
        MipmLog.info("before start");
        assertNull(LogCat.getAdapter());
        LogDatabase db = LogDatabase.getInstance(Sdk.app());
        // Rows dated daysAgo(-9) and daysAgo(-1) are inserted before init; init removes only the
        // first, leaving one row, tagged recent.
        db.insertEntity(row(Clock.daysAgo(-9), Log.INFO, "old"));
        db.insertEntity(row(Clock.daysAgo(-1), Log.INFO, "recent"));

        LogCat.init(Sdk.app());
        QueryResult r = Sdk.query(cb -> db.queryPage(0, 10, cb));
        assertEquals(1, r.logCount());
        assertEquals("recent", r.entityAt(0).tag);
    }

    @Test
    public void everyKindIsRecordedThroughTheFileIntoTheDatabase() throws Exception {
        LogWriter writer = Sdk.start().getWriter();
        APIInfo api = new APIInfo();
        api.name = "login";
        HttpInfo http = new HttpInfo();
        http.url = "https://h/a";
        JSBInfo jsb = new JSBInfo(Log.DEBUG);
        jsb.content = "bridge";
        JSInfo js = new JSInfo(Log.WARN);
        js.content = "console";
        TypeInfo type = new TypeInfo("custom");
        type.data = "d";
        WebErrInfo webErr = new WebErrInfo("https://h/missing.js");
        webErr.reason = "404";
        List<LogInfo> infos = Arrays.asList(api, new CrashInfo("boom"), http, jsb, js, new NativeInfo(Log.INFO, "n"),
                new PerformanceInfo("fps", 60), type, new WebInfo("https://h/"), webErr);
        // Each entry gets a distinct, increasing time so that queryLatest returns them in the same
        // order as the list.
        long t = Clock.now();
        for (LogInfo info : infos) {
            info.setTimeMillis(t++);
            writer.println(info, true);
        }

        // queryLatest with no level filter, limit 20 and offset 0 returns all ten entries oldest
        // first.
        QueryResult r = Sdk.query(cb -> LogDatabase.getInstance(Sdk.app()).queryLatest(null, 20, 0, cb));
        assertEquals(infos.size(), r.logCount());
        for (int i = 0; i < infos.size(); i++) {
            LogEntity e = r.entityAt(i);
            assertEquals(infos.get(i).getType(), e.type);
            assertEquals(infos.get(i).getLevel(), e.level);
            // Content is compared after reparsing, so only the JSON value must match, not its
            // spacing.
            assertEquals(infos.get(i).getContent().toString(), new JSONObject(e.content).toString());
        }
        // Once the rows reach the database, the log file is left empty.
        assertEquals(0, new File(AppInfo.getLogDir(Sdk.app()), AppInfo.getLogFileName()).length());
    }

    @Test
    public void queriesAnswerOldestFirstWithLevelTagAndTimeFilters() throws Exception {
        Sdk.start();
        LogDatabase db = LogDatabase.getInstance(Sdk.app());
        long t = Clock.now() - 10000;
        // Four rows one second apart: t DEBUG a'b, t+1000 WARN b, t+2000 ERROR a'b, t+3000 INFO b;
        // the quote in the tag checks that tag filters match it literally.
        db.insertEntity(row(t, Log.DEBUG, "a'b"));
        db.insertEntity(row(t + 1000, Log.WARN, "b"));
        db.insertEntity(row(t + 2000, Log.ERROR, "a'b"));
        db.insertEntity(row(t + 3000, Log.INFO, "b"));

        // Level letters WE keep the WARN and ERROR rows; limit 2 with no filter keeps the two
        // newest; page 0 of size 3 holds the three newest and page 1 the oldest; every answer is
        // oldest first.
        assertEquals(Arrays.asList(t + 1000, t + 2000), times(Sdk.query(cb -> db.queryLatest("WE", 10, 0, cb))));
        assertEquals(Arrays.asList(t + 2000, t + 3000), times(Sdk.query(cb -> db.queryLatest(null, 2, 0, cb))));
        assertEquals(Arrays.asList(t + 1000, t + 2000, t + 3000), times(Sdk.query(cb -> db.queryPage(0, 3, cb))));
        assertEquals(Arrays.asList(t), times(Sdk.query(cb -> db.queryPage(1, 3, cb))));
        // The tag with the quote matches rows t and t+2000.
        assertEquals(Arrays.asList(t, t + 2000), times(Sdk.query(cb -> db.queryTagged("a'b", 0, 10, cb))));
        // Only the ERROR row passes queryRecent with Log.ERROR as the level.
        assertEquals(Arrays.asList(t + 2000), times(Sdk.query(cb -> db.queryRecent(Log.ERROR, 1, 10, cb))));
        // both bounds are included
        assertEquals(Arrays.asList(t + 1000, t + 2000), times(Sdk.query(cb -> db.queryTimeRange(t + 1000, t + 2000, cb))));
        assertEquals(4, db.count());

        // A disabled callback still receives a result, but that result holds no rows.
        QueryCallbackProbe cancelled = new QueryCallbackProbe();
        cancelled.setEnabled(false);
        db.queryPage(0, 10, cancelled);
        Sdk.waitFor(() -> cancelled.result != null);
        assertEquals(0, cancelled.result.logCount());
    }

    static final class QueryCallbackProbe extends com.galnovex.mipm.sdk.db.SyncQueryCallback {
        /**
         * Written from the callback and read by the test thread polling in waitFor, so it is
         * volatile.
         */
        volatile QueryResult result;

        QueryCallbackProbe() {
            super(true);
        }

        @Override
        public void onResult(QueryResult r) {
            result = r;
        }
    }

    @Test
    public void helpersRunOnceStarted() throws Exception {
        Sdk.start();
        // The op-log line is written as E/mipm followed by the message; the test polls because the
        // line does not appear at once.
        MipmLog.error("op-log line");
        Sdk.waitFor(() -> new String(readFile(MipmLog.getLogFile()), StandardCharsets.UTF_8).contains("E/mipm op-log line"));

        JSONObject device = DeviceInfo.getDeviceInfo();
        assertEquals("android", device.getString("platform"));
        assertTrue(device.has("SDKVersion"));
        // API level 35 maps to the name VANILLA_ICE_CREAM.
        assertEquals("VANILLA_ICE_CREAM", AndroidVersions.getApiLevelName(35));

        AtomicInteger changes = new AtomicInteger();
        // The listener counts changes to the devtool key; enabling debugging through
        // WebDebugHelper fires it exactly once.
        SettingsStore.getInstance().addListener("h5_helper_devtool", (key, value) -> changes.incrementAndGet());
        WebDebugHelper.setDebugEnabled(Sdk.app(), true, true);
        assertTrue(SettingsStore.getInstance().isDevtoolEnabled());
        assertEquals(1, changes.get());

        File cacheFile = new File(Sdk.app().getCacheDir(), "c.bin");
        Files.write(cacheFile.toPath(), new byte[100]);
        // The cache size counts at least the 100 bytes just written.
        assertTrue(CacheManager.getCacheSize(Sdk.app(), null).bytes >= 100);
        AtomicInteger done = new AtomicInteger(-1);
        // Status 1 marks the end of a clean; its progress must be 100 and the cache file must be
        // gone.
        CacheManager.clearCacheKeys(Sdk.app(), Arrays.asList("box-cache"), (status, total, progress, msg) -> {
            if (status == 1) {
                done.set((int) progress);
            }
        });
        Sdk.waitFor(() -> done.get() >= 0);
        assertEquals(100, done.get());
        assertFalse(cacheFile.exists());
    }

    @Test
    public void cacheCleaningNeverTouchesTheSdkSettings() throws Exception {
        Sdk.start();
        File prefs = new File(AppInfo.getDataDir(Sdk.app()), "shared_prefs");
        prefs.mkdirs();
        File settings = new File(prefs, "mipmSettings.xml");
        File other = new File(prefs, "other.xml");
        Files.write(settings.toPath(), new byte[300]);
        Files.write(other.toPath(), new byte[50]);
        // The 300-byte mipmSettings.xml is excluded from the shared-prefs entry, so only
        // other.xml's 50 bytes count.
        assertEquals(50, FileUtils.getTotalSize(CacheManager.getCacheEntries(Sdk.app()).get("shared-prefs").files,
                CacheManager.getCacheKeys()));

        AtomicInteger finished = new AtomicInteger();
        CacheManager.clearCacheKeys(Sdk.app(), Arrays.asList("shared-prefs"), (status, total, progress, msg) -> {
            if (status == 1) {
                // The total reported at status 1 is the 50 bytes actually cleaned, and the
                // settings file survives.
                finished.set((int) total);
            }
        });
        Sdk.waitFor(() -> finished.get() != 0);
        assertEquals(50, finished.get());
        assertTrue(settings.exists());
        assertFalse(other.exists());
    }

    @Test
    public void cacheCleanOfAnUnknownTagEndsAndTheNextCleanRuns() throws Exception {
        Sdk.start();
        File cacheFile = new File(Sdk.app().getCacheDir(), "c.bin");
        Files.write(cacheFile.toPath(), new byte[10]);
        for (String tag : Arrays.asList("no-such-tag", "box-cache")) {
            AtomicInteger done = new AtomicInteger();
            // The summed statuses reach 1 only when the end status arrives; the unknown tag must
            // still report its end so the box-cache clean runs and deletes the file.
            CacheManager.clearCacheKeys(Sdk.app(), Arrays.asList(tag), (status, total, progress, msg) -> done.addAndGet(status));
            Sdk.waitFor(() -> done.get() == 1);
        }
        assertFalse(cacheFile.exists());
    }

    @Test
    public void newlinesStayInsideOneEntry() throws Exception {
        // Text with a newline, a CRLF, a literal backslash-n and a trailing backslash round-trips,
        // and its encoding holds exactly one newline, the entry terminator.
        String text = "a\nb\r\nc\\n\\";
        assertEquals(text, LineCodec.decode(LineCodec.encode(text)));
        assertEquals(1, LineCodec.encode(text).split("\n", -1).length - 1);

        LogWriter writer = Sdk.start().getWriter();
        NativeInfo info = new NativeInfo(Log.INFO, "x");
        // A tag containing a newline still yields one entry, and the next entry stays separate:
        // two rows come back, the first with its newline restored.
        info.setTag("line1\nline2");
        writer.println(info, false);
        writer.println(new NativeInfo(Log.INFO, "next"), false);
        QueryResult r = Sdk.query(cb -> LogDatabase.getInstance(Sdk.app()).queryLatest(null, 5, 0, cb));
        assertEquals(2, r.logCount());
        assertEquals("line1\nline2", r.entityAt(0).tag);
    }

    @Test
    public void appendsStartAtTheEndOfAnEmptiedFile() throws Exception {
        File file = new File(Sdk.app().getCacheDir(), "lines.log");
        FileOps ops = new FileOps();
        assertTrue(ops.open(file));
        ops.writeLine("first");
        // After truncate the next line is written at offset 0, so the file holds only the encoded
        // second line.
        ops.truncate();
        ops.writeLine("second");
        assertEquals(LineCodec.encode("second"), new String(readFile(file), StandardCharsets.UTF_8));
        ops.close();
    }

    /**
     * A missing file reads as empty, so waitFor can poll before the file exists.
     */
    private static byte[] readFile(File f) {
        try {
            return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
