/*
 * Wraps an OSS client and a default bucket so game code can run asynchronous object and bucket
 * requests against Alibaba Cloud OSS. Each request method builds one request and submits it
 * through mOss. SDK callbacks then run off the game thread. Results that JS must see are posted
 * back with CocosHelper.runOnGameThread and delivered by CocosJavascriptJavaBridge.evalString,
 * with any variable text passed through escapeJs first. mOss and mBucket come from the constructor
 * or from initOss and setBucketName, and must be set before a request method runs.
 * setCallbackAddress only affects image uploads started after it.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.alibaba.sdk.android.oss.model.DeleteBucketRequest;
import com.alibaba.sdk.android.oss.model.DeleteBucketResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ImagePersistRequest;
import com.alibaba.sdk.android.oss.model.ImagePersistResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.alibaba.sdk.android.oss.model.TriggerCallbackRequest;
import com.alibaba.sdk.android.oss.model.TriggerCallbackResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Thin wrapper over one OSS client and one bucket; only the image upload and download report back
 * to JS, through globalThis.ossUploadSuc and globalThis.getOnePicByOss.
 */
public class OssService {

    /**
     * Every request method dereferences this client except triggerCallback, which builds its own.
     */
    public OSS mOss;
    private String mBucket;
    /**
     * Static, so every instance and every call to asyncResumableUpload writes the same object key
     * in the target bucket.
     */
    private static String mResumableObjectKey = "resumableObject";
    /**
     * While null, image uploads carry no server callback parameters.
     */
    private String mCallbackAddress;

    public OssService(OSS ossClient, String bucket) {
        this.mOss = ossClient;
        this.mBucket = bucket;
    }

    public void initOss(OSS ossClient) {
        this.mOss = ossClient;
    }

    public void setBucketName(String bucket) {
        this.mBucket = bucket;
    }

    public void setCallbackAddress(String callbackAddress) {
        this.mCallbackAddress = callbackAddress;
    }

