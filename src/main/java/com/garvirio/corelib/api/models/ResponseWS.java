/*
 * Gson model of a web-service reply that maps the response_code, response_description,
 * response_message and response_data JSON keys, with the description kept as a flat string map.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ResponseWS {

    @SerializedName("response_description")
    public Map<String, String> responseDescription;

    @SerializedName("response_code")
    public String responseCode;

    /**
     * Typed as Object, so Gson fills it from whatever JSON shape this key holds.
     */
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

    public Map<String, String> getResponseDescription() {
        return responseDescription;
    }
}
