/*
 * Exposes a Bluetooth receipt printer to script code. BLE scanning collects nearby devices, a
 * connect call opens an ESC port through the Printer wrapper, and the formatting calls append
 * commands to one shared EscCommand buffer. Nothing reaches the printer until jsmethod_printer
 * writes the whole buffer on a pool thread; on success it swaps in an empty buffer, so formatting
 * calls must come first and build up across calls. Scan and connection events reach script only
 * through the single listener that addEventListener installs. Status queries and printing answer
 * later through their module context.
 */
package com.dorrobex.escprinter;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.dorrobex.escprinter.utils.LogUtil;
import com.dorrobex.escprinter.utils.ModuleUtil;
import com.dorrobex.escprinter.utils.Printer;
import com.dorrobex.escprinter.utils.Printer58Utils;
import com.dorrobex.escprinter.utils.Printer80Utils;
import com.dorrobex.escprinter.utils.ThreadPoolManager;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.gprinter.bean.PrinterDevices;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;
import com.gprinter.utils.LogUtils;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the printer connection's callback listener, so connect results and disconnects
 * arrive on the CallbackListener methods at the end of the class.
 */
public class ESCPrinter extends UZModule implements CallbackListener {

    /**
     * Request code that lets onActivityResult recognise the answer to the enable-Bluetooth prompt
     * started in scan().
     */
    private static final int START_BLE_SETTINGS = 10011;

    /**
     * Devices from the current or latest scan. It stays null until the first scan starts, and
     * getScanResult then reports an empty devices array. It grows while scanning and is replaced
     * by the library's final list when the scan finishes.
     */
    private List<BleDevice> bleDeviceList;

    /**
     * Holds only one listener; each addEventListener call replaces it, so only the most recent
     * script callback receives events.
     */
    private PrintListener mPrintListener;
    /**
     * Reused for every getPrinterState reply and cleared after each one, so a code from one reply
     * does not carry into the next.
     */
    private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
    /**
     * Set in onScanStarted and reset in onScanFinished. It keeps search from starting a second
     * scan and stopSearch from cancelling when no scan runs.
     */
    private boolean isScan = false;

    /**
     * Instance used only for getPrinterState; the port itself is reached through Printer's static
     * methods.
     */
    Printer printer = null;
    // 共享的打印指令缓冲，各接口往里追加指令
    EscCommand esc = new EscCommand();

