/* Stand-in for Logan's com.dianping.logan.SendLogCallback (the HTTP answer to a log upload). */
package com.dianping.logan;

public interface SendLogCallback {
    void onLogUpload(int statusCode, byte[] data);
}
