// Stand-in for the Aliyun OSS SDK's GetObjectResult: the object's content as a stream.
package d.a.a.a.a.l;

import java.io.InputStream;

public class GetObjectResult extends OssResult {
    private final InputStream objectContent;

    public GetObjectResult(String requestId, String eTag, InputStream objectContent) {
        super(requestId, eTag);
        this.objectContent = objectContent;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }
}
