// Stand-in for the Aliyun OSS SDK's ImagePersistRequest: saves a processed source image as a target object.
package d.a.a.a.a.l;

public class ImagePersistRequest extends OssRequest {
    private final String targetBucketName;
    private final String targetObjectKey;
    private final String action;

    public ImagePersistRequest(String bucketName, String objectKey, String targetBucketName, String targetObjectKey, String action) {
        super(bucketName, objectKey);
        this.targetBucketName = targetBucketName;
        this.targetObjectKey = targetObjectKey;
        this.action = action;
    }

    public String getTargetBucketName() {
        return targetBucketName;
    }

    public String getTargetObjectKey() {
        return targetObjectKey;
    }

    public String getAction() {
        return action;
    }
}
