// Stand-in for the Zalo SDK's LoginVia: how the login runs (here only through the Zalo app).
package com.zing.zalo.zalosdk.oauth;

public enum LoginVia {
    APP
}
