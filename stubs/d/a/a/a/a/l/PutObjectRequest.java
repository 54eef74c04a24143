// Stand-in for the Aliyun OSS SDK's PutObjectRequest: uploads a local file, optional server callback.
package d.a.a.a.a.l;

import java.util.Map;

public class PutObjectRequest extends ProgressRequest<PutObjectRequest> {
    private final String uploadFilePath;
    private Map<String, String> callbackParam;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        super(bucketName, objectKey);
        this.uploadFilePath = uploadFilePath;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    // "callbackUrl", "callbackBody" and optionally "callbackBodyType".
    public void setCallbackParameters(Map<String, String> callbackParam) {
        this.callbackParam = callbackParam;
    }

    public Map<String, String> getCallbackParam() {
        return callbackParam;
    }
}
