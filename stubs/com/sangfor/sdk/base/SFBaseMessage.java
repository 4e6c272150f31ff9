/* Stand-in for the VPN vendor SDK (not served by any registry): only the members the mtlvpn module calls. */
package com.sangfor.sdk.base;

import java.util.List;

/** Result of an SDK call: error code (0 = success), texts and the next auth services offered. */
public class SFBaseMessage {
    public long mErrCode;
    public String mErrStr;
    public String mServerInfo;
    public String mDisplayName;
    public List<NextService> mNextServiceList;

    public SFBaseMessage(long errCode, String errStr) {
        mErrCode = errCode;
        mErrStr = errStr;
    }

    /** One further authentication step the gateway asks for. */
    public static class NextService {
        public String authId;
        public String authName;
        public int authType;
        public String description;
        public String iconPath;
        public String iconType;
        public String subType;
    }
}
