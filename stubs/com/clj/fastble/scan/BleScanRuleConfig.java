// Stand-in for the BLE library (not served by any registry): scan rules (only the time limit).
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private long scanTimeOut = 10000;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private long scanTimeOut = 10000;

        public Builder setScanTimeOut(long timeOut) {
            scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
