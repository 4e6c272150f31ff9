/*
 * Decides whether the running device is one of a fixed set of handheld scanner devices. It
 * compares the device's build brand and manufacturer against the strings held in the enum.
 */
package com.galnovex.yzone;

import android.os.Build;
import android.util.Log;

public class PDAUtil {

    public enum PDA {

        HONEYWELL("Honeywell"),
        NEWLAND("Newland"),
        ZEBRA("Zebra"),
        UNITECH("Unitech_Electronics"),
        ENPUTE("PAMS-4"),
        SUNMI("SUNMI"),
        ALPS("alps"),
        ZLTD("zltd"),
        UNIS("UNIS"),
        HIKVISION("HIKVISION"),
        HIKVISION1("Android"),
        XIAOBANG("SUPOIN");

        public String name;

        PDA(String name) {
            this.name = name;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static boolean isPDA() {
        String brand = getBrand();
        Log.d("PDAUtil", "brand:" + brand);
        String manufacturer = Build.MANUFACTURER;
        for (PDA pda : PDA.values()) {
            // Either field matching is enough, and the comparison is exact and case-sensitive, so
            // a device with a generic brand but a listed manufacturer still counts.
            if (pda.name.equals(brand) || pda.name.equals(manufacturer)) {
                return true;
            }
        }
        return false;
    }

}
