/* Stand-in for Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider (marker here). */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
