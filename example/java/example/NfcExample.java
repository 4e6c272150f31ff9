package example;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * Runs the NFC module's calls file (-Dcalls, e.g. example/nfc.json) on a host whose NFC hardware is
 * Robolectric's adapter shadow, present and switched on:
 * `./run-module example.NfcExample example/nfc.json`. Besides the method, open and result entries it takes
 * {"tag":{"tech":"NfcV","id":"0102E0"}} (a tag held to the reader) and {"nfcEnabled":false}.
 */
public class NfcExample {
    private static final List<String> TECHS = Arrays.asList("", "NfcA", "NfcB", "IsoDep", "NfcF", "NfcV");

    public static void run(Activity unused) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The host RunModule started before the hardware was there cached an NFC service without an
        // adapter; a device has its NFC from boot, so the application's service cache is emptied.
        Object[] cache = ReflectionHelpers.getField(app.getBaseContext(), "mServiceCache");
        Arrays.fill(cache, null);
        Arrays.fill((int[]) ReflectionHelpers.getField(app.getBaseContext(), "mServiceInitializationStateArray"), 0);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        UZModule nfc = Host.module(Host.start(), "com.dorrobex.mtlnfc.NfcApiInvoker");
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(new File(System.getProperty("calls")).toPath()), "UTF-8"));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            int from = Host.await(0, 0).size();
            if (call.has("method")) {
                System.out.println("call " + call.getString("method") + " " + call.optJSONObject("params"));
                Host.call(nfc, call.getString("method"), call.optJSONObject("params"));
            } else if (call.has("open")) {
                System.out.println("opened " + Host.open().getClass().getName());
            } else if (call.has("result")) {
                System.out.println("result " + call.getJSONObject("result"));
                Host.result(call.getJSONObject("result").optInt("resultCode"), null);
            } else if (call.has("nfcEnabled")) {
                shadowOf(adapter).setEnabled(call.getBoolean("nfcEnabled"));
                System.out.println("nfcEnabled " + adapter.isEnabled());
            } else if (call.has("tag")) {
                JSONObject tag = call.getJSONObject("tag");
                System.out.println("tag " + tag);
                shadowOf(adapter).dispatchTagDiscovered(tag(TECHS.indexOf(tag.getString("tech")), tag.getString("id")));
            }
            for (Host.Reply reply : Host.await(from, 1000)) {
                System.out.println(reply);
            }
        }
    }

    private static Tag tag(int tech, String hex) {
        byte[] id = new byte[hex.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", from(byte[].class, id),
                from(int[].class, new int[]{tech}), from(Bundle[].class, new Bundle[]{new Bundle()}),
                from(long.class, 0L));
    }
}
