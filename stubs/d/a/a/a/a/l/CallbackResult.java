// Stand-in for the Aliyun OSS SDK's CallbackResult.
package d.a.a.a.a.l;

public class CallbackResult extends OssResult {
    public CallbackResult(String requestId, String eTag) {
        super(requestId, eTag);
    }
}
