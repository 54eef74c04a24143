// Stand-in for the Aliyun OSS SDK's HeadObjectResult: the object's metadata.
package d.a.a.a.a.l;

public class HeadObjectResult extends OssResult {
    private final ObjectMetadata objectMetadata;

    public HeadObjectResult(String requestId, String eTag, ObjectMetadata objectMetadata) {
        super(requestId, eTag);
        this.objectMetadata = objectMetadata;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }
}
