// Stand-in for the Aliyun OSS SDK's GetObjectRequest.
package d.a.a.a.a.l;

public class GetObjectRequest extends ProgressRequest<GetObjectRequest> {
    public GetObjectRequest(String bucketName, String objectKey) {
        super(bucketName, objectKey);
    }

    // Accepted for the callers; it changes nothing locally.
    public void setFlag(OptionFlag.Value flag) {
    }
}
