// Stand-in for the Aliyun OSS SDK's HeadObjectRequest.
package d.a.a.a.a.l;

public class HeadObjectRequest extends OssRequest {
    public HeadObjectRequest(String bucketName, String objectKey) {
        super(bucketName, objectKey);
    }
}
