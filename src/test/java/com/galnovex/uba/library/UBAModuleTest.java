/*
 * Drives the analytics module through Host against StandInServer, which answers the config and
 * ubaInfo paths and records every request posted to it. Each test calls module methods through
 * call(), which then waits on ThreadService's executors so the run file is written before any
 * assert reads it. body() then reads the current run file's ubaBody, and uploaded() reads the
 * encrypted payload a report posted. Most tests begin with setConfig, which stores the report host
 * (see the first test) and reads openUba from the config answer (see the fourth test).
 */
package com.galnovex.uba.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.StandInServer;
import host.Host;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class UBAModuleTest {

    private static final String CONFIG = "/proxy/server/uba/collect/config";
    private static final String UBA_INFO = "/proxy/server/uba/collect/ubaInfo";

    private final StandInServer server = Host.server();
    private UZModule module;

    @Before
    public void setUp() {
        // The server is shared by the whole process, so answers and requests left by the previous
        // test are dropped first. openUba true lets events be written, and code 0 answers every
        // upload unless a test holds another answer.
        server.clear();
        server.hold(CONFIG, "{\"openUba\":true,\"timestamp\":1000}");
        server.hold(UBA_INFO, "{\"code\":0}");
        module = Host.module(Host.start(), "com.galnovex.plugin.uba.UBAModule");
        // the library's singletons outlive a test; each test has its own application and data dir
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        EventList.getInstance().clearList();
    }

    private void call(String method, String params) throws Exception {
        // Host.call can come back before the module's work on ThreadService is done, so drain() is
        // what lets the file reads after it see the result.
        Host.call(module, method, new JSONObject(params));
        drain();
    }

    /** Waits until both executors of ThreadService have run what was queued. */
    private static void drain() throws Exception {
        // An empty task is submitted to each executor and awaited. mReportExecutor is visited both
        // before and after mEventExecutor, so work the event executor hands on to it is also
        // waited for.
        for (String name : new String[]{"mReportExecutor", "mEventExecutor", "mReportExecutor"}) {
            Field f = ThreadService.class.getDeclaredField(name);
            f.setAccessible(true);
            ((ExecutorService) f.get(ThreadService.getInstance())).submit(() -> { }).get();
        }
    }

    private void config() throws Exception {
        call("setConfig", "{\"reportHost\":\"" + server.url() + "\",\"interval\":600}");
    }

    private static JSONObject body() throws Exception {
        String run = FileService.getInstance().readUBAContent();
        // An empty run file gives an empty object, so a test can check that nothing was written
        // with length() == 0.
        return run.isEmpty() ? new JSONObject() : new JSONObject(run).getJSONObject("ubaBody");
    }

    /**
     * index counts only requests to UBA_INFO, in arrival order; the posted JSON carries the
     * encrypted body under dataAes.
     */
    private String uploaded(int index) throws Exception {
        List<StandInServer.Received> posts = server.received(UBA_INFO);
        return new JSONObject(new String(posts.get(index).body, StandardCharsets.UTF_8)).getString("dataAes");
    }

    @Test
    public void setConfigStoresHostRotatesRunFileAndUploads() throws Exception {
        // A run file left over from earlier, holding a ubaBody. After setConfig that ubaBody must
        // have been posted, encrypted with AESUtils, and both the run file and the stored files
        // must be empty.
        JSONObject old = new JSONObject().put("reportHost", server.url())
                .put("ubaBody", new JSONObject().put("s", new JSONObject().put("k", "v")));
        FileService.getInstance().writeUBAContent(old.toString());

        config();

        assertEquals(server.url(), UBAUtils.getHost());
        assertFalse(server.received(CONFIG).isEmpty());
        assertEquals(AESUtils.encrypt(old.getJSONObject("ubaBody").toString()), uploaded(0));
        assertEquals("", FileService.getInstance().readUBAContent());
        assertTrue(FileService.getInstance().getAllFiles().isEmpty());
    }

    @Test
    public void setAttrsReplacesHeaderAttributes() throws Exception {
        // The attrs given to setConfig reach the event header, as the appid check shows; a later
        // setAttrs must change the header of the next event.
        call("setConfig", "{\"reportHost\":\"" + server.url() + "\",\"attrs\":{\"appid\":\"a1\"}}");
        call("addEvent", "{\"servicecode\":\"home\",\"en\":\"HBClick\",\"bid\":\"b1\"}");
        assertEquals("a1", body().getJSONArray("home").getJSONObject(0).getJSONObject("header").getString("appid"));

        call("setAttrs", "{\"tid\":\"t2\"}");
        call("addEvent", "{\"servicecode\":\"home\",\"en\":\"HBClick\",\"bid\":\"b1\"}");

        JSONObject header = body().getJSONArray("home").getJSONObject(0).getJSONObject("header");
        assertEquals("t2", header.getString("tid"));
    }

    @Test
    public void addEventGroupsByServicecodeAndBidWithDeviceHeader() throws Exception {
        config();
        call("setAttrs", "{\"tid\":\"t1\",\"userId\":\"u\"}");
        call("addEvent", "{\"servicecode\":\"home\",\"en\":\"HBClick\",\"bid\":\"b1\"}");
        // This event has the same servicecode and bid as the first, so it joins that group's
        // content instead of opening a new group; dtxt is kept per event, in order.
        call("addEvent", "{\"servicecode\":\"home\",\"en\":\"HBClick\",\"bid\":\"b1\",\"dtxt\":\"x\"}");
        // No bid is given here, yet the header of the "me" group must still carry a non-empty bid.
        call("addEvent", "{\"servicecode\":\"me\",\"en\":\"HBPageview\"}");

        JSONObject body = body();
        assertEquals(1, body.getJSONArray("home").length());
        JSONObject group = body.getJSONArray("home").getJSONObject(0);
        JSONObject header = group.getJSONObject("header");
        assertEquals("t1", header.getString("tid"));
        assertEquals("android", header.getString("pfm"));
        assertEquals("b1", header.getString("bid"));
        assertEquals(2, group.getJSONArray("content").length());
        assertEquals("x", group.getJSONArray("content").getJSONObject(1).getString("dtxt"));
        // eid is filled in for each event even though addEvent was given none.
        assertFalse(group.getJSONArray("content").getJSONObject(0).getString("eid").isEmpty());
        assertFalse(body.getJSONArray("me").getJSONObject(0).getJSONObject("header").getString("bid").isEmpty());
    }

    @Test
    public void eventWithoutServicecodeOrTidIsNotWritten() throws Exception {
        config();
        // No tid has been set yet, so this event is dropped; the next event has attributes but no
        // servicecode and is dropped too.
        call("addEvent", "{\"servicecode\":\"early\",\"en\":\"HBClick\"}");
        call("setAttrs", "{\"appid\":\"a1\"}");
        call("addEvent", "{\"en\":\"HBClick\"}");
        assertEquals(0, body().length());

        // Holding the config path again replaces its answer, so the next setConfig reads openUba
        // false, and later events are not written even with a tid.
        server.hold(CONFIG, "{\"openUba\":false}");
        config();
        call("setAttrs", "{\"tid\":\"t1\"}");
        call("addEvent", "{\"servicecode\":\"off\",\"en\":\"HBClick\"}");
        assertEquals(0, body().length());
    }

    @Test
    public void reportPostsEncryptedBodyAndDeletesFile() throws Exception {
        config();
        call("setAttrs", "{\"tid\":\"t1\"}");
        call("addEvent", "{\"servicecode\":\"home\",\"en\":\"HBClick\"}");
        // The expected upload is the encryption of the run file's ubaBody as it stands before
        // report.
        String expected = AESUtils.encrypt(body().toString());

        call("report", "{}");

        assertEquals(expected, uploaded(0));
        assertTrue(FileService.getInstance().getAllFiles().isEmpty());
    }

    @Test
    public void failedReportKeepsStoredFile() throws Exception {
        // A 500 answer to the upload: report must try exactly once and keep the run as a stored
        // file with exactly the run file's content.
        server.hold(UBA_INFO, 500, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        config();
        call("setAttrs", "{\"tid\":\"t1\"}");
        call("addEvent", "{\"servicecode\":\"home\",\"en\":\"HBClick\"}");
        String run = FileService.getInstance().readUBAContent();

        call("report", "{}");

        assertEquals(1, server.received(UBA_INFO).size());
        List<String> files = FileService.getInstance().getAllFiles();
        assertEquals(1, files.size());
        assertEquals(run, FileService.getInstance().readFile(files.get(0)));
    }

    @Test
    public void addRequestEventRecordsHBRequest() throws Exception {
        config();
        call("setAttrs", "{\"tid\":\"t1\"}");
        // resHeader arrives as a JSON string inside the JSON, and attrs comes back as a string
        // that holds JSON as well.
        UBAAnalysis.addRequestEvent(new JSONObject("{\"servicecode\":\"net\"}"), new JSONObject(
                "{\"url\":\"http://h/api\",\"method\":\"GET\",\"resHeader\":\"{\\\"request_time\\\":0.2,"
                        + "\\\"traceId\\\":\\\"tr\\\"}\",\"sendReqTime\":1000,\"receiveResTime\":1500,"
                        + "\"responseEndTime\":1600}"));
        // addRequestEvent is called directly rather than through call(), so the executors are
        // drained by hand.
        drain();

        JSONObject event = body().getJSONArray("net").getJSONObject(0).getJSONArray("content").getJSONObject(0);
        assertEquals("HBRequest", event.getString("en"));
        JSONObject attrs = new JSONObject(event.getString("attrs"));
        assertEquals("http://h/api", attrs.getString("rurl"));
        assertEquals("GET", attrs.getString("m"));
        assertEquals("tr", attrs.getString("traceid"));
        // The expected numbers fit es = receiveResTime − sendReqTime = 1500 − 1000 = 500, tcd =
        // responseEndTime − receiveResTime = 1600 − 1500 = 100, and tnt = es less request_time in
        // milliseconds, 500 − 0.2 × 1000 = 300.
        assertEquals(300.0, attrs.getDouble("tnt"), 0.001);
        assertEquals(500, attrs.getLong("es"));
        assertEquals(100, attrs.getLong("tcd"));
    }

    @Test
    public void verifyAsksLogsForEid() throws Exception {
        config();
        // The held key includes the query, and StandInServer matches path plus query before it
        // tries the bare path.
        server.hold("/proxy/server/uba/logs?eId=e1", 200, "text/plain", "log of e1".getBytes(StandardCharsets.UTF_8));

        assertEquals("log of e1", UBAAnalysis.verify("e1"));
        // Nothing is held for e2, so the server replies 404 and verify gives an empty string.
        assertEquals("", UBAAnalysis.verify("e2"));
    }
}
