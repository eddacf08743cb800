/* Stand-in for Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.model.ObjectMetadata (the content type only). */
package com.alibaba.sdk.android.oss.model;

public class ObjectMetadata {
    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
