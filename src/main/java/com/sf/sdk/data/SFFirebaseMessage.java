/*
 * Carries one received push message: its routing metadata, its key-value data map and an optional
 * display notification. Each property is a plain field set and read through accessors with no
 * checks, so a caller fills it field by field. When a DisplayNotificationInfo has been set,
 * showNotification builds its NotificationCompat builder and posts the result through the system
 * NotificationManager under the stored tag and id. Without one, the call does nothing.
 */
package com.sf.sdk.data;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class SFFirebaseMessage {

    private String collapseKey;
    /**
     * Holds the exact map passed to setData, not a copy, so later changes made by the caller show
     * through getData.
     */
    private Map<String, String> data;
    private String from;
    private String messageId;
    private String messageType;
    /**
     * Null means the message has nothing to display; both hasNotification and showNotification key
     * off this.
     */
    private DisplayNotificationInfo notificationInfo;
    private int originalPriority;
    private int priority;
    private String senderId;
    private long sentTime;
    private String to;
    private int ttl;

    public String getCollapseKey() {
        return collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public DisplayNotificationInfo getNotificationInfo() {
        return this.notificationInfo;
    }

    public int getOriginalPriority() {
        return originalPriority;
    }

    public int getPriority() {
        return priority;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getTo() {
        return to;
    }

    public int getTtl() {
        return ttl;
    }

    public boolean hasNotification() {
        return this.notificationInfo != null;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setNotificationInfo(DisplayNotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
    }

    public void setOriginalPriority(int originalPriority) {
        this.originalPriority = originalPriority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void showNotification(@NonNull Context context) {
        if (this.notificationInfo == null) {
            //do nothing when has no notification
            return;
        }

        // getSystemService can return null, in which case the method returns without posting
        // anything.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // The builder is built afresh on each call, so edits made to it between calls appear in
        // the next post. Posting again with the same tag and id replaces the earlier notification
        // instead of adding another.
        notificationManager.notify(notificationInfo.tag, notificationInfo.id, notificationInfo.notificationBuilder.build());
    }

    /**
     * Source retention means the annotation is dropped at compile time; the priority fields and
     * their setters are plain ints with no check against these three values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessagePriority {
        /**
         * The Message priority is unknown.
         */
        int PRIORITY_UNKNOWN = 0;
        /**
         * The Message priority is defined as high.
         */
        int PRIORITY_HIGH = 1;
        /**
         * The Message priority is defined as normal.
         */
        int PRIORITY_NORMAL = 2;
    }

    /**
     * Immutable holder of the values showNotification passes to NotificationManager.notify. The
     * fields are final, but the builder they point to can still be changed; the public fields and
     * the getters reach the same objects.
     */
    public static class DisplayNotificationInfo {
        public final int id;
        public final String tag;
        public final NotificationCompat.Builder notificationBuilder;

        public DisplayNotificationInfo(int id, String tag, NotificationCompat.Builder notificationBuilder) {
            this.id = id;
            this.tag = tag;
            this.notificationBuilder = notificationBuilder;
        }

        public int getId() {
            return this.id;
        }

        public NotificationCompat.Builder getNotificationBuilder() {
            return this.notificationBuilder;
        }

        public String getTag() {
            return this.tag;
        }
    }
}
