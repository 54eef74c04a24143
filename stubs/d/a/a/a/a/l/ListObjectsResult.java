// Stand-in for the Aliyun OSS SDK's ListObjectsResult: objects under the prefix, and the common
// prefixes that the delimiter folded deeper keys into.
package d.a.a.a.a.l;

import java.util.List;

public class ListObjectsResult extends OssResult {
    private final List<ObjectSummary> objectSummaries;
    private final List<String> commonPrefixes;

    public ListObjectsResult(String requestId, List<ObjectSummary> objectSummaries, List<String> commonPrefixes) {
        super(requestId, null);
        this.objectSummaries = objectSummaries;
        this.commonPrefixes = commonPrefixes;
    }

    public List<ObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }

    public List<String> getCommonPrefixes() {
        return commonPrefixes;
    }
}
