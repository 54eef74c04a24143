// Stand-in for the Aliyun OSS SDK's object metadata.
package d.a.a.a.a.l;

public class ObjectMetadata {
    private final long contentLength;
    private final String contentType;

    public ObjectMetadata(long contentLength, String contentType) {
        this.contentLength = contentLength;
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }
}
