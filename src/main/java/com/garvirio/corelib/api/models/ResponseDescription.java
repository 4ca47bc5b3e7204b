/*
 * Gson model for a response_description object that carries only the notification_status_messages
 * map of string keys to string messages.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ResponseDescription {

    @SerializedName("notification_status_messages")
    public Map<String, String> notificationStatusMessages;

    public Map<String, String> getNotificationStatusMessages() {
        return notificationStatusMessages;
    }
}
