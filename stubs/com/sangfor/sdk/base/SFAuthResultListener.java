/* Stand-in for the VPN vendor SDK (not served by any registry): only the members the mtlvpn module calls. */
package com.sangfor.sdk.base;

public interface SFAuthResultListener {
    void onAuthSuccess(SFBaseMessage message);

    void onAuthFailed(SFBaseMessage message);

    void onAuthProgress(SFAuthType nextAuthType, SFBaseMessage message);
}
