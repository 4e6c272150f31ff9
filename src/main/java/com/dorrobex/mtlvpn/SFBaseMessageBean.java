/*
 * Holds a flat copy of an SDK SFBaseMessage in plain fields so ListenerModule can turn it into
 * JSON. parseMessage is the method that fills it from the SDK, and it returns a new bean instead
 * of filling the one it is called on, so callers write new SFBaseMessageBean().parseMessage(msg)
 * and use the return value. The nested ServiceInfoBean copies each entry of the message's
 * next-service list.
 */
package com.dorrobex.mtlvpn;

import com.sangfor.sdk.base.SFBaseMessage;

import java.util.ArrayList;
import java.util.List;

public class SFBaseMessageBean {

    /**
     * Kept as a string; parseMessage fills it from the numeric mErrCode with String.valueOf.
     */
    private String errCode;
    private String errStr;
    private String serverInfo;
    private String displayName;
    /**
     * Set only through the full constructor or its setter; parseMessage leaves it null.
     */
    private String selfDefineContentString;
    /**
     * After parseMessage this is never null; it is an empty list when the SDK message has none.
     */
    private List<ServiceInfoBean> nextServiceList;

    public SFBaseMessageBean() {
    }

    /**
     * Stores the given list reference as it is, without copying it.
     */
    public SFBaseMessageBean(String errCode, String errStr, String serverInfo, String displayName, String selfDefineContentString, List<ServiceInfoBean> nextServiceList) {
        this.errCode = errCode;
        this.errStr = errStr;
        this.serverInfo = serverInfo;
        this.displayName = displayName;
        this.selfDefineContentString = selfDefineContentString;
        this.nextServiceList = nextServiceList;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrStr() {
        return errStr;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }

    public String getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    public void setSelfDefineContentString(String selfDefineContentString) {
        this.selfDefineContentString = selfDefineContentString;
    }

    public List<ServiceInfoBean> getNextServiceList() {
        return nextServiceList;
    }

    public void setNextServiceList(List<ServiceInfoBean> nextServiceList) {
        this.nextServiceList = nextServiceList;
    }

    /**
     * Uses each ServiceInfoBean's own toString for the entries of nextServiceList.
     */
    @Override
    public String toString() {
        return "SFBaseMessageBean{" +
                "errCode='" + errCode + '\'' +
                ", errStr='" + errStr + '\'' +
                ", serverInfo='" + serverInfo + '\'' +
                ", displayName='" + displayName + '\'' +
                ", selfDefineContentString='" + selfDefineContentString + '\'' +
                ", nextServiceList=" + nextServiceList +
                '}';
    }

    /**
     * Reads sfMsg's fields directly, so sfMsg must be non-null. Example: an mErrCode of 0 becomes
     * errCode "0", and the three string fields are copied by reference.
     */
    public SFBaseMessageBean parseMessage(SFBaseMessage sfMsg) {
        SFBaseMessageBean sfBaseMessageBean = new SFBaseMessageBean();
        sfBaseMessageBean.errCode = String.valueOf(sfMsg.mErrCode);
        sfBaseMessageBean.errStr = sfMsg.mErrStr;
        sfBaseMessageBean.serverInfo = sfMsg.mServerInfo;
        sfBaseMessageBean.displayName = sfMsg.mDisplayName;

        // A new list is built on every call, so a null SDK list still gives an empty list instead
        // of a null.
        List<ServiceInfoBean> list = new ArrayList<>();
        if (sfMsg.mNextServiceList != null) {
            // Each SDK entry is copied field by field into a new ServiceInfoBean, and the SDK's
            // description goes into desc.
            for (int i = 0; i < sfMsg.mNextServiceList.size(); i++) {
                ServiceInfoBean serviceInfoBean = new ServiceInfoBean();
                serviceInfoBean.authId = sfMsg.mNextServiceList.get(i).authId;
                serviceInfoBean.authName = sfMsg.mNextServiceList.get(i).authName;
                serviceInfoBean.authType = sfMsg.mNextServiceList.get(i).authType;
                serviceInfoBean.desc = sfMsg.mNextServiceList.get(i).description;
                serviceInfoBean.iconPath = sfMsg.mNextServiceList.get(i).iconPath;
                serviceInfoBean.iconType = sfMsg.mNextServiceList.get(i).iconType;
                serviceInfoBean.subType = sfMsg.mNextServiceList.get(i).subType;
                list.add(serviceInfoBean);
            }
        }
        sfBaseMessageBean.nextServiceList = list;
        return sfBaseMessageBean;
    }

    /**
     * This is a non-static inner class, so each entry is tied to an enclosing instance. Here that
     * is the bean parseMessage is called on, not the new bean it returns.
     */
    private class ServiceInfoBean {

        private String authId;
        private String authName;
        /**
         * The one numeric field of an entry; the other fields are strings.
         */
        private int authType;
        private String desc;
        private String iconPath;
        private String iconType;
        private String subType;

        public ServiceInfoBean() {
        }

        /**
         * The description parameter is stored in desc.
         */
        public ServiceInfoBean(String authId, String authName, int authType, String description, String iconPath, String iconType, String subType) {
            this.authId = authId;
            this.authName = authName;
            this.authType = authType;
            this.desc = description;
            this.iconPath = iconPath;
            this.iconType = iconType;
            this.subType = subType;
        }

        public String getAuthId() {
            return authId;
        }

        public void setAuthId(String authId) {
            this.authId = authId;
        }

        public String getAuthName() {
            return authName;
        }

        public void setAuthName(String authName) {
            this.authName = authName;
        }

        public int getAuthType() {
            return authType;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIconPath() {
            return iconPath;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public String getIconType() {
            return iconType;
        }

        public void setIconType(String iconType) {
            this.iconType = iconType;
        }

        public String getSubType() {
            return subType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        /**
         * Labels desc as "description" in the output text.
         */
        @Override
        public String toString() {
            return "ServiceInfoBean{" +
                    "authId='" + authId + '\'' +
                    ", authName='" + authName + '\'' +
                    ", authType=" + authType +
                    ", description='" + desc + '\'' +
                    ", iconPath='" + iconPath + '\'' +
                    ", iconType='" + iconType + '\'' +
                    ", subType='" + subType + '\'' +
                    '}';
        }
    }
}
