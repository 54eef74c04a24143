// Stand-in for HMS Scan Kit's WriterException: a code could not be built from the content.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
