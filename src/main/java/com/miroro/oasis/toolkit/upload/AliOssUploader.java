/*
 * Uploads one local file to Alibaba Cloud OSS using temporary STS credentials and a bucket, object
 * key and endpoint, each parsed from a JSON string, and reports the public URL or the error to the
 * listener inherited from Uploader. The OSS client and its configuration are static, so the first
 * upload that succeeds in parsing builds the client with its endpoint and every later upload, from
 * any instance, only swaps in new credentials. upload waits for the asynchronous put to finish, so
 * the calling thread is held; FileUploadTask calls it on an IO thread.
 */
package com.miroro.oasis.toolkit.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class AliOssUploader extends Uploader {
    /**
     * Shared by all instances; its endpoint is fixed by whichever upload creates it first.
     */
    private static OSS ossClient = null;
    /**
     * Built once by the first constructor: 15 second connect and socket timeouts, at most 5
     * concurrent requests and 2 retries per error.
     */
    private static ClientConfiguration clientConfig = null;
    private boolean configured = false;
    private OSSCredentialProvider credentials = null;
    private MyHttpManager httpClient = null;
    private Context context = null;

    public AliOssUploader(Context context) {
        super(context);
        this.context = context;
        if (httpClient == null) httpClient = MyHttpManager.getInstance();
        if (clientConfig == null) {
            clientConfig = new ClientConfiguration();
            clientConfig.setConnectionTimeout(15 * 1000);
            clientConfig.setSocketTimeout(15 * 1000);
            clientConfig.setMaxConcurrentRequest(5);
            clientConfig.setMaxErrorRetry(2);
        }
    }

    @Override
    public void upload(String fileLocalPath, Object token, Object config) {
        // Both arguments must be Strings or the cast throws; if either parse yields null the
        // method returns without calling the listener, so the caller gets neither success nor
        // failure.
        OSSFederationToken osstoken = parseCredentials((String) token);
        OssConfig ossConfig = parseOssConfig((String) config);
        if (osstoken == null || ossConfig == null) return;
        LogUtils.debug("AliFileUpload", "osstoken.getTempAK() = " + osstoken.getTempAK());
        // A fresh provider is built on every call from the temporary key pair and security token.
        credentials = new OSSStsTokenCredentialProvider(osstoken.getTempAK(), osstoken.getTempSK(), osstoken.getSecurityToken());
        if (ossClient == null) {
            // An empty endpoint matters only when the client is first created, and again ends the
            // call without a listener callback.
            if (TextUtils.isEmpty(ossConfig.endPoint)) return;
            ossClient = new OSSClient(context, ossConfig.endPoint, credentials, clientConfig);
        } else {
            ossClient.updateCredentialProvider(credentials);
        }
        // The object key is the config's uri field inside the config's bucket.
        PutObjectRequest putRequest =
                new PutObjectRequest(ossConfig.bucket, ossConfig.uri, fileLocalPath);

        // waitUntilFinished blocks this thread until onSuccess or onFailure has run.
        ossClient.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The reported result is the public URL for the same bucket and key that was just
                // written.
                String url = ossClient.presignPublicObjectURL(ossConfig.bucket, ossConfig.uri);
                LogUtils.debug("AliFileUpload", "url = " + url);
                listener.onSuccess(callbackTag, url);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    listener.onFailure(callbackTag, clientExcepion);
                    clientExcepion.printStackTrace();
                    ToastUtils.show(context, "ali oss clientExcepion");
                }
                if (serviceException != null) {
                    listener.onFailure(callbackTag, serviceException);
                    serviceException.printStackTrace();
                    ToastUtils.show(context, "ali oss serviceException");
                }
            }
        }).waitUntilFinished();
    }

    /**
     * Each of the four fields is required; bad JSON or any missing field prints the trace and
     * yields null.
     */
    private OSSFederationToken parseCredentials(String creds) {
        OSSFederationToken result = null;
        try {
            JSONObject jCreds = new JSONObject(creds);
            String accessKeyId = jCreds.getString("securityKeyId");
            LogUtils.debug("AliFileUpload", "ak = " + accessKeyId);
            String scretKeyId = jCreds.getString("securityKeySecret");
            String token = jCreds.getString("securityToken");
            String expire = jCreds.getString("expiration");
            result = new OSSFederationToken(accessKeyId, scretKeyId, token, expire);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Constructor arguments come in the order uri, endpoint, bucket, which differs from the order
     * parseOssConfig reads them.
     */
    private class OssConfig {
        public String uri;
        public String endPoint;
        public String bucket;

        public OssConfig(String u, String p, String b) {
            uri = u;
            endPoint = p;
            bucket = b;
        }
    }

    /**
     * Requires uri, bucket and endPoint string fields; any failure prints the trace and yields
     * null.
     */
    public OssConfig parseOssConfig(String config) {
        OssConfig ossConfig = null;
        try {
            JSONObject jConfig = new JSONObject(config);
            String uri = jConfig.getString("uri");
            String bucket = jConfig.getString("bucket");
            String endPoint = jConfig.getString("endPoint");
            ossConfig = new OssConfig(uri, endPoint, bucket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ossConfig;
    }
}
