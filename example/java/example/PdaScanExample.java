package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galnovex.yzone.PDAUtil;
import com.galnovex.yzone.manager.ScanManager;
import com.galnovex.yzone.util.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

/**
 * PDA scanning on a handheld of one brand: `./run-module example.PdaScanExample example/pda-scan.json`.
 * The calls file names the brand (and manufacturer), the scanner's own broadcast (its action, the extras
 * that carry the code and its type) and the codes to scan. This does the device's part: it sets the
 * brand and sends the scanner's broadcasts; ScanManager's managers turn them into the standard events,
 * which are printed as the app receives them.
 */
public class PdaScanExample {
    private static int events;

    public static void run(Activity unused) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject device = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("calls")).toPath()), "UTF-8"));
        ShadowBuild.setBrand(device.getString("brand"));
        ShadowBuild.setManufacturer(device.optString("manufacturer"));
        System.out.println("isPDA " + PDAUtil.isPDA() + " brand " + PDAUtil.getBrand());
        System.out.println("storage " + StorageUtil.getStoragePath(app, null));
        System.out.println("reserved " + StorageUtil.getReservedStoragePath(app, "scan"));
        System.out.println("temp " + StorageUtil.getTempDir(app));
        System.out.println("images " + StorageUtil.getImageStoragePath(app, null));

        IntentFilter filter = new IntentFilter("com.pda.barcode.ACTION_ON_BARCODE_EVENT");
        filter.addAction("com.pda.barcode.ACTION_ON_FAILURE_EVENT");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events++;
                System.out.println("event " + intent.getAction() + " data=" + intent.getStringExtra("data")
                        + " barcodeType=" + intent.getStringExtra("barcodeType"));
            }
        }, filter);

        ScanManager.init(app);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("to scanner " + sent.getAction() + (sent.getPackage() == null ? "" : " package " + sent.getPackage()));
        }
        JSONArray codes = device.getJSONArray("codes");
        for (int i = 0; i < codes.length(); i++) {
            scan(app, device, codes.getString(i));
        }
        ScanManager.release(app);
        System.out.println("released");
        int before = events;
        scan(app, device, codes.getString(0));
        System.out.println("events after release: " + (events - before));
    }

    private static void scan(Application app, JSONObject device, String code) throws Exception {
        System.out.println("scan \"" + code + "\"");
        Intent scan = new Intent(device.getString("scanAction")).putExtra(device.getString("codeKey"), code);
        Object type = device.opt("type");
        if (type instanceof Integer) {
            scan.putExtra(device.getString("typeKey"), (int) (Integer) type);
        } else if (type != null) {
            scan.putExtra(device.getString("typeKey"), type.toString());
        }
        app.sendBroadcast(scan);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
