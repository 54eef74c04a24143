// Stand-in for the Aliyun OSS SDK's credential provider supertype: the keys a client signs with.
// Local storage checks no signature, so the keys are only kept.
package d.a.a.a.a.i.f;

public abstract class CredentialProvider {
    final String accessKeyId;
    final String accessKeySecret;
    final String securityToken;

    CredentialProvider(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
