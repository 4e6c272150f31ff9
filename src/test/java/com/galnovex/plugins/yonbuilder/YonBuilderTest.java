package com.galnovex.plugins.yonbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.StandInServer;
import host.Host;
import host.HostActivity;

import com.deepe.sdk.WebShare;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class YonBuilderTest {

    private static final String NEWEST = "/esn-resource/mobile/resource/get_newest";

    private final StandInServer server = Host.server();
    private final Context app = RuntimeEnvironment.getApplication();
    private HostActivity host;
    private UZModule module;

    @Before
    public void setUp() throws Exception {
        // YonPreference keeps the first context it is given; each test has its own application
        Field f = YonPreference.class.getDeclaredField("sDefaultPreference");
        f.setAccessible(true);
        f.set(null, null);
        server.clear();
        // Clearing the token and domain globals keeps a value saved in one test from starting a
        // download in the next.
        WebShare.setGlobalData("yht_access_token", null);
        WebShare.setGlobalData("iuapApcomFile", null);
        host = Host.start();
        module = Host.module(host, "com.galnovex.plugins.yonbuilder.YonBuilder");
    }

    private List<Host.Reply> call(String method, String params) throws Exception {
        return Host.call(module, method, new JSONObject(params));
    }

    /**
     * Waits at most 250 × 20 ms, about 5 s, without asserting. Callers check the result
     * afterwards.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Host.idle(20);
        }
    }

    /** Runs the module's start (the preset copy) and returns the local TNS path it keeps. */
    private String initTns() {
        TnsGzipUpdateManager.initAsync(app);
        // The path setting is polled until it is not empty. If it is never written, the method
        // returns an empty string.
        await(() -> !TnsGzipUpdateManager.getPreString(app, TnsGzipUpdateManager.TNS_ABS_PATH_KEY).isEmpty());
        return TnsGzipUpdateManager.getPreString(app, TnsGzipUpdateManager.TNS_ABS_PATH_KEY);
    }

    private static Object webShare(String field) throws Exception {
        Field f = WebShare.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void setUserAgentSetsWebViewAgent() throws Exception {
        call("setUserAgent", "{\"userAgent\":\"DemoApp/1.0\"}");
        assertEquals("DemoApp/1.0", host.webView.getSettings().getUserAgentString());
    }

    @Test
    public void saveDomainSetsPublishHost() throws Exception {
        call("saveDomain", "{\"domain\":\"https://publish.example\"}");
        assertEquals("https://publish.example", webShare("sPublishHost"));
    }

    @Test
    public void setConfigSetsPrivacyUpdate() throws Exception {
        // Starts from true, so the false read back can only come from setConfig.
        WebShare.setPrivacyUpdateEnabled(true);
        call("setConfig", "{\"privacyUpdateEnabled\":false}");
        assertEquals(false, webShare("sPrivacyUpdateEnabled"));
    }

    @Test
    public void exclusiveTokenAndDomainDownloadNewTnsOnce() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("new.js"));
            out.write("//new".getBytes(StandardCharsets.UTF_8));
        }
        String newest = "{\"error_code\":\"0\",\"data\":{\"id\":\"tns-2\",\"zipPath\":\"z/\",\"zipdetailurl\":\""
                + server.url() + "/tns-2.zip\"}}";
        server.hold(NEWEST, newest);
        server.hold("/tns-2.zip", 200, "application/zip", zip.toByteArray());
        File abs = new File(initTns());

        call("saveExclusiveYhtInfo", "{\"yht_access_token\":\"tok\"}");
        // A token alone does not send a request. The request goes out only once the domain is
        // saved too.
        assertTrue(server.received(NEWEST).isEmpty());
        call("saveExclusiveDomain", "{\"data\":{\"iuapApcomFile\":\"" + server.url() + "\"}}");
        File unzipped = new File(abs, "tns/new.js");
        await(unzipped::exists);

        assertTrue(unzipped.exists());
        // The token saved earlier travels in the request's query string.
        assertTrue(server.received(NEWEST).get(0).query.contains("yht_access_token=tok"));
        assertEquals("tns-2", TnsGzipUpdateManager.getPreString(app, "tns_zip_id"));
        assertEquals("z/", TnsGzipUpdateManager.getTnsZipPath(app));
        assertEquals(server.url(), YonPreference.get(app).getString("iuapApcomFile", null));

        // the same id again: asked, nothing fetched
        call("saveExclusiveDomain", "{\"data\":{\"iuapApcomFile\":\"" + server.url() + "\"}}");
        // After the second request arrives, idles 300 ms more to give any unwanted download time
        // to show up. The zip must still have been fetched only once.
        await(() -> server.received(NEWEST).size() == 2);
        Host.idle(300);
        assertEquals(2, server.received(NEWEST).size());
        assertEquals(1, server.received("/tns-2.zip").size());
    }

    @Test
    public void loadExtendAnswersLocalTnsPath() throws Exception {
        String abs = initTns();

        List<Host.Reply> replies = call("loadExtend", "{}");

        JSONObject ret = replies.get(0).ret;
        assertTrue(ret.getBoolean("success"));
        assertEquals(abs, ret.getString("msg"));
        // The path the module answers with is the preset copy's path and contains tns.js.
        assertTrue(abs.endsWith(TnsGzipUpdateManager.TNS_REPLACEMENT_FLAG));
        assertTrue(new File(abs, "tns.js").exists());
    }

    @Test
    public void mtlverKeepsNewerVersion() throws Exception {
        List<Host.Reply> replies = call("mtlver", "{\"path\":\"widget://mtl/6.3.0/\"}");

        // Only a path is given, yet the answer is 6.3.0, and the path is stored along with a
        // creation time above 0.
        assertEquals("6.3.0", replies.get(0).ret.getString("msg"));
        assertEquals("widget://mtl/6.3.0/", YonPreference.get(app).getMtlPath());
        assertTrue(YonPreference.get(app).getMtlCreatetime() > 0);
    }

    @Test
    public void mtlverWithOlderVersionKeepsStored() throws Exception {
        List<Host.Reply> replies = call("mtlver", "{\"version\":\"6.2.9\",\"path\":\"widget://old/\"}");

        // The stored 6.2.14 wins over 6.2.9, because the last parts are compared as numbers, 14
        // against 9. Compared as strings, "9" would sort after "14". The older call's path is not
        // stored.
        assertEquals("6.2.14", replies.get(0).ret.getString("msg"));
        assertEquals("6.2.14", YonPreference.get(app).getMtlVersion());
        assertEquals(null, YonPreference.get(app).getMtlPath());
    }

    @Test
    public void presetTnsUnzipsIntoBoxAndAnswers() throws Exception {
        List<Host.Reply> replies = call("presetTNS", "{}");

        String box = UZCoreUtil.makeRealPath("box://", null) + "WorkBench/ESNMoreResourcesH5App/";
        assertTrue(replies.get(0).ret.getBoolean("success"));
        assertEquals(box + TnsGzipUpdateManager.TNS_REPLACEMENT_FLAG, replies.get(0).ret.getString("msg"));
        assertTrue(new File(box + TnsGzipUpdateManager.TNS_REPLACEMENT_FLAG, "tns.js").exists());
        // Only the unpacked tns.js remains, and no tns.zip is left in the preset directory.
        assertFalse(new File(box + TnsGzipUpdateManager.TNS_REPLACEMENT_FLAG, "tns.zip").exists());
        // already preset: answered the same
        assertTrue(call("presetTNS", "{}").get(0).ret.getBoolean("success"));
    }
}
