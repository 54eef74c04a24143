// Stand-in for the Aliyun OSS SDK's ImagePersistResult.
package d.a.a.a.a.l;

public class ImagePersistResult extends OssResult {
    public ImagePersistResult(String requestId, String eTag) {
        super(requestId, eTag);
    }
}
