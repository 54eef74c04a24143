// Stand-in for the Aliyun OSS SDK's request base: the bucket and (for object requests) the key.
package d.a.a.a.a.l;

public abstract class OssRequest {
    private final String bucketName;
    private final String objectKey;

    OssRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
