/*
 * IOException that keeps an AFc1pSDK<String> response next to its message and cause, so whoever
 * catches it can read that response back through getRawResponse.
 */
package com.appsflyer.internal.components.network.http.exceptions;

import com.appsflyer.internal.AFc1pSDK;

import java.io.IOException;

public class ParsingException extends IOException {
    private final AFc1pSDK<String> rawResponse;

    public ParsingException(String message, Throwable error, AFc1pSDK<String> rawResponse) {
        super(message, error);
        this.rawResponse = rawResponse;
    }

    public AFc1pSDK<String> getRawResponse() {
        return rawResponse;
    }
}
