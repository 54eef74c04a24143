// Stand-in for the Aliyun OSS SDK's object summary in a listing.
package d.a.a.a.a.l;

import java.util.Date;

public class ObjectSummary {
    private final String key;
    private final String eTag;
    private final Date lastModified;

    public ObjectSummary(String key, String eTag, Date lastModified) {
        this.key = key;
        this.eTag = eTag;
        this.lastModified = lastModified;
    }

    public String getKey() {
        return key;
    }

    public String getETag() {
        return eTag;
    }

    public Date getLastModified() {
        return lastModified;
    }
}
