/*
 * Base for the modules' Bluetooth discovery and printing. Before either operation it walks a chain
 * of checks: Bluetooth runtime permissions on Android 12 and later, fine location, the GPS
 * provider, then Bluetooth itself. It answers 405 with a reason at the first check that fails.
 * Only when all pass does it register the subclass's receiver and start the operation chosen by
 * CODE_DISCOVER or CODE_PRINT.
 */
package com.galnovex.yzone.zebra.print

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import com.uzmap.pkg.uzcore.UZWebView
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext
import com.galnovex.yzone.apicloud.YZoneUZModule
import com.galnovex.yzone.permission.PermissionHelper
import com.galnovex.yzone.util.BluetoothUtil

abstract class ZebraBluetoothModule(webView: UZWebView?) : YZoneUZModule(webView) {

    /**
     * Used for both the Bluetooth and the location permission requests.
     */
    val requestCode = 1000

    abstract fun registerDiscoverReceiver()

    abstract fun discover()

    abstract fun registerPrintReceiver()

    abstract fun print()

    /**
     * code is passed unchanged to requestLocationPermission; below Android 12 the Bluetooth
     * permission check is skipped entirely.
     */
    open fun requestPermission(context: UZModuleContext, code: Int) {
        // From Android 12 (S), scan, connect and advertise are runtime permissions. If any is
        // missing, this reports 405, asks for all three and ends the call, so the JS side must
        // call again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionHelper.hasPermission(context.getContext(), scan)
                || !PermissionHelper.hasPermission(context.getContext(), connect)
                || !PermissionHelper.hasPermission(context.getContext(), advertise)
            ) {
                callback("405", "蓝牙附近的设备权限未开启", null)
                // The reply goes out before the dialog appears, and the dialog's outcome is not
                // awaited here.
                ActivityCompat.requestPermissions(activity(),
                    arrayOf<String>(scan, connect, advertise), requestCode)
                return
            }

        }
        requestLocationPermission(context, code)

    }


    /**
     * The checks run in order: location permission, GPS provider on, then Bluetooth on. The first
     * failure reports 405 and returns.
     */
    fun requestLocationPermission(context: UZModuleContext, code: Int) {
        if (!PermissionHelper.hasPermission(context.getContext(), ACCESS_FINE_LOCATION)) {
            callback("405", "定位权限未开启", null)
            ActivityCompat.requestPermissions(activity(),
                arrayOf<String>(ACCESS_FINE_LOCATION), requestCode)
            return
        }
        val locationManager = context?.getContext()
            ?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS must be switched on even when the permission is granted; no settings screen is
        // opened, and the call just ends.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            callback("405", "定位未开启", null)
            return
        }
        //判断蓝牙是否支持并且关闭
        if (!BluetoothUtil.isBluetoothSupported() || !BluetoothUtil.isBluetoothEnabled()) {
            // The request to turn Bluetooth on does not wait, so this call still ends with 405.
            BluetoothUtil.openBluetooth()
            callback("405", "蓝牙未开启", null)
            return
        }
        Log.d("TEST","TEST----requestPermission method")
        // For example, with every check passing and code 2, only registerPrintReceiver and print
        // run; the two codes are tested separately.
        if (code == CODE_DISCOVER) {
            Log.d("TEST","TEST----requestPermission method CODE_DISCOVER")
            // Receivers are registered before the operation starts so that its result broadcasts
            // reach them. A code other than the two constants does nothing.
            registerDiscoverReceiver()
            discover()
        }
        if (code == CODE_PRINT) {
            Log.d("TEST","TEST----requestPermission method CODE_PRINT")
            registerPrintReceiver()
            print()
        }
    }

    companion object {
        /**
         * Operation codes matched in requestLocationPermission.
         */
        val CODE_DISCOVER = 1
        val CODE_PRINT = 2

        // 检查和获得蓝牙的扫描、连接、广播权限
        val scan = "android.permission.BLUETOOTH_SCAN"
        val connect = "android.permission.BLUETOOTH_CONNECT"
        val advertise = "android.permission.BLUETOOTH_ADVERTISE"

    }

}
