/*
 * Abstract subclass of AFa1tSDK that turns three nullable Boolean options into fixed flags and
 * exposes them through final getters, beside a public mutable flag.
 */
package com.appsflyer.internal;

import android.content.Context;

public abstract class AFe1zSDK extends AFa1tSDK {
    public boolean getLevel;
    private final boolean afWarnLog;
    private final boolean AFVersionDeclaration;

    /**
     * Passes all nulls, so skip-request-handling becomes false and both stored flags default to
     * true.
     */
    AFe1zSDK() {
        this(null, null, null, null, null, null);
    }

    @SuppressWarnings("ConstantConditions")
    public AFe1zSDK(String baseUrl, String baseConfigUrl, Boolean shouldLog,
                    Boolean useBinary,
                    Boolean shouldSkipRequestHandling, Context context) {
        super(baseUrl, baseConfigUrl, shouldSkipRequestHandling == null ? false : shouldSkipRequestHandling, context);

        this.AFVersionDeclaration = useBinary == null ? true : useBinary;
        this.afWarnLog = shouldLog == null ? true : shouldLog;
    }

    public final boolean AFLogger() {
        return getLevel;
    }

    /**
     * Returns the flag taken from useBinary, while init() returns the one taken from shouldLog.
     */
    public final boolean afWarnLog() {
        return AFVersionDeclaration;
    }

    public final boolean init() {
        return afWarnLog;
    }
}
