// Stand-in for Firebase Cloud Messaging (not the real SDK): a message made from its data map, a
// message id and an optional notification payload.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    public static final class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final String messageId;
    private final Notification notification;

    /**
     * Built from plain values here; the SDK's public constructor takes a Bundle instead.
     */
    public RemoteMessage(Map<String, String> data, String messageId, Notification notification) {
        this.data = data;
        this.messageId = messageId;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }
}
