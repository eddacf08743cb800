package com.lemon.coolchat.entity;

/**
 * Upload credentials and target of the object store (data of StorageResult).
 */
public class AliyunKey {

    private String endpoint;
    private String bucket;
    private String path;
    /**
     * key, secret and token form one set from the same answer. Use them together and keep them out
     * of logs.
     */
    private String key; // AccessKeyId
    private String secret; // AccessKeySecret
    private String token; // SecurityToken
    private String expire; // "-1" = uploads are stopped

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    public String getExpire() {
        return expire;
    }
}
