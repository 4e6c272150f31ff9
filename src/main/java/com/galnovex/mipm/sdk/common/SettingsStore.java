/*
 * Stores the SDK's feature switches and a serialized user configuration in private shared
 * preferences. After a write changes a key's stored value, it calls the listeners registered for
 * that key. All writes go through one shared editor and apply, so reads through prefs see a new
 * value at once while the disk write finishes later. The debug flag is also cached in a field
 * loaded by init; the other switches are read from preferences on every call.
 */
package com.galnovex.mipm.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovex.mipm.sdk.request.ConfigResult;
import com.galnovex.mipm.sdk.request.SdkApi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Lazy singleton over the "mipmSettings" preferences, with listeners keyed by preference name.
 * AppInfo.init must have run before the first getInstance call.
 */
public final class SettingsStore {

    private static SettingsStore instance;

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Per-key listener lists. The "key_empty" list holds listeners registered with a null or empty
     * key and serves as the fallback for keys that have no list of their own.
     */
    private Hashtable<String, List<KeyChangeListener>> listeners;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Mirrors the stored debug flag; true until init loads it, and true is also the stored
     * default.
     */
    private boolean debugEnabled = true;

    private SettingsStore() {
        init();
    }

    private void notifyListeners(String key, Object value) {
        // The fallback applies only when the key has no list. With lists for "cpu_info" and
        // "key_empty", a change to cpu_info reaches only the first and a change to mem_info only
        // the second. A list emptied by removeListener stays in the map and still blocks the
        // fallback.
        List<KeyChangeListener> list = listeners.get(key);
        if (list == null) {
            list = listeners.get("key_empty");
        }
        if (list == null) {
            return;
        }
        // Listeners must not add or remove listeners for the same key inside onChanged. The
        // ArrayList is iterated directly and throws if it is modified during iteration.
        for (KeyChangeListener listener : list) {
            listener.onChanged(key, value);
        }
    }

    private void commit() {
        // Use apply in api 9 or later.
        editor.apply();
    }

    private void init() {
        prefs = AppInfo.getContext().getSharedPreferences("mipmSettings", Context.MODE_PRIVATE);
        editor = prefs.edit();
        listeners = new Hashtable<String, List<KeyChangeListener>>();
        debugEnabled = prefs.getBoolean("user_configs_debugEnable", true);
    }

    public final void saveUserConfig(ConfigResult rst) {
        // The debug flag is written first, so listeners on "user_configs" already see the new
        // isDebugEnabled value. getUserConfig later parses the stored text back.
        setDebugEnabled(rst.debugEnabled);
        setString("user_configs", rst.getData().toString());
    }

    public final void addListener(String key, KeyChangeListener listener) {
        key = TextUtils.isEmpty(key) ? "key_empty" : key;
        List<KeyChangeListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    public final void setString(String key, String value) {
        String old = getString(key, null);
        editor.putString(key, value);
        commit();
        // Notifies when old and new values differ, counting null as a value. Null to "a" and "a"
        // to null notify; null to null and "a" to "a" do not. Writing a null value removes the
        // key, per SharedPreferences.
        if (old != null && !old.equals(value) || (value != null && !value.equals(old))) {
            notifyListeners(key, value);
        }
    }

    public final void setBoolean(String key, boolean value) {
        // The old value is read with the key's effective default: true for the debug flag (as in
        // init), false for the rest. A first write of that default does not notify.
        boolean old = getBoolean(key, "user_configs_debugEnable".equals(key));
        editor.putBoolean(key, value);
        commit();
        if (old != value) {
            notifyListeners(key, value);
        }
    }

    public final void setVconsoleEnabled(boolean value) {
        setBoolean("h5_helper_vconsole", value);
    }

    public final void setDebugEnabled(boolean value) {
        setBoolean("user_configs_debugEnable", value);
        // The field changes only after setBoolean has notified, so listeners on the debug key
        // still see the old isDebugEnabled value.
        debugEnabled = value;
    }

    public final String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public final void removeListener(String key, KeyChangeListener listener) {
        key = TextUtils.isEmpty(key) ? "key_empty" : key;
        List<KeyChangeListener> list = listeners.get(key);
        if (list == null) {
            return;
        }
        list.remove(listener);
    }

    public final void setDevtoolEnabled(boolean value) {
        setBoolean("h5_helper_devtool", value);
    }

    public final boolean isVconsoleEnabled() {
        return getBoolean("h5_helper_vconsole", false);
    }

    public final boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public final void setBlockMonitor(boolean value) {
        setBoolean("block_monitor", value);
    }

    public final boolean isDevtoolEnabled() {
        return getBoolean("h5_helper_devtool", false);
    }

    public final void setCpuInfo(boolean value) {
        setBoolean("cpu_info", value);
    }

    public final boolean isBlockMonitor() {
        return getBoolean("block_monitor", false);
    }

    public final void setFrameHist(boolean value) {
        setBoolean("frame_hist", value);
    }

    public final boolean isCpuInfo() {
        return getBoolean("cpu_info", false);
    }

    public final void setLargePicture(boolean value) {
        setBoolean("large_picture", value);
    }

    public final boolean isFrameHist() {
        return getBoolean("frame_hist", false);
    }

    public final void setLauncherCost(boolean value) {
        setBoolean("launcher_cost", value);
    }

    public final boolean isLargePicture() {
        return getBoolean("large_picture", false);
    }

    public final void setMemInfo(boolean value) {
        setBoolean("mem_info", value);
    }

    public final boolean isLauncherCost() {
        return getBoolean("launcher_cost", false);
    }

    public final void setNetworkInfo(boolean value) {
        setBoolean("network_info", value);
    }

    public final boolean isMemInfo() {
        return getBoolean("mem_info", false);
    }

    public final void setCrashInfo(boolean value) {
        setBoolean("crash_info", value);
    }

    public final boolean isNetworkInfo() {
        return getBoolean("network_info", false);
    }

    public final void setPowerCost(boolean value) {
        setBoolean("power_cost", value);
    }

    public final boolean isCrashInfo() {
        return getBoolean("crash_info", false);
    }

    public final void setWeakNetwork(boolean value) {
        setBoolean("weak_network", value);
    }

    public final boolean isPowerCost() {
        return getBoolean("power_cost", false);
    }

    public final boolean isWeakNetwork() {
        return getBoolean("weak_network", false);
    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final ConfigResult getUserConfig() {
        String userConfig = getString("user_configs", null);
        // Returns null when no config has been saved.
        return userConfig != null ? SdkApi.parseConfigResult(userConfig) : null;
    }

    /**
     * value is the String or Boolean just written, or null for a string write of null.
     */
    public interface KeyChangeListener {
        void onChanged(String key, Object value);
    }
}
