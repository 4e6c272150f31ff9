/*
 * Exercises the Zebra Bluetooth printer module against Robolectric's Bluetooth adapter. It covers
 * the permission and Bluetooth checks, printer discovery through broadcasts, and printing images,
 * whose bytes are read back from the device's RFCOMM socket. Most tests first call grantEverything
 * so the module gets past its checks. A listing is answered only when discovery ends and printing
 * answers from a worker thread, so those calls wait for replies with Host.await or callAndWait.
 */
package com.galnovex.yzone.zebra.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.zebra.bluetooth.ZebraBluetoothManager;

import host.Host;
import host.HostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ZebraPrinterModuleTest {
    private static final String MAC = "AC:3F:A4:00:11:22";
    // 12 x 3 greyscale PNG: row 0 has 8 black dots then 4 white, row 1 is white, row 2 black.
    private static final String PNG_12X3 = "iVBORw0KGgoAAAANSUhEUgAAAAwAAAADCAAAAACCSLHuAAAAFElEQVR4nGNggIL/QAAmYIABGQAAWtoP8VAQPewAAAAASUVORK5CYII=";

    private BluetoothAdapter adapter;
    private HostActivity host;
    private ZebraPrinterModule module;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on by default; bluetoothOffAnswers405 turns it off itself.
        shadowOf(adapter).setEnabled(true);
        host = Host.start();
        module = (ZebraPrinterModule) Host.module(host, ZebraPrinterModule.class.getName());
    }

    @After
    public void tearDown() {
        module.onClean();
    }

    private void grantEverything() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the three Bluetooth permissions and fine location, and switches GPS on, so no
        // permission or location check stops the call.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Calls method; replies sent from worker threads may come after Host.call's quiet time. */
    private static List<Host.Reply> callAndWait(UZModule m, String method, JSONObject params) {
        // Replies already present are skipped, and up to ten waits of 3 s each are made while none
        // has come.
        int from = Host.await(0, 0).size();
        List<Host.Reply> r = Host.call(m, method, params);
        for (int i = 0; i < 10 && r.isEmpty(); i++) {
            r = Host.await(from, 3000);
        }
        return r;
    }

    @Test
    public void missingBluetoothPermissionAnswers405AndAsksForIt() throws Exception {
        List<Host.Reply> r = Host.call(module, "zebraPrinterList", null);
        assertEquals(1, r.size());
        assertEquals("405", r.get(0).ret.getString("code"));
        // With nothing granted, the module answers 405 at once and asks the activity for exactly
        // three permissions.
        assertTrue(shadowOf(host).getLastRequestedPermission().requestedPermissions.length == 3);
    }

    @Test
    public void bluetoothOffAnswers405() throws Exception {
        grantEverything();
        shadowOf(adapter).setEnabled(false);
        List<Host.Reply> r = Host.call(module, "zebraPrinterList", null);
        assertEquals("405", r.get(0).ret.getString("code"));
        assertEquals("蓝牙未开启", r.get(0).ret.getString("msg"));
    }

    @Test
    public void printerListHasEachPrinterDiscovered() throws Exception {
        grantEverything();
        // No reply yet, because the list is answered only when discovery finishes.
        assertTrue(Host.call(module, "zebraPrinterList", null).isEmpty());
        // Waits up to 50 × 100 ms for the module to start discovery, so the device found below is
        // reported into a running discovery.
        for (int i = 0; i < 50 && !adapter.isDiscovering(); i++) {
            Host.idle(100);
        }

        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        host.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, "ZQ520"));
        Host.idle(100);
        host.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        List<Host.Reply> r = Host.await(0, 3000);

        // The final reply is taken as the list answer.
        JSONObject ret = r.get(r.size() - 1).ret;
        assertEquals("0", ret.getString("code"));
        JSONArray data = ret.getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("ZQ520", data.getJSONObject(0).getString("name"));
        // serialNumber is the Bluetooth address of the device found.
        assertEquals(MAC, data.getJSONObject(0).getString("serialNumber"));
    }

    @Test
    public void twoModulesListingAtOnceBothGetAnAnswer() throws Exception {
        grantEverything();
        ZebraPrinterModule other = (ZebraPrinterModule) Host.module(host, ZebraPrinterModule.class.getName());
        try {
            Host.call(module, "zebraPrinterList", null);
            Host.call(other, "zebraPrinterList", null);
            // the end of a discovery, as ZebraBluetoothManager tells it
            host.sendBroadcast(new Intent(ZebraPrinterModule.ZEBRA_BLUETOOTH_DISCOVERY_FINISH));
            // The single broadcast must answer both pending list calls, one reply each.
            assertEquals(2, Host.await(0, 3000).size());
        } finally {
            other.onClean();
        }
    }

    @Test
    public void emptyImagesAnswer400() throws Exception {
        // No images at all gives 400 with the param_invalid text even though no permission was
        // granted, so the parameters are checked first.
        List<Host.Reply> r = Host.call(module, "zebraPrintImage", new JSONObject().put("serialNumber", MAC));
        assertEquals("400", r.get(0).ret.getString("code"));
        assertEquals(host.getString(com.galnovex.yzone.zebra.R.string.param_invalid), r.get(0).ret.getString("msg"));
    }

    @Test
    public void printSendsEachImageAsAZplGraphicField() throws Exception {
        grantEverything();
        // One image carries a data URL prefix and one is bare. Both must produce the same field,
        // so the prefix is dropped before decoding.
        JSONArray images = new JSONArray().put("data:image/png;base64," + PNG_12X3).put(PNG_12X3);
        List<Host.Reply> r = callAndWait(module, "zebraPrintImage",
                new JSONObject().put("images", images).put("serialNumber", MAC));
        assertEquals("0", r.get(0).ret.getString("code"));
        assertEquals("打印成功", r.get(0).ret.getString("data"));

        InputStream sink = shadowOf(adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID()))
                .getOutputStreamSink();
        byte[] b = new byte[sink.available()];
        String sent = new String(b, 0, sink.read(b), StandardCharsets.US_ASCII);
        // 12 dots per row need 2 bytes and 3 rows make 6 bytes, hence ^GFA,6,6,2. Black dots are 1
        // bits: row 0 with 8 black then 4 white gives FF00, the white row gives 0000, and the
        // black row gives FFF0, whose last 4 bits are padding.
        String field = "^XA^FO0,0^GFA,6,6,2,FF000000FFF0^FS^XZ";
        // Each image is sent as its own ^XA…^XZ label, one after the other.
        assertEquals(field + field, sent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageThatIsNoPictureAnswers12006() throws Exception {
        grantEverything();
        // "hello" in Base64, and an image string cut short
        for (String image : new String[]{"aGVsbG8=", PNG_12X3.substring(0, 9)}) {
            List<Host.Reply> r = callAndWait(module, "zebraPrintImage",
                    new JSONObject().put("images", new JSONArray().put(image)).put("serialNumber", MAC));
            assertEquals("12006", r.get(0).ret.getString("code"));
        }
    }

    @Test
    public void failedConnectionAnswers12001AndEndsThePrintThread() throws Exception {
        grantEverything();
        // "printer-1" is not a Bluetooth address, so connecting fails and the module answers
        // 12001.
        List<Host.Reply> r = callAndWait(module, "zebraPrintImage",
                new JSONObject().put("images", new JSONArray().put(PNG_12X3)).put("serialNumber", "printer-1"));
        assertEquals("12001", r.get(0).ret.getString("code"));
        String printThread = ZebraBluetoothManager.class.getName() + "$print";
        // Polls up to 50 × 20 ms until no thread has a stack frame in ZebraBluetoothManager$print
        // or in a class nested in it.
        boolean alive = true;
        for (int i = 0; i < 50 && alive; i++) {
            Host.idle(20);
            alive = Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                    .anyMatch(f -> f.getClassName().startsWith(printThread));
        }
        assertFalse(alive);
    }
}
