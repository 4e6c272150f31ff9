/*
 * Reads -Dmodule and -Dcalls, fills ${server} and ${dir} into the calls text and starts the host.
 * A class that is not a UZModule runs through its static run(Activity) and then the host finishes;
 * otherwise each calls entry is handled by the first key it has, in the order method, serve,
 * result, open, wait, print, and the replies that step returns are printed. An entry with none of
 * these keys does nothing.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import backend.StandInServer;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

/**
 * The start: `./run-module <class> <calls.json>` runs this under Robolectric with -Dmodule and -Dcalls.
 * It starts the host, constructs the module, runs the calls file and prints each reply on one line.
 */
@RunWith(RobolectricTestRunner.class)
public class RunModule {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("module");
        // Made absolute so getParent yields a directory for ${dir} even for a bare file name.
        File file = new File(System.getProperty("calls")).getAbsoluteFile();
        StandInServer server = Host.server();
        // Replaced in the raw text before parsing, so a placeholder works inside any string, e.g.
        // "${dir}/a.png" becomes a path next to the calls file.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("${server}", server.url()).replace("${dir}", file.getParent());
        HostActivity host = Host.start();
        Class<?> c = Class.forName(name);
        if (!UZModule.class.isAssignableFrom(c)) {
            // run must be public, static and take an Activity; its exceptions arrive wrapped in
            // InvocationTargetException.
            c.getMethod("run", Activity.class).invoke(null, host);
            Host.finish();
            return;
        }
        UZModule module = Host.module(host, name);
        System.out.println("started " + name);
        JSONArray calls = new JSONArray(text);
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            List<Host.Reply> replies = null;
            if (call.has("method")) {
                System.out.println("call " + call.getString("method") + " " + call.optJSONObject("params"));
                // A "wait" on the entry replaces the 3000 ms default for this call.
                replies = Host.call(module, call.getString("method"), call.optJSONObject("params"),
                        call.optLong("wait", 3000));
            } else if (call.has("serve")) {
                Object body = call.opt("body");
                // "file" wins over "body"; a missing body serves an empty response, and a
                // non-string body such as an object is served as its JSON text.
                byte[] bytes = call.has("file") ? Files.readAllBytes(new File(call.getString("file")).toPath())
                        : String.valueOf(body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                server.hold(call.getString("serve"), call.optInt("status", 200),
                        call.optString("type", "application/json"), bytes);
            } else if (call.has("result")) {
                JSONObject result = call.getJSONObject("result");
                JSONObject extras = result.optJSONObject("extras");
                Intent data = null;
                if (extras != null) {
                    data = new Intent();
                    Bundle bundle = new Bundle();
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object v = extras.get(key);
                        // org.json gives decimals as Double and integers that fit as Integer, so
                        // {"n":5,"ok":true} stores an int and a boolean; larger integers and
                        // anything else are stored as strings.
                        if (v instanceof Double) {
                            bundle.putDouble(key, (Double) v);
                        } else if (v instanceof Integer) {
                            bundle.putInt(key, (Integer) v);
                        } else if (v instanceof Boolean) {
                            bundle.putBoolean(key, (Boolean) v);
                        } else {
                            bundle.putString(key, String.valueOf(v));
                        }
                    }
                    data.putExtras(bundle);
                }
                System.out.println("result " + result);
                // Without resultCode the result is RESULT_OK.
                replies = Host.result(result.optInt("resultCode", Activity.RESULT_OK), data);
            } else if (call.has("open")) {
                System.out.println("opened " + Host.open().getClass().getName());
                // The copy is cleared so the open step prints no replies; they stay in Host's
                // list.
                replies = Host.await(0, 0);
                replies.clear();
            } else if (call.has("wait")) {
                // Runs the looper for that many milliseconds without collecting replies.
                Host.idle(call.getLong("wait"));
            } else if (call.has("print")) {
                for (StandInServer.Received r : server.received(call.getString("path"))) {
                    String body = r.text();
                    // Bodies longer than 400 characters are cut to 400 and end in "...".
                    System.out.println("received " + r.method + " " + r.path + (r.query == null ? "" : "?" + r.query)
                            + " " + (body.length() > 400 ? body.substring(0, 400) + "..." : body));
                }
            }
            if (replies != null) {
                for (Host.Reply reply : replies) {
                    System.out.println(reply);
                }
            }
        }
        Host.finish();
        System.out.println("finished " + name);
    }
}
