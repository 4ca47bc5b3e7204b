/*
 * Gson maps the reply's JSON keys onto the fields through SerializedName, so a field keeps its
 * Java name even if its key changes. A key missing from the reply leaves its field null. Every
 * value is a string, flags included, so callers compare text rather than booleans.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * "response_data" of every reply; each action fills its own keys.
 */
public class ResponseData {

    @SerializedName("mp_device_identifier")
    public String mpDeviceIdentifier;

    /**
     * Campaign id to "1" for each opened notification the server recorded.
     */
    @SerializedName("notification_status")
    public Map<String, String> notificationStatusData;

    /**
     * The wm_ fields, has_wm and dismiss_btn_text come with the welcome message reply.
     */
    @SerializedName("has_wm")
    public String hasWm;
    @SerializedName("wm_title")
    public String wmTitle;
    @SerializedName("wm_message")
    public String wmMessage;
    @SerializedName("dismiss_btn_text")
    public String dismissBtnText;
    @SerializedName("wm_display_every")
    public String wmDisplayEvery;
    @SerializedName("wm_display_launch")
    public String wmDisplayLaunch;
    @SerializedName("wm_id")
    public String wmId;

    /**
     * Filled by the getUrl reply.
     */
    @SerializedName("url")
    public String url;

    /**
     * The update check fields have no getters and are read as fields; the will-block and display
     * values are strings as well.
     */
    @SerializedName("has_update")
    public String hasUpdate;
    @SerializedName("last_version")
    public String lastVersion;
    @SerializedName("last_version_url")
    public String lastVersionUrl;
    @SerializedName("last_version_will_block")
    public String lastVersionWillBlock;
    @SerializedName("version_title")
    public String versionTitle;
    @SerializedName("version_description")
    public String versionDescription;
    @SerializedName("accept_btn_text")
    public String acceptBtnText;
    @SerializedName("cancel_btn_text")
    public String cancelBtnText;
    @SerializedName("display_launch")
    public String displayLaunch;
    @SerializedName("display_every")
    public String displayEvery;

    /**
     * The getters just return their fields; there are none for the update fields.
     */
    public String getMpDeviceIdentifier() {
        return mpDeviceIdentifier;
    }

    public Map<String, String> getNotificationStatusData() {
        return notificationStatusData;
    }

    public String getHasWm() {
        return hasWm;
    }

    public String getWmTitle() {
        return wmTitle;
    }

    public String getWmMessage() {
        return wmMessage;
    }

    public String getDismissBtnText() {
        return dismissBtnText;
    }

    public String getWmDisplayEvery() {
        return wmDisplayEvery;
    }

    public String getWmDisplayLaunch() {
        return wmDisplayLaunch;
    }

    public String getWmId() {
        return wmId;
    }
}
