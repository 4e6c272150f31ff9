/*
 * Routes scanner setup and teardown to the vendor-specific manager that matches the device's build
 * brand, so callers only call init and release here. Both methods walk the same ordered chain of
 * string comparisons and stop at the first match. A device matching nothing is left untouched. The
 * local enum supplies most of the strings, and the remaining entries come from the shared enum in
 * PDAUtil. release repeats the lookup to reach the manager that init chose, so both should be
 * called with a comparable context.
 */
package com.galnovex.yzone.manager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pda.barcode.manager.SunmiScanManager;
import com.galnovex.yzone.PDAUtil;

/**
 * 扫描管理器
 */
public class ScanManager {

    enum PDA {

        HONEYWELL("Honeywell"),
        NEWLAND("Newland"),
        ZEBRA("Zebra"),
        UNITECH("Unitech_Electronics"),
        SUNMI("SUNMI"),
        ALPS("alps"),
        ZLTD("zltd");

        private String name;

        PDA(String name) {
            this.name = name;
        }
    }

    /**
     * 初始化PDA扫描配置
     */
    public static void init(Context context) {
        String brand = Build.BRAND;
        Log.i("pdascan", "init 开始"+brand);
        if (PDA.HONEYWELL.name.equals(brand)) {

            HoneyWellScanManager.init(context);

        } else if (PDA.NEWLAND.name.equals(brand)) {

            NewlandScanManager.init(context);

        } else if (PDA.ZEBRA.name.equals(brand)) {

            ZebraManager.init(context);

        } else if (PDA.UNITECH.name.equals(Build.MANUFACTURER)) {

            UnitechScanManager.init(context);

        } else if (PDA.SUNMI.name.equals(brand)) {

            SunmiScanManager.getInstance().init(context);

        } else if (PDA.ALPS.name.equals(brand)) {

            AlpsScanManager.init(context);

        } else if (PDA.ZLTD.name.equals(brand)) {

            ZltdScanManager.init(context);

        } else if (PDAUtil.PDA.HIKVISION.name.equals(brand) || PDAUtil.PDA.HIKVISION1.name.equals(brand)) {

            HIKScanManager.init(context);

        } else if (PDAUtil.PDA.XIAOBANG.name.equals(brand)) {

            XiaoBangScanManager.init(context);

        }
    }

    /**
     * 释放资源
     */
    public static void release(Context context) {
        Log.i("pdascan", "ScanManager release...");
        String brand = Build.BRAND;
        if (PDA.HONEYWELL.name.equals(brand)) {

            HoneyWellScanManager.release(context);

        } else if (PDA.NEWLAND.name.equals(brand)) {

            NewlandScanManager.release(context);

        } else if (PDA.ZEBRA.name.equals(brand)) {

            ZebraManager.release(context);

        } else if (PDA.UNITECH.name.equals(Build.MANUFACTURER)) {

            UnitechScanManager.release(context);

        } else if (PDA.SUNMI.name.equals(brand)) {

            SunmiScanManager.getInstance().release(context);

        } else if (PDA.ZLTD.name.equals(brand)) {

            ZltdScanManager.release(context);

        }
    }
}
