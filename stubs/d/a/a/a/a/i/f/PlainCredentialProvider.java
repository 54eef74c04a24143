// Stand-in for the Aliyun OSS SDK's plain-text (AccessKey) credential provider.
package d.a.a.a.a.i.f;

public class PlainCredentialProvider extends CredentialProvider {
    public PlainCredentialProvider(String accessKeyId, String accessKeySecret) {
        super(accessKeyId, accessKeySecret, null);
    }
}
