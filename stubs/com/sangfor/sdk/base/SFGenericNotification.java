/* Stand-in for the VPN vendor SDK (not served by any registry): only the members the mtlvpn module calls. */
package com.sangfor.sdk.base;

/** A notification from the SDK; the stand-in sends none. */
public class SFGenericNotification {
}
