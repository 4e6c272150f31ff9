/*
 * Connects the Zebra RFID module to a reader attached through Readers, then drives that reader by
 * pressing and releasing its trigger and presenting tag IDs. Replies from the module are read
 * through Host, whose reply list grows across the test, so Host.await(n, ...) returns the replies
 * from position n on. Each test ends with onClean and with no reader attached.
 */
package com.galnovex.yzone.zebra.pda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.Readers;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import host.Host;
import host.HostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZebraPdaModuleTest {
    private HostActivity host;
    private ZebraPdaModule module;
    private RFIDReader reader;

    @Before
    public void setUp() {
        // The module only answers on a Zebra device, as the last test shows.
        ShadowBuild.setBrand("Zebra");
        reader = Readers.attach("RFD40").getRFIDReader();
        host = Host.start();
        module = (ZebraPdaModule) Host.module(host, ZebraPdaModule.class.getName());
    }

    @After
    public void tearDown() {
        module.onClean();
        Readers.attach(null);
    }

    private static JSONObject ret(List<Host.Reply> replies) {
        assertEquals(1, replies.size());
        return replies.get(0).ret;
    }

    /** Calls method; replies sent from worker threads may come after Host.call's quiet time. */
    private static List<Host.Reply> callAndWait(UZModule m, String method, JSONObject params) {
        // Counts the replies so far, so that only replies to this call are awaited; it retries up
        // to ten times, 3 s each, while none has come.
        int from = Host.await(0, 0).size();
        List<Host.Reply> r = Host.call(m, method, params);
        for (int i = 0; i < 10 && r.isEmpty(); i++) {
            r = Host.await(from, 3000);
        }
        return r;
    }

    @Test
    public void connectThenEachTriggerReleaseReportsTheTagsReadOncePerPress() throws Exception {
        assertTrue(ret(callAndWait(module, "rfidConnect", null)).getBoolean("status"));
        assertTrue(reader.isConnected());

        reader.pressTrigger();
        // E2001 is seen twice in one press but reported once, in order of first sight. The connect
        // reply sits at position 0, so this report is at 1.
        reader.present("E2001", "E2002");
        reader.present("E2001");
        reader.releaseTrigger();
        JSONObject first = ret(Host.await(1, 1000));
        assertEquals("onTagRead", first.getString("eventType"));
        JSONArray tags = first.getJSONArray("result");
        assertEquals(2, tags.length());
        assertEquals("E2001", tags.getJSONObject(0).getString("tagID"));
        assertEquals("E2002", tags.getJSONObject(1).getString("tagID"));

        // A tag in the field while the trigger is up is not read; the next press starts afresh.
        reader.present("E2003");
        reader.pressTrigger();
        reader.present("E2001");
        reader.releaseTrigger();
        // Position 2: the second release reports only E2001, not E2003, which was present while
        // the trigger was up.
        JSONArray second = ret(Host.await(2, 1000)).getJSONArray("result");
        assertEquals(1, second.length());
        assertEquals("E2001", second.getJSONObject(0).getString("tagID"));

        // Connecting again while connected only reports it.
        assertTrue(ret(callAndWait(module, "rfidConnect", null)).getBoolean("status"));
    }

    @Test
    public void disconnectAnswersTrueOnlyWhenConnected() throws Exception {
        callAndWait(module, "rfidConnect", null);
        // rfidDisconnect answers within Host.call's own wait, so it needs no callAndWait.
        assertTrue(ret(Host.call(module, "rfidDisconnect", null)).getBoolean("status"));
        assertFalse(reader.isConnected());
        assertFalse(ret(Host.call(module, "rfidDisconnect", null)).getBoolean("status"));
    }

    @Test
    public void cleanDisposesTheReader() {
        callAndWait(module, "rfidConnect", null);
        module.onClean();
        assertFalse(reader.isConnected());
    }

    @Test
    public void noReaderOrAnotherBrandGetsNoReply() {
        Readers.attach(null);
        // With no reader, or on a brand other than Zebra, rfidConnect sends no reply at all rather
        // than a false status.
        assertTrue(Host.call(module, "rfidConnect", null).isEmpty());

        Readers.attach("RFD40");
        ShadowBuild.setBrand("google");
        assertTrue(Host.call(module, "rfidConnect", null).isEmpty());
    }
}
