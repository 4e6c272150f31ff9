/* Stand-in for the VPN vendor SDK (not served by any registry): only the members the mtlvpn module calls.
 * It reaches no gateway: a password sign-in succeeds when address, user and password are all given,
 * SPA configs are kept in memory by address, and every answer comes asynchronously on the main thread. */
package com.sangfor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sangfor.sdk.base.SFAuthResultListener;
import com.sangfor.sdk.base.SFBaseMessage;
import com.sangfor.sdk.base.SFException;
import com.sangfor.sdk.base.SFGenericNotificationListener;
import com.sangfor.sdk.base.SFLogoutListener;
import com.sangfor.sdk.base.SFLogoutType;
import com.sangfor.sdk.base.SFSDKMode;
import com.sangfor.sdk.base.SFSetSpaConfigListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SFUemSDK {
    private static final long ERR_NOT_INITIALIZED = 1001;
    private static final long ERR_MISSING_PARAMETER = 1002;
    private static final long ERR_BAD_SPA_CONFIG = 1003;

    private static final SFUemSDK INSTANCE = new SFUemSDK();
    /** SPA configs kept by gateway address. */
    private static final Map<String, String> SPA_CONFIGS = new ConcurrentHashMap<>();

    private volatile Context context;
    private volatile SFAuthResultListener authResultListener;
    private final List<SFLogoutListener> logoutListeners = new CopyOnWriteArrayList<>();
    private volatile boolean signedIn;

    public static SFUemSDK getInstance() {
        return INSTANCE;
    }

    public void initSDK(Context context, SFSDKMode mode, int flags, Map<String, String> extra) {
        this.context = context;
    }

    public void setAuthResultListener(SFAuthResultListener listener) throws SFException {
        if (listener == null) {
            throw new SFException("listener is null");
        }
        authResultListener = listener;
    }

    public void registerLogoutListener(SFLogoutListener listener) throws SFException {
        if (listener == null) {
            throw new SFException("listener is null");
        }
        if (!logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    /** Generic notifications are never sent by the stand-in. */
    public void setGenericNotificationListener(SFGenericNotificationListener listener) throws SFException {
        if (listener == null) {
            throw new SFException("listener is null");
        }
    }

    public void startPasswordAuth(final String address, final String user, final String password) {
        post(new Runnable() {
            @Override
            public void run() {
                SFAuthResultListener listener = authResultListener;
                if (listener == null) {
                    return;
                }
                if (context == null) {
                    listener.onAuthFailed(new SFBaseMessage(ERR_NOT_INITIALIZED, "SDK not initialized"));
                } else if (TextUtils.isEmpty(address) || TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
                    listener.onAuthFailed(new SFBaseMessage(ERR_MISSING_PARAMETER, "address, user name and password are required"));
                } else {
                    signedIn = true;
                    SFBaseMessage message = new SFBaseMessage(0, "");
                    message.mServerInfo = address;
                    message.mDisplayName = user;
                    listener.onAuthSuccess(message);
                }
            }
        });
    }

    /** True when an earlier sign-in succeeded and was not logged out. */
    public boolean startAutoTicket() {
        return signedIn;
    }

    public void logout() {
        signedIn = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (SFLogoutListener listener : logoutListeners) {
                    listener.onLogout(SFLogoutType.USER_LOGOUT, new SFBaseMessage(0, ""));
                }
            }
        });
    }

    /** Keeps a config that is a JSON object with an "address"; anything else fails. */
    public static void setSpaConfig(final String config, final SFSetSpaConfigListener listener) {
        String address = null;
        try {
            address = new JSONObject(config).optString("address");
        } catch (JSONException | NullPointerException e) {
            // not a JSON object: fails below
        }
        final String kept = TextUtils.isEmpty(address) ? null : address;
        if (kept != null) {
            SPA_CONFIGS.put(kept, config);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onSetSpaConfig(kept, kept != null ? new SFBaseMessage(0, "")
                        : new SFBaseMessage(ERR_BAD_SPA_CONFIG, "SPA config must be a JSON object with an address"));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isSpaSeedExist(String address) {
        return address != null && SPA_CONFIGS.containsKey(address);
    }
}
