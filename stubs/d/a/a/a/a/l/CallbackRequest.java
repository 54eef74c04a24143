// Stand-in for the Aliyun OSS SDK's CallbackRequest: fires the upload callback for an object.
package d.a.a.a.a.l;

import java.util.Map;

public class CallbackRequest extends OssRequest {
    private final Map<String, String> callbackParam;
    private final Map<String, String> callbackVars;

    public CallbackRequest(String bucketName, String objectKey, Map<String, String> callbackParam, Map<String, String> callbackVars) {
        super(bucketName, objectKey);
        this.callbackParam = callbackParam;
        this.callbackVars = callbackVars;
    }

    public Map<String, String> getCallbackParam() {
        return callbackParam;
    }

    public Map<String, String> getCallbackVars() {
        return callbackVars;
    }
}
