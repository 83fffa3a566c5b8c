// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a push message with its id,
// its data pairs and its notification's title and body (none for a data-only message, given no title
// and no body). The public constructor lets a message be handed to a FirebaseMessagingService the
// way the service would receive one.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String messageId;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String messageId, Map<String, String> data, String title, String body) {
        this.messageId = messageId;
        this.data = data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        // Returns whatever map was passed, even null, while Firebase's getData never returns null.
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
