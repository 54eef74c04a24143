// Stand-in for the Aliyun OSS SDK's requests that report copy progress to a listener.
package d.a.a.a.a.l;

import d.a.a.a.a.h.ProgressCallback;

public abstract class ProgressRequest<R> extends OssRequest {
    private ProgressCallback<R> progressCallback;

    ProgressRequest(String bucketName, String objectKey) {
        super(bucketName, objectKey);
    }

    public void setProgressListener(ProgressCallback<R> progressCallback) {
        this.progressCallback = progressCallback;
    }

    public ProgressCallback<R> getProgressCallback() {
        return progressCallback;
    }
}
