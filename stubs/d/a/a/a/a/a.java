// Stand-in for the Aliyun OSS SDK's client configuration (obfuscated as `a`): p connection timeout ms,
// s socket timeout ms, q max concurrent requests, r max retries. The project builds it and never hands it on.
package d.a.a.a.a;

public class a {
    int connectionTimeout = 15 * 1000;
    int socketTimeout = 15 * 1000;
    int maxConcurrentRequest = 5;
    int maxErrorRetry = 2;

    public void p(int ms) {
        connectionTimeout = ms;
    }

    public void s(int ms) {
        socketTimeout = ms;
    }

    public void q(int n) {
        maxConcurrentRequest = n;
    }

    public void r(int n) {
        maxErrorRetry = n;
    }
}
