// Stand-in for the Aliyun OSS SDK's ListObjectsRequest: bucket, key prefix and delimiter.
package d.a.a.a.a.l;

public class ListObjectsRequest extends OssRequest {
    private String prefix;
    private String delimiter;

    public ListObjectsRequest(String bucketName) {
        super(bucketName, null);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
}
