/*
 * Bridges JavaScript calls to Zebra Bluetooth discovery and printing. The two jsmethod entry
 * points store the call context and parameters, then pass to requestPermission with a discover or
 * print code. The overriding hooks register broadcast receivers on the stored context and start
 * work through ZebraBluetoothManager. Results come back only as broadcasts: discovery hits build
 * up in mPrinterList until a finish or error action reports through callback, and print success or
 * error reports the same way. Every final broadcast calls onClean, which empties the list and
 * unregisters the receivers, so the next request registers them again.
 */
package com.galnovex.yzone.zebra.print

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import com.uzmap.pkg.uzcore.UZWebView
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext
import com.galnovex.yzone.util.LogUtil
import com.galnovex.yzone.zebra.R
import com.zebra.bluetooth.ZebraBluetoothManager

class ZebraPrinterModule(webView: UZWebView?) : ZebraBluetoothModule(webView) {
    /**
     * Each found printer becomes a map with keys "name" and "serialNumber". The latter holds the
     * broadcast's "macAddress" extra, and a missing extra becomes an empty string. The list fills
     * between the start of discovery and its finish or error, and onClean clears it.
     */
    private var mPrinterList = arrayListOf<MutableMap<String, String>>()


    //绑定上下文
    private var context: Context? = null


    //蓝牙打印的image
    private var mImageString: String? = null

    /**
     * 打印机蓝牙mac地址
     */
    private var mSerialNumber: String? = null

    /**
     * Registration flags of this instance's receivers; only onClean sets them back to false.
     */
    val mReceiverRegistered: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Stores both contexts for later callbacks and receiver registration, then requests permission
     * with CODE_DISCOVER. The printer list is not returned here; it arrives later through
     * mReceiverDiscover.
     */
    fun jsmethod_zebraPrinterList(uzModuleContext: UZModuleContext) {
        Log.d("TEST", "TEST----zebraPrinterList method")
        this.uzModuleContext = uzModuleContext
        this.context = uzModuleContext.getContext()
        requestPermission(uzModuleContext, CODE_DISCOVER)
    }

    /**
     * Reads "images" and "serialNumber". If either is null or empty, it replies with code "400"
     * and the param_invalid string and returns before requestPermission, so this call starts no
     * print.
     */
    fun jsmethod_zebraPrintImage(uzModuleContext: UZModuleContext) {
        Log.d("TEST", "TEST----zebraPrintImage method")
        this.uzModuleContext = uzModuleContext
        this.context = uzModuleContext.getContext()
        mImageString = uzModuleContext.optString("images")
        mSerialNumber = uzModuleContext.optString("serialNumber")
        Log.d("TEST", "TEST---mImageString:" + mImageString + ";mSerialNumber:" + mSerialNumber)
        if (TextUtils.isEmpty(mImageString)
            || TextUtils.isEmpty(mSerialNumber)
        ) {
            val msg = context?.resources?.getString(R.string.param_invalid)
            callback("400", msg, null)
            return
        }

        requestPermission(uzModuleContext, CODE_PRINT)
    }


    /**
     * The flag stored under this key stops a second registration of the same receiver while a
     * request is open. Only onClean sets it back to false.
     */
    override fun registerDiscoverReceiver() {
        val isRegistered = mReceiverRegistered[ZEBRA_BLUETOOTH_DISCOVERY_IS_REGISTERED]
        if (isRegistered != true) {
            if (null != context) {
                //注册Receiver，只需注册一遍
                //注册搜索设备的Receiver
                val intentFilter = IntentFilter()
                intentFilter.addAction(ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS)
                intentFilter.addAction(ZEBRA_BLUETOOTH_DISCOVERY_FINISH)
                intentFilter.addAction(ZEBRA_BLUETOOTH_DISCOVERY_ERROR)
                context!!.registerReceiver(mReceiverDiscover, intentFilter)
            }
            mReceiverRegistered[ZEBRA_BLUETOOTH_DISCOVERY_IS_REGISTERED] = true
        }
    }


    /**
     * Starts discovery, whose results arrive later as the three discovery actions. It does nothing
     * if no context has been stored.
     */
    override fun discover() {
        if (null != context) {
            ZebraBluetoothManager.discovery(context!!)
        }
    }


    override fun registerPrintReceiver() {
        val isRegistered = mReceiverRegistered[ZEBRA_BLUETOOTH_PRINT_IS_REGISTERED]
        if (isRegistered != true) {
            if (null != context) {
                //注册打印的Receiver
                val intentFilter = IntentFilter()
                intentFilter.addAction(ZEBRA_BLUETOOTH_PRINT_SUCCESS)
                intentFilter.addAction(ZEBRA_BLUETOOTH_PRINT_ERROR)
                context!!.registerReceiver(mReceiverPrint, intentFilter)
            }
            mReceiverRegistered[ZEBRA_BLUETOOTH_PRINT_IS_REGISTERED] = true
        }
    }

