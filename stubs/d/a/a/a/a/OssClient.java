// Stand-in for the Aliyun OSS SDK's client interface. Async calls run on a background thread, call
// the callback there, and return a Future of the result.
package d.a.a.a.a;

import d.a.a.a.a.h.OssCallback;
import d.a.a.a.a.l.*;

import java.util.concurrent.Future;

public interface OssClient {
    OssResult createBucket(CreateBucketRequest request) throws ClientException, ServiceException;

    DeleteBucketResult deleteBucket(DeleteBucketRequest request) throws ClientException, ServiceException;

    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;

    OssResult deleteObject(DeleteObjectRequest request) throws ClientException, ServiceException;

    Future<DeleteBucketResult> deleteBucketAsync(DeleteBucketRequest request, OssCallback<DeleteBucketRequest, DeleteBucketResult> callback);

    Future<ListObjectsResult> listObjectsAsync(ListObjectsRequest request, OssCallback<ListObjectsRequest, ListObjectsResult> callback);

    Future<PutObjectResult> putObjectAsync(PutObjectRequest request, OssCallback<PutObjectRequest, PutObjectResult> callback);

    Future<GetObjectResult> getObjectAsync(GetObjectRequest request, OssCallback<GetObjectRequest, GetObjectResult> callback);

    Future<HeadObjectResult> headObjectAsync(HeadObjectRequest request, OssCallback<HeadObjectRequest, HeadObjectResult> callback);

    Future<MultipartUploadResult> multipartUploadAsync(MultipartUploadRequest request, OssCallback<MultipartUploadRequest, MultipartUploadResult> callback);

    Future<ResumableUploadResult> resumableUploadAsync(ResumableUploadRequest request, OssCallback<ResumableUploadRequest, ResumableUploadResult> callback);

    Future<ImagePersistResult> imagePersistAsync(ImagePersistRequest request, OssCallback<ImagePersistRequest, ImagePersistResult> callback);

    Future<CallbackResult> callbackAsync(CallbackRequest request, OssCallback<CallbackRequest, CallbackResult> callback);
}
