// Stand-in for the Aliyun OSS SDK's result base: the request id, and the ETag of an object written.
package d.a.a.a.a.l;

public class OssResult {
    private final String requestId;
    private final String eTag;

    public OssResult(String requestId, String eTag) {
        this.requestId = requestId;
        this.eTag = eTag;
    }

    public String getRequestId() {
        return requestId;
    }

    // Upper-case hex MD5 of the object written; null for results that write no object.
    public String getETag() {
        return eTag;
    }
}
