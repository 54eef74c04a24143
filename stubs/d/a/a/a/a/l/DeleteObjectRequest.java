// Stand-in for the Aliyun OSS SDK's DeleteObjectRequest.
package d.a.a.a.a.l;

public class DeleteObjectRequest extends OssRequest {
    public DeleteObjectRequest(String bucketName, String objectKey) {
        super(bucketName, objectKey);
    }
}