    /**
     * Both values come from jsmethod_zebraPrintImage, which replies "400" and skips
     * requestPermission when either one is empty.
     */
    override fun print() {
        if (null != context) {
            ZebraBluetoothManager.print(context!!, mSerialNumber!!, mImageString!!)
        }
    }


    ////////////// 必要的几个Receiver /////////////////
    private val mReceiverDiscover: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // One broadcast arrives per found printer. Entries are appended without removing
                // duplicates: two broadcasts for the same device give two identical maps.
                ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS -> {
                    LogUtil.logd(
                        TAG,
                        "TEST----> receiver success"
                    )
                    mPrinterList.add(
                        mutableMapOf(
                            "name" to (intent.getStringExtra("name") ?: ""),
                            "serialNumber" to (intent.getStringExtra("macAddress") ?: "")
                        )
                    )
                    LogUtil.logd(
                        TAG,
                        "TEST----> ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS $mPrinterList"
                    )
                }
                ZEBRA_BLUETOOTH_DISCOVERY_FINISH -> {
                    LogUtil.logd(
                        TAG,
                        "TEST----> ZEBRA_BLUETOOTH_DISCOVERY_FINISH $mPrinterList"
                    )
                    // callback comes before onClean because onClean clears mPrinterList.
                    callback("0", null, mPrinterList)
                    onClean()
                }
                // An error replies with code "-1", the broadcast's "message" extra and no data,
                // then cleans up like a finish.
                ZEBRA_BLUETOOTH_DISCOVERY_ERROR -> {
                    val message = intent.getStringExtra("message")
                    LogUtil.loge(TAG, "TEST----> ZEBRA_BLUETOOTH_DISCOVERY_ERROR $message")
                    callback("-1", message, null)
                    onClean()
                }
            }
        }
    }

    private val mReceiverPrint: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ZEBRA_BLUETOOTH_PRINT_SUCCESS -> {
                    LogUtil.logd(
                        TAG,
                        "TEST----> ZEBRA_BLUETOOTH_PRINT_SUCCESS"
                    )
                    // Success replies with code "0", an empty message and a fixed text as data.
                    callback("0", "", "打印成功")
                    onClean()
                }
                ZEBRA_BLUETOOTH_PRINT_ERROR -> {
                    val code = intent.getStringExtra("code")
                    val message = intent.getStringExtra("message")
                    // Only codes "12006" and "12007" pass on the broadcast's own message. Any
                    // other code, including a null one, is sent with a fixed
                    // printer-initialization message, and the code is still passed through.
                    when {
                        TextUtils.equals(code, "12006") || TextUtils.equals(code, "12007") -> {
                            callback(code, message, null)
                        }
                        else -> {
                            callback(code, "打印机初始化异常", null)
                        }
                    }
                    LogUtil.loge(TAG, "TEST----> ZEBRA_BLUETOOTH_PRINT_ERROR $code $message")
                    onClean()
                }
            }
        }
    }

    /**
     * Runs after every final discovery or print broadcast. It empties the printer list,
     * unregisters each receiver whose flag is true, and sets that flag to false so the next
     * request registers again.
     */
    override fun onClean() {
        mPrinterList.clear()
        if (null != mReceiverPrint && mReceiverRegistered[ZEBRA_BLUETOOTH_DISCOVERY_IS_REGISTERED] == true) {
            context?.unregisterReceiver(mReceiverDiscover)
            mReceiverRegistered[ZEBRA_BLUETOOTH_DISCOVERY_IS_REGISTERED] = false
        }
        if (null != mReceiverPrint && mReceiverRegistered[ZEBRA_BLUETOOTH_PRINT_IS_REGISTERED] == true) {
            context?.unregisterReceiver(mReceiverPrint)
            mReceiverRegistered[ZEBRA_BLUETOOTH_PRINT_IS_REGISTERED] = false
        }
    }

    /**
     * Receivers match broadcasts only by these action strings. The two *_IS_REGISTERED values are
     * used only as keys into mReceiverRegistered.
     */
    companion object {
        const val TAG = "ZebraPrinterBridge"
        const val ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS = "com.zebra.bluetooth.ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS"
        const val ZEBRA_BLUETOOTH_DISCOVERY_FINISH = "com.zebra.bluetooth.ZEBRA_BLUETOOTH_DISCOVERY_FINISH"
        const val ZEBRA_BLUETOOTH_DISCOVERY_ERROR = "com.zebra.bluetooth.ZEBRA_BLUETOOTH_DISCOVERY_ERROR"
        const val ZEBRA_BLUETOOTH_PRINT_SUCCESS = "com.zebra.bluetooth.ZEBRA_BLUETOOTH_PRINT_SUCCESS"
        const val ZEBRA_BLUETOOTH_PRINT_ERROR = "com.zebra.bluetooth.ZEBRA_BLUETOOTH_PRINT_ERROR"
        const val ZEBRA_BLUETOOTH_DISCOVERY_IS_REGISTERED = "zebra_bluetooth_discovery_is_registered"
        const val ZEBRA_BLUETOOTH_PRINT_IS_REGISTERED = "zebra_bluetooth_print_is_registered"
    }

}
