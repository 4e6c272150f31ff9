package example;

import android.app.Activity;

import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.Readers;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import host.Host;
import host.HostActivity;

import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/**
 * The RFID module on a Zebra handheld: `./run-module example.ZebraRfidExample example/zebra-rfid.json`.
 * Robolectric's device is not a Zebra one and has no reader, so this sets the brand and attaches a
 * reader; then it does what a script and the user would: connect, hold the trigger while tags come
 * into the field, release it, disconnect.
 */
public class ZebraRfidExample {

    public static void run(Activity activity) {
        ShadowBuild.setBrand("Zebra");
        RFIDReader reader = Readers.attach("RFD40").getRFIDReader();
        HostActivity host = (HostActivity) activity;
        UZModule module = Host.module(host, "com.galnovex.yzone.zebra.pda.ZebraPdaModule");
        print(Host.call(module, "rfidConnect", null));

        int from = Host.await(0, 0).size();
        System.out.println("trigger pressed; tags E20000001, E20000002, then E20000001 again");
        reader.pressTrigger();
        reader.present("E20000001", "E20000002");
        reader.present("E20000001");
        System.out.println("trigger released");
        reader.releaseTrigger();
        print(Host.await(from, 1000));

        print(Host.call(module, "rfidDisconnect", null));
        print(Host.call(module, "rfidDisconnect", null));
        Readers.attach(null);
    }

    private static void print(List<Host.Reply> replies) {
        for (Host.Reply r : replies) {
            System.out.println(r);
        }
    }
}
