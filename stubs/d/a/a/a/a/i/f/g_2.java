// Stand-in for the Aliyun OSS SDK's STS credential provider (obfuscated as g_2): key, secret, security token.
package d.a.a.a.a.i.f;

public class g_2 extends CredentialProvider {
    public g_2(String accessKeyId, String accessKeySecret, String securityToken) {
        super(accessKeyId, accessKeySecret, securityToken);
    }
}
