// Stand-in for Firebase's RemoteMessage (obfuscated s0): sender x(), data entries w(), notification y().
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class s0 {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public s0(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<String, String>() : new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String x() {
        return from;
    }

    public Map<String, String> w() {
        return data;
    }

    public Notification y() {
        return notification;
    }

    /** The notification part of a message: a() is its body. */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String a() {
            return body;
        }
    }
}
