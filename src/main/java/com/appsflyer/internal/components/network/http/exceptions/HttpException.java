/*
 * IOException that wraps a cause, copying its message, and carries an AFc1wSDK value that callers
 * read back through getMetrics.
 */
package com.appsflyer.internal.components.network.http.exceptions;

import com.appsflyer.internal.AFc1wSDK;

import java.io.IOException;

public class HttpException extends IOException {
    private final AFc1wSDK metrics;

    public HttpException(Throwable error, AFc1wSDK metrics) {
        // error must be non-null, since its message is read before the superclass constructor
        // runs.
        super(error.getMessage(), error);
        this.metrics = metrics;
    }

    public AFc1wSDK getMetrics() {
        return metrics;
    }
}
