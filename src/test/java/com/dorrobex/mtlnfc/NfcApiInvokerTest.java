/*
 * Drives the NFC module through a test host under Robolectric: each test invokes a module method
 * by name with Host.call and checks the JSON replies collected for it. Setup turns on the NFC
 * system feature and enables the shadow adapter before the host starts, so the module sees working
 * hardware unless a test switches it off. Tag reads dispatch mock tags on the shadow adapter and
 * then wait for the reply, because it comes after the call has returned. Sheets opened by init are
 * fetched with Host.open so that their views and finishing state can be checked.
 */
package com.dorrobex.mtlnfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.Host;
import host.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class NfcApiInvokerTest {
    /**
     * Technology codes passed to createMockTag as each mock tag's single technology; tags built
     * with NFC_V get their id reported byte-reversed.
     */
    private static final int NFC_A = 1;
    private static final int NFC_V = 5;

    /**
     * Rebuilt for every test by the setup method, so adapter state set in one test does not carry
     * into the next.
     */
    private NfcAdapter adapter;
    private HostActivity host;
    private UZModule nfc;

    @Before
    public void enabledNfcHardware() {
        // Feature and enabled state are set before the host starts, so the module's first support
        // and open checks report true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        host = Host.start();
        nfc = Host.module(host, "com.dorrobex.mtlnfc.NfcApiInvoker");
    }

    /**
     * Builds a tag through the hidden createMockTag factory with one technology, an empty extras
     * bundle for it and native handle 0; the id bytes become the tag id that replies print in hex.
     */
    private static Tag tag(int tech, byte... id) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", from(byte[].class, id),
                from(int[].class, new int[]{tech}), from(Bundle[].class, new Bundle[]{new Bundle()}),
                from(long.class, 0L));
    }

    private List<Host.Reply> read(Tag tag) {
        // Takes the current reply count before dispatching and waits up to 1000 for replies from
        // that index on, so replies from earlier calls are not returned.
        int from = Host.await(0, 0).size();
        shadowOf(adapter).dispatchTagDiscovered(tag);
        return Host.await(from, 1000);
    }

    @Test
    public void checksAnswerStatusOrTheResourceText() {
        assertEquals("{\"status\":true}", Host.call(nfc, "isSupportNFC", null).get(0).ret.toString());
        assertEquals("{\"status\":true}", Host.call(nfc, "isOpenNFC", null).get(0).ret.toString());
        // With hardware reported absent, isSupportNFC answers status false in ret and the
        // not-supported resource text in err.msg.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Host.Reply reply = Host.call(nfc, "isSupportNFC", null).get(0);
        assertEquals(false, reply.ret.optBoolean("status", true));
        assertEquals(host.getString(R.string.mtlnfc_nfc_not_support), reply.err.optString("msg"));
    }

    @Test
    public void aDisabledAdapterAnswersTheNotOpenError() {
        shadowOf(adapter).setEnabled(false);
        String notOpen = host.getString(R.string.mtlnfc_nfc_not_open);
        assertEquals(notOpen, Host.call(nfc, "isOpenNFC", null).get(0).err.optString("msg"));
        assertEquals(notOpen, Host.call(nfc, "init", null).get(0).err.optString("msg"));
        // A disabled adapter makes init answer the error without starting any activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void openNfcAnswersTheAdapterStateOnReturn() {
        // openNFC answers nothing at once; it launches the NFC settings screen for a result and
        // answers only when that result comes back.
        assertTrue(Host.call(nfc, "openNFC", null).isEmpty());
        assertEquals(Settings.ACTION_NFC_SETTINGS,
                shadowOf(host).peekNextStartedActivityForResult().intent.getAction());
        // The reply reflects the adapter state at return time, false here, even though the result
        // code is cancelled.
        shadowOf(adapter).setEnabled(false);
        assertEquals("{\"status\":false}", Host.result(Activity.RESULT_CANCELED, null).get(0).ret.toString());
    }

    @Test
    public void initOpensTheSheetThatReadsTagsShowsTipsAndCancels() throws Exception {
        // init answers nothing immediately; its reply arrives with the first tag read while the
        // sheet is open.
        assertTrue(Host.call(nfc, "init", null).isEmpty());
        Activity sheet = Host.open();
        assertTrue(sheet instanceof NFCInnerActivity1);

        // an NfcV id is byte-reversed
        Host.Reply reply = read(tag(NFC_V, (byte) 0x01, (byte) 0x02, (byte) 0xE0)).get(0);
        assertEquals("init", reply.method);
        // Worked example: id bytes 01 02 E0 reversed give E0 02 01, printed as E00201.
        assertEquals("{\"status\":true,\"id\":\"E00201\"}", reply.ret.toString());

        Host.call(nfc, "setTips", new JSONObject("{\"tips\":\"Hold still\",\"tipsColor\":\"#ff0000\",\"isShake\":true}"));
        TextView tips = sheet.findViewById(R.id.tv_tips);
        assertEquals("Hold still", tips.getText().toString());
        // The tipsColor value #ff0000 parses to Color.RED.
        assertEquals(Color.RED, tips.getCurrentTextColor());

        sheet.findViewById(R.id.tv_cancel).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void initNfcReadsTagsWithoutTheSheet() {
        assertTrue(Host.call(nfc, "initNFC", null).isEmpty());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // ids of other technologies are not reversed
        Host.Reply reply = read(tag(NFC_A, (byte) 0x0A, (byte) 0x1B)).get(0);
        assertEquals("initNFC", reply.method);
        assertEquals("{\"status\":true,\"id\":\"0A1B\"}", reply.ret.toString());
    }

    @Test
    public void theDispatchSheetReadsTheTagFilledIntoItsIntent() throws Exception {
        // The sheet takes its module context from a static field, so the field is set before the
        // activity is built.
        NFCInnerActivity.uzModuleContext = Host.context("sheet", null);
        ActivityController<NFCInnerActivity> sheet = Robolectric.buildActivity(NFCInnerActivity.class).setup();
        // Sends the adapter's dispatch PendingIntent with a tag-discovered intent; the activity
        // start this produces is taken from the application and handed to the sheet through
        // newIntent, where the tag is read.
        shadowOf(adapter).getIntent().send(sheet.get(), 0,
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag(NFC_A, (byte) 0x0A)));
        sheet.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("{\"status\":true,\"id\":\"0A\"}", Host.await(0, 1000).get(0).ret.toString());
    }

    @Test
    public void unInitClosesTheSheetAndStopsReading() {
        Host.call(nfc, "init", null);
        Activity sheet = Host.open();
        // Reader mode is on while the init sheet is open; unInit both finishes the sheet and
        // leaves reader mode.
        assertTrue(shadowOf(adapter).isInReaderMode());
        Host.call(nfc, "unInit", null);
        assertTrue(sheet.isFinishing());
        assertFalse(shadowOf(adapter).isInReaderMode());
    }
}
