/*
 * Finds Zebra printers over Bluetooth and prints base64-encoded images on them, reporting results
 * as broadcast Intents instead of return values. Both discovery and print start a new Thread and
 * return at once, so callers must register receivers for the action strings below to learn the
 * outcome. Print keeps opened Bluetooth connections in a shared map keyed by MAC address and
 * reuses them on later calls. Failures go through sendErrorBroadcast, which attaches a "code" and
 * a "message" extra.
 */
package com.zebra.bluetooth

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.galnovex.yzone.util.LogUtil
import com.galnovex.yzone.util.ToastUtil
import com.zebra.sdk.comm.BluetoothConnection
import com.zebra.sdk.comm.Connection
import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.device.ZebraIllegalArgumentException
import com.zebra.sdk.graphics.internal.ZebraImageAndroid
import com.zebra.sdk.printer.ZebraPrinter
import com.zebra.sdk.printer.ZebraPrinterFactory
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer
import com.zebra.sdk.printer.discovery.DiscoveredPrinter
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth
import com.zebra.sdk.printer.discovery.DiscoveryHandler

import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException

object ZebraBluetoothManager {
    /**
     * Shared across print threads, so a ConcurrentHashMap is used; print adds a connection the
     * first time it sees a MAC address and afterwards reuses it, reopening it if it is no longer
     * connected rather than replacing it.
     */
    var connections = ConcurrentHashMap<String, Connection>()
    var printer: ZebraPrinter? = null
    private const val ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS =
        "com.zebra.bluetooth.ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS"
    private const val ZEBRA_BLUETOOTH_DISCOVERY_FINISH =
        "com.zebra.bluetooth.ZEBRA_BLUETOOTH_DISCOVERY_FINISH"
    private const val ZEBRA_BLUETOOTH_DISCOVERY_ERROR =
        "com.zebra.bluetooth.ZEBRA_BLUETOOTH_DISCOVERY_ERROR"
    private const val ZEBRA_BLUETOOTH_PRINT_SUCCESS =
        "com.zebra.bluetooth.ZEBRA_BLUETOOTH_PRINT_SUCCESS"
    private const val ZEBRA_BLUETOOTH_PRINT_ERROR =
        "com.zebra.bluetooth.ZEBRA_BLUETOOTH_PRINT_ERROR"

    /**
     * Each printer found produces one SUCCESS broadcast with "macAddress" and "name" extras, and
     * FINISH follows when the search ends; receivers must collect the SUCCESS broadcasts
     * themselves.
     */
    @JvmStatic
    fun discovery(context: Context) {
        var thread: Thread = object : Thread() {
            override fun run() {
                try {
                    BluetoothDiscoverer.findPrinters(context, object : DiscoveryHandler {
                        override fun foundPrinter(printer: DiscoveredPrinter) {
                            LogUtil.logd("TEST", "TEST-----foundPrinter:$printer")
                            context.sendBroadcast(Intent(ZEBRA_BLUETOOTH_DISCOVERY_SUCCESS).apply {
                                putExtra("macAddress", printer.address)
                                putExtra("name", (printer as DiscoveredPrinterBluetooth).friendlyName)
                            })
                        }

                        override fun discoveryFinished() {
                            LogUtil.logd("TEST", "TEST-----discoveryFinished")
                            context.sendBroadcast(Intent(ZEBRA_BLUETOOTH_DISCOVERY_FINISH))
                        }

                        override fun discoveryError(errStr: String?) {
                            LogUtil.logd("TEST", "TEST-----discoveryError:$errStr")
                            sendErrorBroadcast(context, ZEBRA_BLUETOOTH_DISCOVERY_ERROR, "-1", errStr)
                        }
                    })
                } catch (e: ConnectionException) {
                    sendErrorBroadcast(context, ZEBRA_BLUETOOTH_DISCOVERY_ERROR, "-1", e.message)
                }
            }
        }
        thread.start()
    }

