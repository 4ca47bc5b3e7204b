/*
 * Callback whose success and failure handlers do nothing; a subclass overrides only the outcome it
 * uses, and any outcome it leaves alone is dropped silently.
 */
package com.garvirio.corelib.api.interfaces;

import com.garvirio.corelib.api.models.ResponseWS;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the web-service classes that receive their own reply; they override what they handle.
 */
public class MpRetrofitCallBack implements Callback<ResponseWS> {

    @Override
    public void onResponse(Call<ResponseWS> call, Response<ResponseWS> response) {
    }

    @Override
    public void onFailure(Call<ResponseWS> call, Throwable t) {
    }
}
