// Stand-in for the Aliyun OSS SDK's CreateBucketRequest.
package d.a.a.a.a.l;

public class CreateBucketRequest extends OssRequest {
    public CreateBucketRequest(String bucketName) {
        super(bucketName, null);
    }
}
