/*
 * Callback for a raw HTTP request: body text on success, else any body read and error.
 */
package com.garvirio.corelib.http;

public interface CLIResponseHttp {
    void onSuccess(String response);

    /**
     * response is the body read so far, when there is one.
     */
    void onFailed(String response, String error);
}
