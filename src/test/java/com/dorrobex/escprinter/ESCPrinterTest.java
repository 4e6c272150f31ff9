/*
 * Drives the ESC printer module through the Host under Robolectric. The tests cover scanning for
 * Bluetooth devices, asking to turn Bluetooth on, connecting over the shadow RFCOMM socket,
 * printing, polling printer state, and composing command bytes without sending them. Each call
 * goes in through Host.call as a method name plus JSON params. Tests then check the replies' ret
 * JSON, the bytes written to the socket's output sink, or the bytes buffered in printer.esc.
 * Replies sent from worker threads are caught by callAndWait, which keeps waiting past the replies
 * already seen. Connection state is held by the static Printer, so tearDown closes it after every
 * test.
 */
package com.dorrobex.escprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorrobex.escprinter.utils.Printer;
import com.dorrobex.escprinter.utils.Printer58Utils;
import com.dorrobex.escprinter.utils.Printer80Utils;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ESCPrinterTest {
    /**
     * The one address used for every connect, so socket() reaches the same shadow socket the
     * module writes to and reads from.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";

    private BluetoothAdapter adapter;
    private HostActivity host;
    private ESCPrinter printer;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on before the host starts, so search can scan at once; the
        // Bluetooth-off test switches it off again inside itself.
        shadowOf(adapter).setEnabled(true);
        host = Host.start();
        // The module is looked up by class name and cast, so tests can read its esc buffer
        // directly.
        printer = (ESCPrinter) Host.module(host, ESCPrinter.class.getName());
    }

    @After
    public void tearDown() {
        // Printer is used statically, so an open connection would outlive this test instance;
        // closing it makes each test start unconnected.
        Printer.close();
    }

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /**
     * Joins each reply's eventType with single spaces, so comparing with one name also proves
     * exactly one event came; two replies would give "ScanStarted ScanFinished".
     */
    private static String events(List<Host.Reply> replies) {
        StringBuilder sb = new StringBuilder();
        for (Host.Reply r : replies) {
            sb.append(r.ret.optString("eventType")).append(' ');
        }
        return sb.toString().trim();
    }

    private BluetoothSocket socket() throws IOException {
        // Robolectric hands out one socket for every RFCOMM connection.
        return adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /**
     * Reads only what is available now, so it never blocks, and a read result of -1 is clamped to
     * an empty array. Reading also empties the sink, so the next check sees only bytes written
     * after this one.
     */
    private static byte[] drain(InputStream in) throws IOException {
        byte[] b = new byte[in.available()];
        int n = in.read(b);
        return Arrays.copyOf(b, Math.max(n, 0));
    }

    @Test
    public void scanListsEveryDeviceFoundAndReportsStartAndFinish() throws Exception {
        // Called first in each event test, so search and connect events have a listener to go to.
        Host.call(printer, "addEventListener", null);
        List<Host.Reply> started = Host.call(printer, "search", null);
        assertEquals("ScanStarted", events(started));

        // The module's scan callback is taken from the shadow scanner and fed two results by hand,
        // with rssi -40 and -70.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), null, -40, 0));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("66:55:44:33:22:11"), null, -70, 0));
        // Gives the fed results 50 ms to be stored before they are read back.
        Host.idle(50);
        JSONArray during = Host.call(printer, "getScanResult", null).get(0).ret.getJSONArray("devices");
        assertEquals(2, during.length());
        // Devices keep the order they were found in: the first address is at index 0, and the
        // second result, with rssi -70, is at index 1.
        assertEquals("11:22:33:44:55:66", during.getJSONObject(0).getString("mac"));
        assertEquals(-70, during.getJSONObject(1).getInt("rssi"));

        assertEquals("ScanFinished", events(Host.call(printer, "stopSearch", null)));
        // Stopping the scan keeps the list, so both devices are still reported afterwards.
        assertEquals(2, Host.call(printer, "getScanResult", null).get(0).ret.getJSONArray("devices").length());
    }

    @Test
    public void searchWithBluetoothOffAsksToTurnItOnAndScansAfterwards() throws Exception {
        shadowOf(adapter).setEnabled(false);
        Host.call(printer, "addEventListener", null);
        // With Bluetooth off, search sends no reply and starts the enable request instead.
        assertTrue(Host.call(printer, "search", null).isEmpty());
        // Declining ends the search without asking again.
        Host.result(0, null);
        // Result code 0, the cancel value, ends that search and starts no second request.
        assertNull(shadowOf(host).peekNextStartedActivityForResult());
        // A fresh search asks again with the enable intent.
        Host.call(printer, "search", null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(host).peekNextStartedActivityForResult().intent.getAction());
        shadowOf(adapter).setEnabled(true);
        // Result -1, the OK value, with the adapter now on, starts the scan and replies
        // ScanStarted.
        assertEquals("ScanStarted", events(Host.result(-1, null)));
        Host.call(printer, "stopSearch", null);
    }

    @Test
    public void connectPrintStateAndClose() throws Exception {
        Host.call(printer, "addEventListener", null);
        // Connecting answers with the event named Conneced. callAndWait is needed because the
        // reply comes from a worker thread.
        assertEquals("Conneced", events(callAndWait(printer, "connectPrinter", json("{\"macAddress\":\"" + MAC + "\"}"))));

        Host.call(printer, "InitializePrinter", null);
        Host.call(printer, "addText", json("{\"text\":\"OK\\n\"}"));
        List<Host.Reply> sent = callAndWait(printer, "printer", null);
        assertEquals(true, sent.get(0).ret.get("status"));
        // The first receipt begins with the two bytes InitializePrinter added, so those calls
        // buffer until printer sends them.
        assertArrayEquals(new byte[]{0x1b, 0x40, 'O', 'K', '\n'}, drain(shadowOf(socket()).getOutputStreamSink()));
        // The next receipt is sent alone.
        Host.call(printer, "addText", json("{\"text\":\"B\"}"));
        callAndWait(printer, "printer", null);
        assertArrayEquals(new byte[]{'B'}, drain(shadowOf(socket()).getOutputStreamSink()));

        // The printer answers DLE EOT 2 with its offline cause byte.
        shadowOf(socket()).getInputStreamFeeder().write(0x00);
        // Each cause byte is written to the input feeder before the query, so it is already
        // waiting when the module reads. As asserted, 0x00 gives code 0, 0x20 gives -2 and 0x04
        // gives -3.
        assertEquals(0, stateCode());
        // Each getPrinterState call writes the three query bytes, so draining after the first call
        // shows exactly one query.
        assertArrayEquals(new byte[]{0x10, 0x04, 0x02}, drain(shadowOf(socket()).getOutputStreamSink()));
        shadowOf(socket()).getInputStreamFeeder().write(0x20);
        assertEquals(-2, stateCode());
        shadowOf(socket()).getInputStreamFeeder().write(0x04);
        assertEquals(-3, stateCode());
        // No answer at all.
        assertEquals(-1, stateCode());

        // closeConnect answers Disconnect, and state after it is -1, the same as the no-answer
        // case.
        assertEquals("Disconnect", events(Host.call(printer, "closeConnect", null)));
        assertEquals(-1, stateCode());
    }

    /**
     * Goes through callAndWait because the state answer comes from a worker thread, and returns
     * its code field.
     */
    private int stateCode() throws Exception {
        return callAndWait(printer, "getPrinterState", null).get(0).ret.getInt("code");
    }

    /** Calls method; replies sent from worker threads may come after Host.call's quiet time. */
    private static List<Host.Reply> callAndWait(UZModule m, String method, JSONObject params) {
        // Host.await(0, 0) is used only for its size, the number of replies so far, so the later
        // waits skip those replies.
        int from = Host.await(0, 0).size();
        List<Host.Reply> r = Host.call(m, method, params);
        // When Host.call comes back empty, this waits up to ten times 3000 ms for a reply after
        // index from. The list stays empty if none arrives.
        for (int i = 0; i < 10 && r.isEmpty(); i++) {
            r = Host.await(from, 3000);
        }
        return r;
    }

    @Test
    public void failedConnectionReportsFailure() throws Exception {
        // Closing the one shared shadow socket makes the module's connect fail.
        socket().close();
        Host.call(printer, "addEventListener", null);
        assertEquals("Failure", events(callAndWait(printer, "connectPrinter", json("{\"macAddress\":\"" + MAC + "\"}"))));
        // A failed connect leaves no port manager set.
        assertEquals(null, Printer.getPortManager());
    }

    @Test
    public void aDroppedLinkReportsDisconnectAndPrintingIsRefused() throws Exception {
        Host.call(printer, "addEventListener", null);
        callAndWait(printer, "connectPrinter", json("{\"macAddress\":\"" + MAC + "\"}"));
        // Sends the system ACL_DISCONNECTED broadcast for the connected device.
        host.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(MAC)));
        // The inner await gives the reply count so far; the outer one waits up to 1000 ms for the
        // reply after it.
        assertEquals("Disconnect", events(Host.await(Host.await(0, 0).size(), 1000)));
        // After the drop, printer answers status false.
        assertEquals(false, callAndWait(printer, "printer", null).get(0).ret.get("status"));
    }

    @Test
    public void printingBeforeConnectingAnswersAnError() throws Exception {
        Host.call(printer, "addText", json("{\"text\":\"x\"}"));
        Host.Reply r = callAndWait(printer, "printer", null).get(0);
        assertEquals(false, r.ret.get("status"));
        // The error message is compared as the module's literal text.
        assertEquals("请先连接打印机", r.err.getString("msg"));
    }

    @Test
    public void composesTheEscPosCommands() throws Exception {
        File png = new File(host.getFilesDir(), "logo.png");
        // A 16 by 1 image with its first 8 pixels black gives one raster row of two bytes, 0xff
        // then 0. The header before it holds the width in bytes, 16 / 8 = 2, and the height, 1.
        Bitmap bmp = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            bmp.setPixel(x, 0, Color.BLACK);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[][] calls = {
                {"InitializePrinter", "{}"},
                {"SelectJustification", "{\"justification\":1}"},
                {"SetCharcterSize", "{\"charctersize\":2}"},
                {"TurnEmphasizedModeOnOrOff", "{\"isBold\":true}"},
                {"addText", "{\"text\":\"票\"}"},
                {"PrintAndLineFeed", "{}"},
                {"PrintAndFeedLines", "{\"lines\":3}"},
                {"SelectPrintingPositionForHRICharacters", "{}"},
                {"SetBarcodeHeight", "{\"barcodeHeight\":80}"},
                {"SetBarcodeWidth", "{\"barcodeWidth\":2}"},
                {"addCODE128", "{\"barcode\":\"A1\"}"},
                {"addPrintQRCode", "{\"qrcode\":\"Q\",\"moduleSize\":5}"},
                {"drawImage", "{\"imagePath\":\"" + png.getPath() + "\",\"imageWidth\":16}"},
                {"addCutPaper", "{}"},
                {"addGeneratePlus", "{}"},
        };
        // Nothing is sent; every command is appended to printer.esc in call order and read back
        // once.
        for (String[] c : calls) {
            Host.call(printer, c[0], json(c[1]), 0);
        }
        // Text is encoded as GB18030, so the expected bytes are computed the same way; 票 takes
        // two.
        byte[] gb = "票".getBytes(Charset.forName("GB18030"));
        byte[] expected = {
                0x1b, 0x40,
                0x1b, 0x61, 1,
                0x1d, 0x21, 0x11,
                0x1b, 0x45, 1,
                gb[0], gb[1],
                0x0a,
                0x1b, 0x64, 3,
                0x1d, 0x48, 2,
                0x1d, 0x68, 80,
                0x1d, 0x77, 2,
                0x1d, 0x68, 0x3c, 0x1d, 0x77, 1, 0x1d, 0x6b, 73, 4, '{', 'B', 'A', '1',
                0x1d, 0x28, 0x6b, 3, 0, 49, 69, 49,
                0x1d, 0x28, 0x6b, 3, 0, 49, 67, 5,
                0x1d, 0x28, 0x6b, 4, 0, 49, 80, 48, 'Q',
                0x1d, 0x28, 0x6b, 3, 0, 49, 81, 48,
                0x1d, 0x76, 0x30, 0, 2, 0, 1, 0, (byte) 0xff, 0,
                0x1d, 0x56, 0,
                0x1b, 0x70, 0, (byte) 0xff, (byte) 0xff,
        };
        // The buffer holds everything since the module was made, so the array must match call for
        // call.
        assertArrayEquals(expected, printer.esc.getCommand());
    }

    @Test
    public void columnLinesAt58And80mmCountChineseAsTwo() throws Exception {
        // A 58 mm line is 32 columns and each Chinese character counts as two: 4 + 23 + 5 = 32.
        assertEquals("名称" + spaces(23) + "12.50\n", Printer58Utils.printTwoData("名称", "12.50"));
        // Three columns at 0, 10 and the right edge; four at 0, 12, 24 and the right edge.
        assertEquals("苹果" + spaces(6) + "x2" + spaces(16) + "5.00\n",
                Printer58Utils.printThreeData("苹果", "x2", "5.00"));
        // An 80 mm line is 48 columns: 4 + 8 reaches 12, 4 + 8 reaches 24, and 4 + 16 + 4 fills
        // 48. On 58 mm, three columns give 4 + 6 = 10, 10 + 2 + 16 = 28 and 28 + 4 = 32.
        assertEquals("商品" + spaces(8) + "单价" + spaces(8) + "数量" + spaces(16) + "小计\n",
                Printer80Utils.printFourData("商品", "单价", "数量", "小计"));
        // A column that runs past the next one's start is followed by one space.
        assertEquals("一二三四五六七八九十一二三四五六 1\n", Printer58Utils.printTwoData("一二三四五六七八九十一二三四五六", "1"));

        // paperType 1 selects the 80 mm layout, as 4 + 43 + 1 = 48 columns shows. The line lands
        // in the esc buffer as GB18030 text.
        Host.call(printer, "addTexts", json("{\"paperType\":1,\"texts\":[\"合计\",\"9\"]}"), 0);
        assertEquals("合计" + spaces(43) + "9\n", new String(printer.esc.getCommand(), Charset.forName("GB18030")));
    }

    private static String spaces(int n) {
        char[] c = new char[n];
        Arrays.fill(c, ' ');
        return new String(c);
    }

    @Test
    public void requestBlePermissionAsksForTheBluetoothPermissions() {
        Host.call(printer, "requestBlePermission", null, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // The request goes out with code 1001 and must include all three Bluetooth permissions.
        assertEquals(1001, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE)));
    }
}
