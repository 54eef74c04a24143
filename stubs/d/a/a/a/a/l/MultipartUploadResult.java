// Stand-in for the Aliyun OSS SDK's MultipartUploadResult.
package d.a.a.a.a.l;

public class MultipartUploadResult extends OssResult {
    public MultipartUploadResult(String requestId, String eTag) {
        super(requestId, eTag);
    }
}
