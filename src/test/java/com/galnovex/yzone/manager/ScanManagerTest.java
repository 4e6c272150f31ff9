/*
 * Checks that ScanManager turns each PDA brand's own scan broadcast into one standard broadcast. A
 * code comes out as BARCODE, with the code in "data" and its type as a string in "barcodeType"; an
 * empty code comes out as FAILURE. A receiver registered before each test collects the standard
 * broadcasts, and scan() sends one broadcast and returns what came out. Two smaller tests cover
 * how PDAUtil tells a PDA by brand or manufacturer, and which folders StorageUtil picks depending
 * on external storage state and the write permission.
 */
package com.galnovex.yzone.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.galnovex.yzone.PDAUtil;
import com.galnovex.yzone.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    private static final String BARCODE = "com.pda.barcode.ACTION_ON_BARCODE_EVENT";
    private static final String FAILURE = "com.pda.barcode.ACTION_ON_FAILURE_EVENT";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> events = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(BARCODE);
        filter.addAction(FAILURE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    private Intent scan(Intent brandIntent) {
        events.clear();
        app.sendBroadcast(brandIntent);
        // Broadcasts are delivered on the main looper, so it is idled until every queued delivery,
        // including ScanManager's rebroadcast, has run; null means nothing standard came out.
        shadowOf(Looper.getMainLooper()).idle();
        return events.isEmpty() ? null : events.get(0);
    }

    @Test
    public void eachBrandsScanComesOutAsTheStandardEventUntilReleased() {
        Object[][] brands = {
                // brand, manufacturer, scan broadcast with code "A1", expected type, released by ScanManager
                {"Honeywell", "", new Intent("com.galnovex.yzone.honeywell.BARCODE_DATA").putExtra("codeId", "j"), "j", true},
                {"Newland", "", new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE_TYPE", 3), "3", true},
                {"Zebra", "", new Intent("com.galnovex.yzone.zebra.SCAN")
                        .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-CODE128"), "LABEL-TYPE-CODE128", true},
                {"other", "Unitech_Electronics", new Intent("unitech.scanservice.data").putExtra("type", "QR"), "QR", true},
                {"SUNMI", "", new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("type", "EAN13"), "EAN13", true},
                {"alps", "", new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcodeType", (byte) 1), "1", false},
                {"zltd", "", new Intent("com.zltd.decode.DecodeResult").putExtra("type", "QR"), "QR", true},
                {"HIKVISION", "", new Intent("com.service.scanner.data").putExtra("codeTypeName", "QR"), "QR", false},
                {"SUPOIN", "", new Intent("com.android.server.scannerservice.broadcast").putExtra("codeTypeName", "QR"), "QR", false},
        };
        // For the brand row with the same index, holds the extra in which that brand's broadcast
        // carries the code, so the two arrays must stay in the same order.
        String[] codeKeys = {"data", "SCAN_BARCODE1", "com.symbol.datawedge.data_string", "text", "data",
                "barcode_string", "data", "ScanCode", "scannerdata"};
        for (int i = 0; i < brands.length; i++) {
            // The brand, and for the Unitech row the manufacturer, change each round, so init runs
            // again afterwards for the device just set.
            ShadowBuild.setBrand((String) brands[i][0]);
            ShadowBuild.setManufacturer((String) brands[i][1]);
            ScanManager.init(app);
            // The same broadcast with an empty code, which must come out as FAILURE.
            Intent empty = new Intent((Intent) brands[i][2]).putExtra(codeKeys[i], "");
            Intent result = scan(new Intent((Intent) brands[i][2]).putExtra(codeKeys[i], "A1"));
            String brand = (String) brands[i][0];
            assertEquals(brand, BARCODE, result.getAction());
            assertEquals(brand, "A1", result.getStringExtra("data"));
            // Newland's int 3 and alps's byte 1 come out as the strings "3" and "1".
            assertEquals(brand, brands[i][3], result.getStringExtra("barcodeType"));
            assertEquals(brand, FAILURE, scan(empty).getAction());
            // Only rows marked true are checked after release: their raw broadcast must then give
            // no standard event at all.
            if ((Boolean) brands[i][4]) {
                ScanManager.release(app);
                assertEquals(brand, null, scan((Intent) brands[i][2]));
            }
        }
    }

    @Test
    public void aPdaIsKnownByBrandOrManufacturer() {
        ShadowBuild.setBrand("Honeywell");
        assertTrue(PDAUtil.isPDA());
        assertEquals("Honeywell", PDAUtil.getBrand());
        ShadowBuild.setBrand("google");
        // ShadowBuild values persist within the test, so with brand google the manufacturer alone
        // makes this a PDA, and changing it to Google makes it not one.
        ShadowBuild.setManufacturer("Unitech_Electronics");
        assertTrue(PDAUtil.isPDA());
        ShadowBuild.setManufacturer("Google");
        assertFalse(PDAUtil.isPDA());
    }

    @Test
    public void storagePathsUseExternalStorageOnlyWhenMountedAndPermitted() {
        // With external storage mounted and the write permission granted, the reserved, temp and
        // image paths all lie on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertEquals(app.getExternalFilesDir("x"), StorageUtil.getReservedStoragePath(app, "x"));
        assertEquals(new File(app.getExternalFilesDir(null), "galnovex/temp").getPath(), StorageUtil.getTempDir(app));
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/galnovex/YouZone",
                StorageUtil.getImageStoragePath(app, null));

        // Once the permission is denied, every path moves under the app's internal files dir, and
        // the image folder is created there by the call.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertEquals(new File(app.getFilesDir(), "galnovex/x"), StorageUtil.getReservedStoragePath(app, "x"));
        // An empty name gives the galnovex folder itself.
        assertEquals(new File(app.getFilesDir(), "galnovex"), StorageUtil.getStoragePath(app, ""));
        String images = StorageUtil.getImageStoragePath(app, null);
        assertEquals(app.getFilesDir().getPath() + "/galnovex/image", images);
        assertTrue(new File(images).isDirectory());
    }
}