    /**
     * @param images 支持多张图打印
     */
    @JvmStatic
    fun print(context: Context, macAddress: String, images: String) {
        var thread: Thread = object : Thread() {
            override fun run() {
                var bitmap: Bitmap? = null
                try {
                    val jsonArray = JSONArray(images)
                    // An empty array is rejected with code 12007 before any Bluetooth connection
                    // is opened.
                    if (jsonArray.length() == 0) {
                        sendErrorBroadcast(context, ZEBRA_BLUETOOTH_PRINT_ERROR, "12007", "参数为空")
                        return
                    }

                    var connection: Connection?
                    if (connections.containsKey(macAddress)) {
                        connection = connections[macAddress]
                        LogUtil.logd("[ZebraPrint] connection====$connection")
                        if (connection == null) {
                            connection = BluetoothConnection(macAddress)
                            connection.open()
                            connections[macAddress] = connection
                        } else if (!connection.isConnected) {
                            LogUtil.logd("[ZebraPrint] isConnected===${connection.isConnected}")
                            connection.open()
                        }
                    } else {
                        connection = BluetoothConnection(macAddress)
                        connection.open()
                        connections[macAddress] = connection
                        LogUtil.logd("[ZebraPrint] connection======$connection")
                    }

                    // Can throw ZebraPrinterLanguageUnknownException, which is mapped to code
                    // 12003 below.
                    val printer = ZebraPrinterFactory.getInstance(connection)
                    LogUtil.logd("[ZebraPrint] printer===$printer")
                    for (i in 0 until jsonArray.length()) {
                        var elementImg = jsonArray.getString(i)
                        // The data URI header is stripped only if the string is longer than 11
                        // characters, starts with "data:image/" and contains ";base64,"; for
                        // "data:image/png;base64,XXXX" the text after ";base64," is decoded, while
                        // any other string is decoded whole.
                        if (elementImg != null && elementImg.length > 11) {
                            var prefix = elementImg.substring(0, 11)
                            if (TextUtils.equals(prefix, "data:image/")) {
                                if (elementImg.contains(";base64,")) {
                                    val splits = jsonArray.getString(i).split(";base64,")
                                    elementImg = splits[1]
                                }
                            }
                        }
                        Log.d("TEST", "TEST---elementImg:$elementImg")
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // the catch below turns into code 12006.
                        val bytes = Base64.decode(elementImg, Base64.DEFAULT)
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        // decodeByteArray returns null when the bytes are not a decodable image;
                        // the loop then stops with code 12006, and any images earlier in the array
                        // have already been sent to the printer.
                        if (bitmap == null) {
                            sendErrorBroadcast(context, ZEBRA_BLUETOOTH_PRINT_ERROR, "12006", "参数错误")
                            return
                        }
                        Log.d("TEST", "TEST---bitmap:width:${bitmap.width} height:${bitmap.height}")
                        printer?.printImage(ZebraImageAndroid(bitmap), 0, 0, -1, -1, false)
                    }
                    // Sent only after every element of the array has been printed.
                    context.sendBroadcast(Intent(ZEBRA_BLUETOOTH_PRINT_SUCCESS))
                } catch (e: ConnectionException) {
                    sendErrorBroadcast(context, ZEBRA_BLUETOOTH_PRINT_ERROR, "12001", e.message)
                    // A worker thread has no Looper, so the toast is shown on the main thread.
                    Handler(Looper.getMainLooper()).post { ToastUtil.showToast(context, e.message) }
                } catch (e: ZebraPrinterLanguageUnknownException) {
                    sendErrorBroadcast(context, ZEBRA_BLUETOOTH_PRINT_ERROR, "12003", e.message)
                } catch (e: ZebraIllegalArgumentException) {
                    sendErrorBroadcast(context, ZEBRA_BLUETOOTH_PRINT_ERROR, "12005", e.message)
                } catch (e: JSONException) { //解析json数据错误
                    sendErrorBroadcast(context, ZEBRA_BLUETOOTH_PRINT_ERROR, "12006", "参数错误")
                } catch (e: IllegalArgumentException) { //图片不是Base64
                    sendErrorBroadcast(context, ZEBRA_BLUETOOTH_PRINT_ERROR, "12006", "参数错误")
                } finally {
                    // Runs on every exit path, including the early returns, to free the pixel
                    // memory of the bitmap currently held.
                    bitmap?.recycle()
                }
            }
        }
        thread.start()
    }

    /**
     * 发送错误广播
     */
    private fun sendErrorBroadcast(
        context: Context,
        intentAction: String,
        errorCode: String,
        errorMsg: String?
    ) {
        // Discovery and print errors share this format and differ only in the action; the message
        // can be null, for example when the exception carries none.
        val intent = Intent(intentAction)
        val bundle = Bundle()
        bundle.putString("code", errorCode)

        bundle.putString("message", errorMsg)
        intent.putExtras(bundle)
        context.sendBroadcast(intent)
    }
}
