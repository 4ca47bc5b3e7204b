package com.garvirio.corelib.persistance;

import android.content.Context;

import com.garvirio.corelib.util.CLDataSharedPreferencesManager;

/**
 * Static accessors over CLDataSharedPreferencesManager for the welcome message state; the class
 * has no instance fields.
 */
public class WMPersistance {

	public static WMPersistance mInstance = null;
	private static final String KEY_WMMSG_ID = "welcomeMsgInfo_ID";
	/**
	 * These key strings differ from CFUDataPersistance's similarly named ones, so the welcome
	 * message keeps its own popup date and count.
	 */
	private static final String KEY_CFUDATA_LAST_LAUNCH_POPUP = "welcomeMsgInfo_lastDateLunshPopup";
	private static final String KEY_CFUDATA_LAUNCH_COUNT = "welcomeMsgInfo_LunshCount";

	/**
	 * 
	 * @return WMPersistance instance
	 * 	@Purpose : return the singleton instance of this class to store WMPersistance Information.
	 */
	public static WMPersistance getInstance(){
		if (mInstance == null) {
			mInstance = new WMPersistance();
		}
		return mInstance;
	}

	/**
	 * @Purpose: To store the welcome message ID
	 * @param date
	 * @param context
	 */
	public static void saveWMsgID(String date, Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_WMMSG_ID, date);
	}
	/**
	 * @Purpose: To get the welcome message ID
	 * @param context 
	 */
	public static String getWMsgID(Context context) {
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_WMMSG_ID);
	}
	/**
	 * @Purpose: To store the last popup display date of welcome message
	 * @param last
	 * @param context
	 */
	public static void saveLastLunshPopup(String last, Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_CFUDATA_LAST_LAUNCH_POPUP, last);
	}
	/**
	 * @Purpose: To get the last popup display date of welcome message
	 * @param context
	 */
	public static String getLastLunshPopup(Context context) {
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_CFUDATA_LAST_LAUNCH_POPUP);
	}
	/**
	 * @Purpose: To store the launch count of welcome message
	 * @param last
	 * @param context
	 */
	public static void saveLunshcount(int last, Context context) {
		// Saved as decimal text, e.g. 3 becomes "3", which getLunshcount reads back.
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_CFUDATA_LAUNCH_COUNT, last + "");
	}
	/**
	 * @Purpose: To get the launch count of welcome message
	 * @param context
	 */
	public static int getLunshcount(Context context) {
		try {
			String result = CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_CFUDATA_LAUNCH_COUNT);
			// Null or empty gives 0; text that parseInt rejects throws and also returns 0.
			if (result != null && result.length() > 0) {
				return Integer.parseInt(result);
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
