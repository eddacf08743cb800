/* Stand-in for Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.ClientException (local or network failure). */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
