// Stand-in for the Aliyun OSS SDK's DeleteBucketRequest.
package d.a.a.a.a.l;

public class DeleteBucketRequest extends OssRequest {
    public DeleteBucketRequest(String bucketName) {
        super(bucketName, null);
    }
}
