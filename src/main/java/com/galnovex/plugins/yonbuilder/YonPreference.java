/*
 * Process-wide wrapper around the private "yonbuilder" SharedPreferences, created on first use,
 * holding one Editor that every put reuses and applies asynchronously. The preferences are opened
 * with the first Context passed to get, and later contexts are ignored. It also stores the last
 * mtl version, path and create time under fixed keys.
 */
package com.galnovex.plugins.yonbuilder;

import android.content.Context;
import android.content.SharedPreferences;

final class YonPreference {

    private SharedPreferences mPreferences;

    private SharedPreferences.Editor mEditor;

    private static YonPreference sDefaultPreference;

    final static YonPreference get(Context context) {
        // The first caller creates the instance, and it is kept for the rest of the process.
        if (sDefaultPreference == null) {
            sDefaultPreference = new YonPreference(context);
        }
        return sDefaultPreference;
    }

    final SharedPreferences getSP(){
        return mPreferences;
    }

    final void putString(String key, String value) {
        mEditor.putString(key, value);
        this.apply();
    }

    final String getString(String key, String defaultValue) {
        return this.mPreferences.getString(key, defaultValue);
    }

    final void putLong(String key, long value) {
        mEditor.putLong(key, value);
        this.apply();
    }

    final long getLong(String key, long defaultValue) {
        return this.mPreferences.getLong(key, defaultValue);
    }

    final void setMtlVersion(String ver) {
        putString("mtl_last_v", ver);
    }

    final String getMtlVersion() {
        // Defaults to 6.2.14 when nothing was saved; the mtl path defaults to null and the create
        // time to -1.
        return getString("mtl_last_v", "6.2.14");
    }

    final void setMtlPath(String path) {
        putString("mtl_last_p", path);
    }

    final String getMtlPath() {
        return getString("mtl_last_p", null);
    }

    final void setMtlCreatetime(long createTime) {
        putLong("mtl_last_t", createTime);
    }

    final long getMtlCreatetime() {
        return getLong("mtl_last_t", -1);
    }

    /**
     * apply writes to disk in the background, so getString sees new values at once even before
     * they are on disk.
     */
    private void apply() {
        this.mEditor.apply();
    }

    private YonPreference(Context context) {
        this.mPreferences = initPreferences(context);
        this.mEditor = this.mPreferences.edit();
    }

    private static SharedPreferences initPreferences(Context context) {
        return context.getSharedPreferences("yonbuilder",
                Context.MODE_PRIVATE);
    }

}
