/* Stand-in for the VPN vendor SDK (not served by any registry): only the members the mtlvpn module calls. */
package com.sangfor.sdk.base;

public enum SFAuthType {
}
