// Stand-in for the receipt printer maker's SDK (not served by any registry): what to connect to
// and who hears about it.
package com.gprinter.bean;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;

public class PrinterDevices {
    private Context context;
    private ConnMethod connMethod;
    private String macAddress;
    private Command command;
    private CallbackListener callbackListener;

    public Context getContext() {
        return context;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Command getCommand() {
        return command;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    /** The remote device's Bluetooth name, or null when it is not known. */
    public String getBlueName() {
        try {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress).getName();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "PrinterDevices{connMethod=" + connMethod + ", macAddress=" + macAddress
                + ", command=" + command + "}";
    }

    public static class Build {
        private final PrinterDevices devices = new PrinterDevices();

        public Build setContext(Context context) {
            devices.context = context;
            return this;
        }

        public Build setConnMethod(ConnMethod connMethod) {
            devices.connMethod = connMethod;
            return this;
        }

        public Build setMacAddress(String macAddress) {
            devices.macAddress = macAddress;
            return this;
        }

        public Build setCommand(Command command) {
            devices.command = command;
            return this;
        }

        public Build setCallbackListener(CallbackListener callbackListener) {
            devices.callbackListener = callbackListener;
            return this;
        }

        public PrinterDevices build() {
            return devices;
        }
    }
}