    public void asyncListObjectsWithBucketName() {
        String bucketName = mBucket;
        ListObjectsRequest listObjects = new ListObjectsRequest(bucketName);
        // Prefix plus "/" delimiter means the summaries cover only keys starting with "android"
        // that have no further "/" after the prefix; deeper keys are grouped as common prefixes
        // and are not logged here.
        listObjects.setPrefix("android");
        listObjects.setDelimiter("/");
        mOss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                OSSLog.logDebug("AyncListObjects", "Success!");
                String all = "";
                for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                    all += "\n" +
                            String.format("object: %s %s %s",
                                    result.getObjectSummaries().get(i).getKey(),
                                    result.getObjectSummaries().get(i).getETag(),
                                    result.getObjectSummaries().get(i).getLastModified().toString());
                    // Logging inside the loop prints the accumulated string each time, so for
                    // three objects there are three log lines holding one, two and three entries;
                    // the last line holds the full listing.
                    OSSLog.logDebug("AyncListObjects", all);
                }
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException
                    clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    OSSLog.logError("ErrorCode", serviceException.getErrorCode());
                    OSSLog.logError("RequestId", serviceException.getRequestId());
                    OSSLog.logError("HostId", serviceException.getHostId());
                    OSSLog.logError("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

/**
 * Uploads the local file at localFile to mBucket under key ossObject and reports the outcome to JS
 * through ossUploadSuc. The early returns for an empty key or a missing file produce no JS
 * callback at all, so the JS side hears nothing in those cases.
 */
public void asyncPutImage(final String ossObject, String localFile) {
    // Read later inside the success callback to log how long the upload took.
    long startTime = System.currentTimeMillis();
    Log.d("js", "oss upload start");
    Log.d("js", "oss object");
    Log.d("js", ossObject);
    if(ossObject.equals("")){
        Log.d("js", "object null");
        return;
    }

    File file = new File(localFile);
    if (!file.exists()) {
        Log.w("js", "oss FileNotExist");
        Log.w("js", localFile);
        return;
    }

    Log.d("js", "create PutObjectRequest");
    Log.d("js", mBucket);
    try {

        PutObjectRequest put = new PutObjectRequest(mBucket, ossObject, localFile);
        if (mCallbackAddress != null) {
            // When a callback address is set, OSS posts to that URL after storing the object;
            // ${object} is an OSS system variable that the server replaces with the object key.
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", mCallbackAddress);
                    // callbackBody可以自定义传入的信息
                    put("callbackBody", "filename=${object}");
                }
            });
        }
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("js", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Integer percentage, e.g. 512 of 2048 bytes gives 100*512/2048 = 25.
                final long progress = 100 * currentSize / totalSize;


            }
        });

        OSSLog.logDebug(" asyncPutObject ");
        Log.d("js", "asyncPutObject");
        // Returns at once; onSuccess or onFailure later runs on an SDK thread, not the caller's.
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("js", "UploadSuccessAAAAAAAAAAAAAAAAA");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // evalString must run on the game thread, so the JS call is queued there instead
                // of made from the SDK thread.
                CocosHelper.runOnGameThread(new Runnable() {
                    public void run() {
                        Log.d("js","oss upload onSuccess callback to js");
                        Log.d("js", ossObject );
                        String sucCallback = "success|"+ossObject;
                        // Escaping keeps quotes or backslashes in the key from ending the JS
                        // string literal; key a"b is sent as success|a\"b inside the quotes.
                        CocosJavascriptJavaBridge.evalString("globalThis.ossUploadSuc(\""+escapeJs(sucCallback)+"\")");
                    }
                });
                // Elapsed milliseconds divided by 1000f gives seconds with a fraction, e.g. 2500
                // ms logs 2.5.
                OSSLog.logDebug("upload cost: " + (System.currentTimeMillis() - startTime) / 1000f);

            }

            @Override
            public void onFailure(PutObjectRequest request,
                                  ClientException clientExcepion,
                                  ServiceException serviceException) {
                Log.d("js", "Upload fail YYYYYYYYYYYYYY");
                // 请求异常
                Log.d("js", "clientExcepion");
                Log.d("js", "serviceException");
                Log.d("js", "request");
                // Stays empty if the SDK passes neither exception; when both are present the
                // service error code assigned below replaces the client text.
                String error = "";
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    error = ("clientExcepion" + " ErrorCode:" + clientExcepion.toString());
                    Log.d("js", "onFailure:");
                    Log.d("js", clientExcepion.toString());
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    error = (serviceException.getErrorCode());
                }
                Log.d("js ossUploadSuc:", error);
                // Message is failed|<key> followed by a full-width bar and the error text, so only
                // the first separator is the ASCII bar.
                String sucCallback = "failed|"+ossObject+"｜"+error;
                CocosHelper.runOnGameThread(new Runnable() {
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("globalThis.ossUploadSuc(\""+escapeJs(sucCallback)+"\")");
                    }
                });

            }
        });
    } catch (Exception e) {
        Log.d("js", "PutObjectRequest fail");
        e.printStackTrace();
    }

}


/**
 * Downloads object ossObject from mBucket, decodes it as a bitmap, saves it via
 * JavaToolClass.savePicToSandBox and tells JS through getOnePicByOss with "success" or a
 * failed|<error> string. A null or empty key only logs a warning and sends no JS callback.
 */
