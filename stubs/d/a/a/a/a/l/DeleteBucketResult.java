// Stand-in for the Aliyun OSS SDK's DeleteBucketResult.
package d.a.a.a.a.l;

public class DeleteBucketResult extends OssResult {
    public DeleteBucketResult(String requestId, String eTag) {
        super(requestId, eTag);
    }
}
