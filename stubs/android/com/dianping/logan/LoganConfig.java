/* Stand-in for Meituan-Dianping Logan's com.dianping.logan.LoganConfig and its Builder (where log files go). */
package com.dianping.logan;

public class LoganConfig {
    final String cachePath, path;
    final byte[] encryptKey16, encryptIv16;

    private LoganConfig(Builder b) {
        cachePath = b.cachePath;
        path = b.path;
        encryptKey16 = b.encryptKey16;
        encryptIv16 = b.encryptIv16;
    }

    public static final class Builder {
        private String cachePath, path;
        private byte[] encryptKey16, encryptIv16;

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /** Kept for the API; the stand-in writes plain text. */
        public Builder setEncryptKey16(byte[] key) {
            this.encryptKey16 = key;
            return this;
        }

        /** Kept for the API; the stand-in writes plain text. */
        public Builder setEncryptIV16(byte[] iv) {
            this.encryptIv16 = iv;
            return this;
        }

        public LoganConfig build() {
            return new LoganConfig(this);
        }
    }
}
