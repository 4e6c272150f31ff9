// Stand-in for the label printer maker's SDK (not served by any registry): finds printers through
// Android's Bluetooth discovery. Every device found is reported, once; discovery ends when the
// adapter says so, or after DISCOVERY_MS when it does not.
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zebra.sdk.comm.ConnectionException;

import java.util.HashSet;
import java.util.Set;

public class BluetoothDiscoverer {
    private static final long DISCOVERY_MS = 12000;

    public static void findPrinters(final Context context, final DiscoveryHandler handler)
            throws ConnectionException {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new ConnectionException("Bluetooth is off");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final Set<String> seen = new HashSet<>();
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            private boolean done;

            @Override
            public void onReceive(Context c, Intent intent) {
                if (done) {
                    return;
                }
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && seen.add(device.getAddress())) {
                        handler.foundPrinter(new DiscoveredPrinterBluetooth(device.getAddress(),
                                friendlyName(device, intent)));
                    }
                } else {
                    done = true;
                    main.removeCallbacksAndMessages(this);
                    context.unregisterReceiver(this);
                    handler.discoveryFinished();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
        try {
            if (!adapter.startDiscovery()) {
                context.unregisterReceiver(receiver);
                handler.discoveryError("Bluetooth discovery could not start");
                return;
            }
        } catch (SecurityException e) {
            context.unregisterReceiver(receiver);
            handler.discoveryError(e.getMessage());
            return;
        }
        main.postAtTime(new Runnable() {
            @Override
            public void run() {
                adapter.cancelDiscovery();
                receiver.onReceive(context, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
        }, receiver, SystemClock.uptimeMillis() + DISCOVERY_MS);
    }

    private static String friendlyName(BluetoothDevice device, Intent intent) {
        String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
        if (name == null) {
            try {
                name = device.getName();
            } catch (SecurityException e) {
                name = null;
            }
        }
        return name == null ? device.getAddress() : name;
    }
}
