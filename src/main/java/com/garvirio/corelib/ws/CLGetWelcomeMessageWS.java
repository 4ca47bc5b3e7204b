/*
 * Fetches the welcome message for this device from the web service through NetworkManager and maps
 * it into a CLModelWelcomeMessage. getWelcomeM builds the check hash, calls welcomeMsg on the
 * caller's thread and uses the ResponseWS it returns; getWelcomeMessageInfo converts the response
 * fields.
 */
package com.garvirio.corelib.ws;

import android.content.Context;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseData;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.model.CLModelWelcomeMessage;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.util.StringUtility;

import java.io.IOException;

public class CLGetWelcomeMessageWS {

	public static CLModelWelcomeMessage result;
	public static CLGetWelcomeMessageWS mInstance;

	/**
	 * Creates one shared instance on the first call and returns it on every later call.
	 */
	public static CLGetWelcomeMessageWS getInstance() {
		if (mInstance == null) {
			mInstance = new CLGetWelcomeMessageWS();
		}
		return mInstance;
	}

	/**
	 * Returns null on IOException, and also unless the response, its data and a "200" code are all
	 * present. One timestamp value goes into both the check string and the request, so the two
	 * agree.
	 */
	public CLModelWelcomeMessage getWelcomeM(Context context, String hasWelcomeM, String locale) {
		ResponseWS response;
		String timestamp = CLUtilities.getInstance().getTimeStamp();
		String checkParam = CLPersistModelManager.getMpDeviceIdentifier(context)+"||"+
				timestamp+"||"+
				CLPersistModelManager.getAuthorizationKey(context);
		try {

			response = NetworkManager.getInstance().welcomeMsg("mpGetWelcomeMessage",
					timestamp,
					CLUtilities.getInstance().stringToMD5(checkParam.toUpperCase()),
					hasWelcomeM,CLPersistModelManager.getMpDeviceIdentifier(context),
					locale);

			if (response != null && response.getResponseData() != null && response.getResponseCode() != null
					&& response.getResponseCode().equals("200")) {
				return getWelcomeMessageInfo(response.getResponseCode(), response.getResponseData());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * The two display counters go through testStringAndConvertToInt to become ints; every other
	 * field passes through testAndGetString.
	 */
	private CLModelWelcomeMessage getWelcomeMessageInfo(String response_code, ResponseData data) {
		return new CLModelWelcomeMessage(StringUtility.getInstance().testAndGetString(response_code),
				StringUtility.getInstance().testAndGetString(data.getHasWm()),
				StringUtility.getInstance().testAndGetString(data.getWmTitle()),
				StringUtility.getInstance().testAndGetString(data.getWmMessage()),
				StringUtility.getInstance().testAndGetString(data.getDismissBtnText()),
				StringUtility.getInstance().testStringAndConvertToInt(data.getWmDisplayEvery()),
				StringUtility.getInstance().testStringAndConvertToInt(data.getWmDisplayLaunch()),
				StringUtility.getInstance().testAndGetString(data.getWmId()));
	}

}