public void asyncGetImage(final String ossObject, final String localPicturePath) {
    Log.d("js", "oss getpic start");
    Log.d("js", "oss object");
    Log.d("js", ossObject);
    Log.d("js", "oss picturePath");
    Log.d("js", localPicturePath);
    if(ossObject != null && !ossObject.equals("")){

        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(mBucket, ossObject);
        // Asks the SDK to verify the downloaded bytes with a CRC64 check.
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                long progress = 100 * currentSize / totalSize;

            }
        });
        Log.d("js", "GetObjectRequest");
        mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                Log.d("js", "getpic success");

                // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                // image; that null is passed on as is.
                Bitmap bitmap = BitmapFactory.decodeStream(result.getObjectContent());
                // With a null path nothing is saved and JS receives no success callback, though
                // the stream is still closed below.
                if (localPicturePath != null) {
                    JavaToolClass.savePicToSandBox(bitmap, localPicturePath);
                    CocosHelper.runOnGameThread(new Runnable() {
                        public void run() {
                            String sucCallback = "success";
                            // The message is a constant with no quotes or backslashes, so it is
                            // not escaped here.
                            CocosJavascriptJavaBridge.evalString("globalThis.getOnePicByOss(\""+sucCallback+"\")");
                        }
                    });
                }
                // Closes the response stream after decoding so the connection is released;
                // failures while closing are only printed.
                try {
                    result.getObjectContent().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                Log.d("js", "getpic fail");
                // 请求异常
                String error = "";
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    error = ("clientExcepion" + " ErrorCode:" + clientExcepion.toString());
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    error = ("serviceException" + " ErrorCode:" + serviceException.getErrorCode());
                }
                // Message is failed|<error>; the service error, when present, overrides the client
                // error text set above.
                String sucCallback = "failed|"+error;
                CocosHelper.runOnGameThread(new Runnable() {
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("globalThis.getOnePicByOss(\""+escapeJs(sucCallback)+"\")");
                    }
                });

            }
        });

    }else{
        Log.w("AsyncGetImage", "ObjectNull");
    }
}


    /**
     * Uploads the content at fileUri to mBucket under key object in parts, with CRC64
     * verification; progress is only logged and the completion callbacks do nothing.
     */
    public void asyncMultipartUpload(String object, Uri fileUri) {
        String objectKey = object;

        MultipartUploadRequest request
                = new MultipartUploadRequest(mBucket, objectKey, fileUri);
        request.setCRC64(OSSRequest.CRC64Config.YES);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                // Same integer percentage as the image upload, e.g. 3 of 4 parts' bytes gives 75.
                long progress = 100 * currentSize / totalSize;
            }
        });
        mOss.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {

            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {

            }
        });
    }

    /**
     * Asks OSS to fire an upload callback for an existing object. It uses a new client built from
     * context and endpoint rather than mOss, and the literal bucket, key, URL and body written
     * here rather than instance state; both completion callbacks are empty.
     */
    public void triggerCallback(Context context, String endpoint) {
        OSSPlainTextAKSKCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider("AK", "SK");

        OSSClient ossClient = new OSSClient(context, endpoint, provider);

        Map<String, String> callbackParam = new HashMap<>();
        callbackParam.put("callbackUrl", "callbackURL");
        callbackParam.put("callbackBody", "callbackBody");

        Map<String, String> callbackVars = new HashMap<>();
        callbackVars.put("key1", "value1");
        // Custom variables sent along with the callback body alongside the callback parameters.
        callbackVars.put("key2", "value2");

        TriggerCallbackRequest request = new TriggerCallbackRequest("bucketName", "objectKey", callbackParam, callbackVars);

        ossClient.asyncTriggerCallback(request, new OSSCompletedCallback<TriggerCallbackRequest, TriggerCallbackResult>() {
            @Override
            public void onSuccess(TriggerCallbackRequest request, TriggerCallbackResult result) {
            }

            @Override
            public void onFailure(TriggerCallbackRequest request, ClientException clientException, ServiceException serviceException) {
            }
        });
    }

    /**
     * Uploads the file at uploadFilePath to mBucket under the shared static key in resumable mode;
     * progress is logged and the completion callbacks do nothing.
     */
    public void asyncResumableUpload(String uploadFilePath) {

        ResumableUploadRequest request = new ResumableUploadRequest(mBucket, mResumableObjectKey, uploadFilePath);

        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                long progress = 100 * currentSize / totalSize;
            }
        });
        mOss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
            }
        });
    }

    /**
     * Issues a CRC64-checked download of object from mBucket and only logs progress; the result
     * and any failure are ignored, and context is not read.
     */
    public void customSign(Context context, String object) {

        GetObjectRequest get = new GetObjectRequest(mBucket, object);
        get.setCRC64(OSSRequest.CRC64Config.YES);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                long progress = 100 * currentSize / totalSize;
            }
        });

        mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

            }

            @Override
            public void onFailure(GetObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
            }
        });
    }

    /**
     * Asks OSS to apply the image processing action to sourceBucket/sourceObjectKey and store the
     * output as targetBucket/targetObjectKey; both completion callbacks are empty.
     */
    public void imagePersist(final String sourceBucket, final String sourceObjectKey, final String targetBucket,
                             final String targetObjectKey, String action) {
        ImagePersistRequest request = new ImagePersistRequest(
                sourceBucket, sourceObjectKey,
                targetBucket, targetObjectKey,
                action
        );

        mOss.asyncImagePersist(request, new OSSCompletedCallback<ImagePersistRequest, ImagePersistResult>() {
            @Override
            public void onSuccess(ImagePersistRequest request, final ImagePersistResult result) {
            }

            @Override
            public void onFailure(ImagePersistRequest request, final ClientException clientExcepion,
                                  final ServiceException serviceException) {
            }
        });
    }

    /**
     * Creates bucketName, uploads the local file whose path is objectKey into it as "test-file",
     * then deletes the bucket. If the delete is refused because the bucket still holds that
     * object, the object is removed and the delete retried.
     */
    public void deleteNotEmptyBucket(String bucketName, String objectKey) {
        CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucketName);
        try {
            // Blocking call on the caller's thread; a failure, such as the bucket already
            // existing, is only printed and the steps below still run.
            mOss.createBucket(createBucketRequest);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        // The third argument is the local file path to upload, so objectKey names a file on the
        // device and the stored key is always "test-file".
        PutObjectRequest request = new PutObjectRequest(bucketName, "test-file", objectKey);
        try {
            mOss.putObject(request);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        DeleteBucketRequest deleteBucketRequest = new DeleteBucketRequest(bucketName);
        mOss.asyncDeleteBucket(deleteBucketRequest, new OSSCompletedCallback<DeleteBucketRequest, DeleteBucketResult>() {
            @Override
            public void onSuccess(DeleteBucketRequest request, DeleteBucketResult result) {
                OSSLog.logDebug("DeleteBucket", "Success!");
            }

            @Override
            public void onFailure(DeleteBucketRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                // HTTP 409 Conflict is how OSS refuses to delete a bucket that still has objects;
                // any other failure is left as printed.
                if (serviceException != null && serviceException.getStatusCode() == 409) {
                    DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucketName, "test-file");
                    try {
                        // These follow-up calls are synchronous and run on the SDK callback
                        // thread.
                        mOss.deleteObject(deleteObjectRequest);
                    } catch (ClientException e) {
                        e.printStackTrace();
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }

                    DeleteBucketRequest deleteBucketRequest = new DeleteBucketRequest(bucketName);
                    try {
                        // A failure here returns early, so the success log below is written only
                        // when the retried delete succeeds.
                        mOss.deleteBucket(deleteBucketRequest);
                    } catch (ClientException e) {
                        e.printStackTrace();
                        return;
                    } catch (ServiceException e) {
                        e.printStackTrace();
                        return;
                    }
                    OSSLog.logDebug("DeleteBucket", "Success!");
                }
            }
        });
    }

    /**
     * Fetches only the metadata of objectKey in mBucket and logs its size and content type;
     * failures are logged through OSSLog.
     */
    public void headObject(String objectKey) {
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(mBucket, objectKey);

        mOss.asyncHeadObject(headObjectRequest,
                new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
                    @Override
                    public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                        OSSLog.logDebug("headObject", "object Size: " + result.getMetadata().getContentLength());
                        OSSLog.logDebug("headObject", "object Content Type: " + result.getMetadata().getContentType());
                    }

                    @Override
                    public void onFailure(HeadObjectRequest request,
                                          ClientException clientExcepion,
                                          ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            OSSLog.logError("ErrorCode", serviceException.getErrorCode());
                            OSSLog.logError("RequestId", serviceException.getRequestId());
                            OSSLog.logError("HostId", serviceException.getHostId());
                            OSSLog.logError("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });
    }

    // 转义后再拼进 JS 字符串字面量
    private static String escapeJs(String s) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; a"b\c becomes a\"b\\c.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
}
