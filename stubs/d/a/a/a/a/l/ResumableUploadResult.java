// Stand-in for the Aliyun OSS SDK's ResumableUploadResult.
package d.a.a.a.a.l;

public class ResumableUploadResult extends OssResult {
    public ResumableUploadResult(String requestId, String eTag) {
        super(requestId, eTag);
    }
}
