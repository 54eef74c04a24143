// Stand-in for the Aliyun OSS SDK's ClientException: a local failure (bad input, missing file, I/O, bad URL).
package d.a.a.a.a;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
