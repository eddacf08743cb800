/* Stand-in for Logan's com.dianping.logan.OnLoganProtocolStatus (status reports of the log writer). */
package com.dianping.logan;

public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
