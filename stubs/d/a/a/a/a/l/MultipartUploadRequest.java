// Stand-in for the Aliyun OSS SDK's MultipartUploadRequest: uploads content read from a Uri.
package d.a.a.a.a.l;

import android.net.Uri;

public class MultipartUploadRequest extends ProgressRequest<MultipartUploadRequest> {
    private final Uri uploadUri;

    public MultipartUploadRequest(String bucketName, String objectKey, Uri uploadUri) {
        super(bucketName, objectKey);
        this.uploadUri = uploadUri;
    }

    public Uri getUploadUri() {
        return uploadUri;
    }

    // Accepted for the callers; it changes nothing locally.
    public void setFlag(OptionFlag.Value flag) {
    }
}
