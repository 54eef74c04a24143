// Stand-in for the Aliyun OSS SDK's PutObjectResult.
package d.a.a.a.a.l;

public class PutObjectResult extends OssResult {
    public PutObjectResult(String requestId, String eTag) {
        super(requestId, eTag);
    }
}
