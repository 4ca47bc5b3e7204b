/*
 * Gson model with the same reply keys as ResponseWS, for replies whose response_description is a
 * nested object.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

public class ResponseWsOpennedNotif {

    /**
     * A nested object rather than a flat map, so its notification_status_messages are read through
     * ResponseDescription.
     */
    @SerializedName("response_description")
    public ResponseDescription responseDescription;

    @SerializedName("response_code")
    public String responseCode;

    @SerializedName("response_message")
    public Object responseMessage;

    @SerializedName("response_data")
    public ResponseData responseData;

    public String getResponseCode() {
        return responseCode;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public ResponseDescription getResponseDescription() {
        return responseDescription;
    }
}