    /**
     * Filled by requestBlePermission and handed to the system as an array.
     */
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * Printer.getInstance() runs first, so the Printer is set up even if BLE setup throws. That
     * exception is caught here, so the module still gets built.
     */
    public ESCPrinter(UZWebView webView) {
        super(webView);
        printer = Printer.getInstance();
        try {
            initBle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BleManager must be initialised with the application context before it is configured. The
     * scan timeout of 10000 ms ends each scan on its own, so onScanFinished fires even if
     * stopSearch is never called.
     */
    private void initBle() {
        BleManager.getInstance().init((Application) context().getApplicationContext());

        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(0x14)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * No reply is sent here. Progress comes as ScanStarted/ScanFinished events, and the devices
     * come from getScanResult.
     */
    public void jsmethod_search(UZModuleContext moduleContext) {
        if (isScan) {
            return;
        }
        scan();
    }

    public void jsmethod_stopSearch(UZModuleContext moduleContext) {
        if (isScan) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * Replies with {devices:[{mac,name,rssi}]}. During a scan this is whatever has been seen so
     * far; afterwards it is the library's final list.
     */
    public void jsmethod_getScanResult(UZModuleContext moduleContext) {
        getPeripheralCallBack(moduleContext, bleDeviceList);
    }

    private void scan() {
        // When Bluetooth is off, the user is asked to enable it and no scan starts now;
        // onActivityResult calls scan() again if the user agrees.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, START_BLE_SETTINGS);
        } else {
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    isScan = true;
                    // A fresh list at each start drops devices left from an earlier scan.
                    bleDeviceList = new ArrayList<BleDevice>();
                    if (mPrintListener != null) {
                        mPrintListener.onScanStarted();
                    }
                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    LogUtil.logd("[onScanning] bleDevice:" + bleDevice.getName() + "["+bleDevice.getMac()+"]");
                    // Each device is added as it is reported; onScanFinished later replaces this
                    // list with the library's final result.
                    bleDeviceList.add(bleDevice);
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // Cleared before the listener is told, so a search issued from a ScanFinished
                    // handler is not ignored.
                    isScan = false;
                    if (mPrintListener != null) {
                        mPrintListener.onScanFinished();
                    }
                    // The running list is emptied and then dropped in favour of the library's
                    // scanResultList, which getScanResult reports from then on.
                    bleDeviceList.clear();
                    bleDeviceList = scanResultList;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning is retried only when the user turned Bluetooth on; declining ends the search.
        if (requestCode == START_BLE_SETTINGS && resultCode == Activity.RESULT_OK) {
            scan();
        }
    }

    /**
     * Keeps uzContext and calls it for each later event, each time with a new Callback carrying
     * only the event type. onScanning is empty, so no per-device events reach script.
     */
    public void jsmethod_addEventListener(UZModuleContext uzContext) {
        mPrintListener = new PrintListener() {
            @Override
            public void onScanStarted() {
                Callback callback = new Callback();
                callback.setEventType("ScanStarted")
                        .callback(uzContext);
            }

            @Override
            public void onScanning() {
            }

            @Override
            public void onScanFinished() {
                Callback callback = new Callback();
                callback.setEventType("ScanFinished")
                        .callback(uzContext);
            }

            @Override
            public void onDisconnect() {
                Callback callback = new Callback();
                callback.setEventType("Disconnect")
                        .callback(uzContext);
            }

            @Override
            public void onConnected(String blueName, String macAddress) {
                Callback callback = new Callback();
                // Script has to match the event name exactly as spelled here. The printer name and
                // MAC address are not passed on.
                callback.setEventType("Conneced")
                        .callback(uzContext);
            }

            @Override
            public void onFailure() {
                Callback callback = new Callback();
                callback.setEventType("Failure")
                        .callback(uzContext);
            }
        };
    }

    /**
     * 连接打印机
     *
     * @param moduleContext {
     *                      macAddress: String//打印机的mac地址
     *                      }
     */
    public void jsmethod_connectPrinter(UZModuleContext moduleContext) {
        // The outcome is not returned to moduleContext. It arrives later through onSuccess or
        // onFailure of this class, which is set as the callback listener below.
        String macAddress = moduleContext.optString("macAddress");
        PrinterDevices printerDevices = new PrinterDevices.Build()
                .setContext(context())
                .setConnMethod(ConnMethod.BLUETOOTH)
                .setMacAddress(macAddress)
                .setCommand(Command.ESC)
                .setCallbackListener(ESCPrinter.this)
                .build();
        Printer.connect(printerDevices);

    }

    /**
     * Closes only when a port exists; no reply is sent either way.
     */
    public void jsmethod_closeConnect(UZModuleContext moduleContext) {
        if (Printer.getPortManager() != null) {
            Printer.close();
        }
    }

    /**
     * Like every formatting call below, this only appends to esc; nothing is sent until
     * jsmethod_printer.
     */
    public void jsmethod_InitializePrinter(UZModuleContext moduleContext) {
        esc.addInitializePrinter();
    }

    public void jsmethod_SelectJustification(UZModuleContext moduleContext) {
        // 0 is left, 1 is centre, 2 is right; any other value appends nothing.
        int justification = moduleContext.optInt("justification", 0);
        if (justification == 0) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        } else if(justification == 1) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        } else if (justification == 2) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
        }
    }

    public void jsmethod_SetCharcterSize(UZModuleContext moduleContext) {
        // Width and height always get the same multiplier. A value outside 1–8 matches no case and
        // keeps MUL_1, so charctersize 9 appends a normal-size command.
        int charctersize = moduleContext.optInt("charctersize", 1);
        EscCommand.WIDTH_ZOOM widthZoom = EscCommand.WIDTH_ZOOM.MUL_1;
        EscCommand.HEIGHT_ZOOM heightZoom = EscCommand.HEIGHT_ZOOM.MUL_1;
        switch (charctersize) {
            case 1:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_1;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_1;
                break;
            case 2:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_2;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_2;
                break;
            case 3:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_3;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_3;
                break;
            case 4:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_4;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_4;
                break;
            case 5:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_5;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_5;
                break;
            case 6:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_6;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_6;
                break;
            case 7:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_7;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_7;
                break;
            case 8:
                widthZoom = EscCommand.WIDTH_ZOOM.MUL_8;
                heightZoom = EscCommand.HEIGHT_ZOOM.MUL_8;
                break;
        }
        esc.addSetCharcterSize(widthZoom, heightZoom);
    }

    public void jsmethod_TurnEmphasizedModeOnOrOff(UZModuleContext moduleContext) {
        // A missing or false isBold explicitly appends the off command, not nothing.
        boolean isBold = moduleContext.optBoolean("isBold", false);
        if (isBold) {
            esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        } else {
            esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
        }
    }

    /**
     * 添加一段文字
     *
     * @param moduleContext {
     *                      text: String//要打印的文字
     *                      }
     */
    public void jsmethod_addText(UZModuleContext moduleContext) {
        // The text is appended as given, with no line feed added here.
        String text = moduleContext.optString("text");
        esc.addText(text);
    }

    /**
     * 添加几列文字
     *
     * @param moduleContext {
     *                      texts： []//要打印的文字
     *                      paperType： int//打印纸类型，0：58mm 1：80mm
     *                      }
     */
    public void jsmethod_addTexts(UZModuleContext moduleContext) {
        // paperType 0 uses the 58 mm column helpers and 1 uses the 80 mm ones; any other value
        // appends nothing.
        int paperType = moduleContext.optInt("paperType", 0);
        JSONArray texts = moduleContext.optJSONArray("texts");

        if (paperType == 0) {
            add58Texts(texts);
        } else if(paperType == 1) {
            add80Texts(texts);
        }
    }

    private void add58Texts(JSONArray texts) {
        // Only 2, 3 or 4 columns are laid out; any other count appends nothing. For example,
        // ["Item","2","9.90"] goes to printThreeData.
        if(texts.length() == 2) {
            esc.addText(Printer58Utils.printTwoData(texts.optString(0), texts.optString(1)));
        } else if(texts.length() == 3) {
            esc.addText(Printer58Utils.printThreeData(texts.optString(0), texts.optString(1), texts.optString(2)));
        } else if(texts.length() == 4) {
            esc.addText(Printer58Utils.printFourData(texts.optString(0), texts.optString(1), texts.optString(2), texts.optString(3)));
        }
    }

    private void add80Texts(JSONArray texts) {
        if(texts.length() == 2) {
            esc.addText(Printer80Utils.printTwoData(texts.optString(0), texts.optString(1)));
        } else if(texts.length() == 3) {
            esc.addText(Printer80Utils.printThreeData(texts.optString(0), texts.optString(1), texts.optString(2)));
        } else if(texts.length() == 4) {
            esc.addText(Printer80Utils.printFourData(texts.optString(0), texts.optString(1), texts.optString(2), texts.optString(3)));
        }
    }

    // 打印和换行
    public void jsmethod_PrintAndLineFeed(UZModuleContext moduleContext) {
        esc.addPrintAndLineFeed();
    }

    // 打印空白行
    public void jsmethod_PrintAndFeedLines(UZModuleContext moduleContext) {
        // The cast keeps only the low 8 bits, so lines = 300 is sent as 44, and values above 127
        // become negative bytes.
        int lines = moduleContext.optInt("lines", 1);
        esc.addPrintAndFeedLines((byte)lines);
    }

    // 设置条形码字符打印位置
    public void jsmethod_SelectPrintingPositionForHRICharacters(UZModuleContext moduleContext) {
        // Always appends BELOW, whatever arguments the script passes.
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
    }

    public void jsmethod_SetBarcodeHeight(UZModuleContext moduleContext) {
        // Default 0x3c is 60. Like the width below, the value is cast to a byte.
        int barcodeHeight = moduleContext.optInt("barcodeHeight", 0x3c);
        esc.addSetBarcodeHeight((byte) barcodeHeight);
    }

    public void jsmethod_SetBarcodeWidth(UZModuleContext moduleContext) {
        int barcodeWidth = moduleContext.optInt("barcodeWidth", 0x01);
        esc.addSetBarcodeWidth((byte) barcodeWidth);
    }

    /**
     * Height and width are appended on every call, so they override earlier
     * SetBarcodeHeight/SetBarcodeWidth calls. When showContent is false no HRI command is
     * appended, so an earlier one in the buffer stays the last setting.
     */
    public void jsmethod_addCODE128(UZModuleContext moduleContext) {
        String barcode = moduleContext.optString("barcode");
        boolean showContent = moduleContext.optBoolean("showContent", false);
        int barcodeHeight = moduleContext.optInt("barcodeHeight", 0x3c);
        int barcodeWidth = moduleContext.optInt("barcodeWidth", 0x01);

        if (showContent) {// 是否显示字符
            esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        }

        esc.addSetBarcodeHeight((byte) barcodeHeight);// 条形码高度
        esc.addSetBarcodeWidth((byte) barcodeWidth);// 条形码宽度
        esc.addCODE128(String.format("%s", barcode));// 打印code128类型条形码
    }

    // 打印QRCode
    public void jsmethod_addPrintQRCode(UZModuleContext moduleContext) {
        String qrcode = moduleContext.optString("qrcode");
        int moduleSize = moduleContext.optInt("moduleSize", 4);
        // The level is fixed here and not taken from the script arguments.
        byte ecLevel = 49;// 纠错等级
        // Level and module size are appended before the data is stored and printed, so the printer
        // has them when it renders the stored code.
        esc.addSelectErrorCorrectionLevelForQRCode(ecLevel);// 设置纠错等级
        esc.addSelectSizeOfModuleForQRCode((byte) moduleSize);// 设置qrcode模块大小
        esc.addStoreQRCodeData(qrcode);// 设置qrcode内容
        esc.addPrintQRCode();// 打印QRCode
    }

    // 打印图片
    public void jsmethod_drawImage(UZModuleContext moduleContext) {
        String imagePath = moduleContext.optString("imagePath");
        int imageWidth = moduleContext.optInt("imageWidth", 200);

        // makeRealPath turns the script's path into a local one. If no bitmap loads, nothing is
        // appended and the script gets no error.
        Bitmap bmp = UZUtility.getLocalImage(makeRealPath(imagePath));
        if (bmp != null) {
            esc.drawJpgImage(bmp, imageWidth);
        }
    }

    // 切断纸张
    public void jsmethod_addCutPaper(UZModuleContext moduleContext) {
        esc.addCutPaper();// 切断纸张
    }

    public void jsmethod_addGeneratePlus(UZModuleContext moduleContext) {
        // Foot and both timing bytes are fixed; the call takes no arguments from script.
        esc.addGeneratePlus(LabelCommand.FOOT.F2, (byte) 0xff, (byte) 0xff);// 钱箱脉冲
    }

    /**
     * 获取打印机状态
     *
     *
     */
    public void jsmethod_getPrinterState(final UZModuleContext moduleContext) {
        // Runs on a pool thread because the state query waits on the printer. With no connection,
        // getPortManager() is null and the call throws; the catch below then reports code -1.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    int status = printer.getPrinterState(Printer.getPortManager().getCommand());
                    LogUtil.logd("status:" + status);
                    // Only -1, 0, -2, -3 and -4 are copied; any other status leaves the map
                    // without a code, so the reply is an empty object.
                    if (status == -1) {
                        linkedHashMap.put("code", -1);
                    } else if (status == 0) {
                        linkedHashMap.put("code", 0);
                    } else if (status == -2) {
                        linkedHashMap.put("code", -2);
                    } else if (status == -3) {
                        linkedHashMap.put("code", -3);
                    } else if (status == -4) {
                        linkedHashMap.put("code", -4);
                    }
                    ModuleUtil.successResult(moduleContext, linkedHashMap);
                    linkedHashMap.clear();
                } catch (Exception e) {
                    // Any exception is reported as a success reply with code -1, so script always
                    // gets an answer.
                    linkedHashMap.put("code", -1);
                    ModuleUtil.successResult(moduleContext, linkedHashMap);
                    linkedHashMap.clear();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送打印指令
     *
     * @param uzModuleContext
     */

    public void jsmethod_printer(final UZModuleContext uzModuleContext) {
        // Sending happens on a pool thread, and the reply comes back through callbackForSuccess or
        // callbackForError.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    {
                        // Without a connection the buffer is left untouched, so the same commands
                        // can be sent after connecting.
                        if (printer.getPortManager() == null) {
                            // 没连接
                            callbackForError( uzModuleContext, "请先连接打印机");
                            return;
                        }
                        // Sends every command appended to esc since the last successful print, as
                        // one write; after it the buffer starts empty for the next receipt.
                        boolean result = printer.getPortManager().writeDataImmediately(esc.getCommand());
                        // On failure esc is kept, so a retry resends the same commands plus
                        // anything appended since.
                        if (result) {
                            esc = new EscCommand();
                            callbackForSuccess(uzModuleContext);
                        } else {
                            callbackForError(uzModuleContext, "发送数据失败");
                        }
                        LogUtils.e("send result", result);
                    }

                } catch (IOException e) {
                    callbackForError( uzModuleContext, e.getMessage());
                } catch (Exception e) {
                    callbackForError(uzModuleContext, e.getMessage());
                }
            }
        });
    }

    /**
     * 请求蓝牙权限
     * @param moduleContext
     */
    public void jsmethod_requestBlePermission(UZModuleContext moduleContext) {
        // From Android 12 on, the three Bluetooth runtime permissions are requested. Location is
        // added only when the app targets an older SDK; below Android 12, only location is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionList.add("android.permission.BLUETOOTH_SCAN");
            mPermissionList.add("android.permission.BLUETOOTH_ADVERTISE");
            mPermissionList.add("android.permission.BLUETOOTH_CONNECT");
            if (context().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S) {
                mPermissionList.add("android.permission.ACCESS_COARSE_LOCATION");
                mPermissionList.add("android.permission.ACCESS_FINE_LOCATION");
            }
        } else {
            mPermissionList.add("android.permission.ACCESS_COARSE_LOCATION");
            mPermissionList.add("android.permission.ACCESS_FINE_LOCATION");
        }

        // Both branches add entries, so the request is always made. No reply goes to
        // moduleContext.
        if(mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity(), mPermissionList.toArray(new String[0]), 1001);
        }
    }

    @Override
    protected void onClean() {
        super.onClean();
        if (Printer.getPortManager() != null) {
            Printer.close();
        }
    }

    /**
     * Error replies carry {status:false} as the result and {msg} as the error object. A JSON
     * failure is only printed, and the script then gets no reply.
     */
    public void callbackForError(UZModuleContext moduleContext, String msgStr) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", msgStr);
            moduleContext.error(ret, err, false);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Success replies carry only {status:true}.
     */
    public void callbackForSuccess(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            moduleContext.success(ret, false);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * arr is put into ret before it is filled; the JSONObject holds the same array, so devices
     * added later still appear. A null list gives an empty devices array.
     */
    private void getPeripheralCallBack(UZModuleContext moduleContext, List<BleDevice> bleDeviceList) {

        JSONObject ret = new JSONObject();

        JSONArray arr = new JSONArray();

        try {

            ret.put("devices", arr);
            if (bleDeviceList != null) {
                for (int i = 0; i < bleDeviceList.size(); i++) {

                    JSONObject jsonObject = new JSONObject();
                    BleDevice bleDevice = bleDeviceList.get(i);
                    jsonObject.put("mac", bleDevice.getMac());
                    jsonObject.put("name", bleDevice.getName());
                    jsonObject.put("rssi", bleDevice.getRssi());
                    arr.put(jsonObject);
                }
            }
            moduleContext.success(ret, false);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Logged only; script gets no connecting event.
     */
    @Override
    public void onConnecting() {
        LogUtil.logd("onConnecting------");
    }

    /**
     * Logged only.
     */
    @Override
    public void onCheckCommand() {
        LogUtil.logd("onCheckCommand------");
    }

    @Override
    public void onSuccess(PrinterDevices printerDevices) {
        LogUtil.logd("onSuccess conned:" + printerDevices.toString());
        if (mPrintListener != null) {
            mPrintListener.onConnected(printerDevices.getBlueName(), printerDevices.getMacAddress());
        }
    }

    @Override
    public void onFailure() {
        LogUtil.logd("onFailure------");
        if (mPrintListener != null) {
            mPrintListener.onFailure();
        }
    }

    @Override
    public void onReceive(byte[] bytes) {
    }

    @Override
    public void onDisconnect() {
        LogUtil.logd("onDisconnect------");
        if (mPrintListener != null) {
            mPrintListener.onDisconnect();
        }
    }

}
