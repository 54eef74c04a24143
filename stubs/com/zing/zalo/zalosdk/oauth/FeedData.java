// Stand-in for the Zalo SDK's FeedData: the message, link and app name of a share.
package com.zing.zalo.zalosdk.oauth;

public class FeedData {
    String msg, link, appName;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
