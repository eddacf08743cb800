/*
 * Stand-in for Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.OSSClient. asyncPutObject really PUTs the
 * file's bytes (HttpURLConnection) to `<endpoint>/<bucket>/<objectKey>` - path style, as the server
 * replacement's object store takes them (endpoint `<server_url>/oss`) - sending the STS
 * credentials as headers without signing. Up to maxConcurrentRequest uploads run at once on daemon threads;
 * network failures are retried maxErrorRetry times. Progress and completion callbacks arrive on the upload thread.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSSClient implements OSS {
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this(context, endpoint, credentialProvider, null);
    }

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        String e = endpoint == null ? "" : endpoint.trim();
        if (!e.startsWith("http://") && !e.startsWith("https://")) e = "http://" + e;
        this.endpoint = e.endsWith("/") ? e.substring(0, e.length() - 1) : e;
        this.credentialProvider = credentialProvider;
        this.conf = conf != null ? conf : new ClientConfiguration();
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.getMaxConcurrentRequest()), r -> {
            Thread t = new Thread(r, "oss-upload");
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        Future<PutObjectResult> future = executor.submit(() -> {
            ClientException clientError = null;
            for (int attempt = 0; attempt <= conf.getMaxErrorRetry(); attempt++) {
                try {
                    PutObjectResult result = put(request);
                    if (callback != null) callback.onSuccess(request, result);
                    return result;
                } catch (ServiceException e) {
                    if (callback != null) callback.onFailure(request, null, e);
                    return null;
                } catch (ClientException e) {
                    clientError = e;
                    if (!new File(String.valueOf(request.getUploadFilePath())).isFile() || Thread.currentThread().isInterrupted()) break;
                }
            }
            if (callback != null) callback.onFailure(request, clientError, null);
            return null;
        });
        return new OSSAsyncTask<>(future);
    }

    private PutObjectResult put(PutObjectRequest request) throws ClientException, ServiceException {
        File file = new File(String.valueOf(request.getUploadFilePath()));
        if (!file.isFile()) throw new ClientException("upload file not found: " + file, null);
        HttpURLConnection c = null;
        try {
            StringBuilder key = new StringBuilder();
            for (String part : request.getObjectKey().split("/", -1)) {
                if (key.length() > 0) key.append('/');
                key.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            }
            // Path style with the bucket in the path; the SDK puts the bucket in the host name by
            // default.
            String url = endpoint + "/" + request.getBucketName() + "/" + key;
            OSSLog.logDebug("PUT " + url);
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("PUT");
            c.setConnectTimeout(conf.getConnectionTimeout());
            c.setReadTimeout(conf.getSocketTimeout());
            c.setDoOutput(true);
            String type = request.getMetadata() != null ? request.getMetadata().getContentType() : null;
            if (type == null) type = URLConnection.guessContentTypeFromName(file.getName());
            c.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            if (credentialProvider instanceof OSSStsTokenCredentialProvider) {
                OSSStsTokenCredentialProvider sts = (OSSStsTokenCredentialProvider) credentialProvider;
                // The key id goes with an empty signature, and the secret is never read; the SDK
                // signs each request with it.
                c.setRequestProperty("Authorization", "OSS " + sts.getAccessKeyId() + ":");
                if (sts.getSecurityToken() != null) c.setRequestProperty("x-oss-security-token", sts.getSecurityToken());
            }
            long total = file.length(), done = 0;
            c.setFixedLengthStreamingMode(total);
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (progress != null) progress.onProgress(request, done, total);
                }
            }
            int code = c.getResponseCode();
            String requestId = c.getHeaderField("x-oss-request-id");
            if (requestId == null) requestId = UUID.randomUUID().toString();
            if (code / 100 == 2) {
                String eTag = c.getHeaderField("ETag");
                return new PutObjectResult(code, eTag != null ? eTag : "", requestId);
            }
            InputStream err = c.getErrorStream();
            String raw = err == null ? "" : new String(standin.relay.RelayClient.readAll(err), "UTF-8");
            Matcher m = Pattern.compile("<Code>([^<]*)</Code>").matcher(raw);
            throw new ServiceException(code, "HTTP " + code, m.find() ? m.group(1) : String.valueOf(code), requestId,
                    new URL(endpoint).getHost(), raw);
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
