// Stand-in for the Aliyun OSS SDK's ResumableUploadRequest: uploads a local file.
package d.a.a.a.a.l;

public class ResumableUploadRequest extends ProgressRequest<ResumableUploadRequest> {
    private final String uploadFilePath;

    public ResumableUploadRequest(String bucketName, String objectKey, String uploadFilePath) {
        super(bucketName, objectKey);
        this.uploadFilePath = uploadFilePath;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }
}
