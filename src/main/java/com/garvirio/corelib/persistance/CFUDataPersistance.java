/*
 * Keeps several update-check values in the string preference store through
 * CLDataSharedPreferencesManager, each under its own fixed key, including a serialized
 * CFUDataInfo. Every value is held as text, so the numeric setters turn ints into strings and the
 * numeric getters parse them back, falling back to 0. All accessors are static, so the lazily
 * created singleton carries no state of its own.
 */
package com.garvirio.corelib.persistance;

import android.content.Context;

import com.garvirio.corelib.model.CFUDataInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

public class CFUDataPersistance {

	public static CFUDataPersistance mInstance = null;
	private static final String KEY_CFUDATA_LAST_NEW_VERSION = "cfuData_lastNewVersion";
	private static final String KEY_CFUDATA_CURRENT_VERSION = "cfuData_currentDataVersion";
	private static final String KEY_CFUDATA = "cfuDataInfo";

	private static final String KEY_CFUDATA_LAST_LAUNCH_POPUP = "cfuData_lastLunshPopup";
	private static final String KEY_CFUDATA_LAUNCH_COUNT = "cfuData_LunshCount";

	/**
	 * 
	 * @params : void
	 * @return : CFUDataPersistance instance
	 * @Purpose : return the singleton instance of this class to store CFU Persistant Information.
	 */
	public static CFUDataPersistance getInstance() {
		if (mInstance == null) {
			mInstance = new CFUDataPersistance();
		}
		return mInstance;
	}

	public static void saveLastNewVersionUpdate(String versionid,
			Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,
				KEY_CFUDATA_LAST_NEW_VERSION, versionid);
	}

	public static String getLastNewVersionUpdate(Context context) {
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(
				context, KEY_CFUDATA_LAST_NEW_VERSION);
	}

	public static void setCurrentDataVersion(int dataversion, Context context) {
		// The int is stored as its decimal text, for example 3 becomes "3", which
		// getCurrentDataVersion parses back.
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,
				KEY_CFUDATA_CURRENT_VERSION, dataversion + "");
	}

	public static int getCurrentDataVersion(Context context) {
		String datacurrentversion = CLDataSharedPreferencesManager
				.getInstance().getDataByKey(context,
						KEY_CFUDATA_CURRENT_VERSION);
		// Any parse failure, including null or non-numeric text such as "abc", prints the stack
		// trace and yields 0.
		try {
			return Integer.parseInt(datacurrentversion);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;// version par defaut
		}
	}

	public static void saveUpdateDataInfo(CFUDataInfo updateDataInfo,
			Context context) {
		// The object is flattened to text by CLUtilities so it fits the string store;
		// getUpdateDataInfo reverses this with stringToObject and the same class.
		String val = CLUtilities.getInstance().objectToString(updateDataInfo);
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,
				KEY_CFUDATA, val);
	}

	public static CFUDataInfo getUpdateDataInfo(Context context) {
		String val = CLDataSharedPreferencesManager.getInstance()
				.getDataByKey(context, KEY_CFUDATA);
		// An empty stored string is treated as nothing saved, so null is returned instead of
		// deserializing.
		if (val.equalsIgnoreCase("")) {
			return null;
		} else {
			CFUDataInfo updateDataInfo = (CFUDataInfo) CLUtilities
					.getInstance().stringToObject(val, CFUDataInfo.class);
			return updateDataInfo;
		}
	}

	public static void saveLastLunshPopup(String last, Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,
				KEY_CFUDATA_LAST_LAUNCH_POPUP, last);
	}

	public static String getLastLunshPopup(Context context) {
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(
				context, KEY_CFUDATA_LAST_LAUNCH_POPUP);
	}

	public static void saveLunshcount(int last, Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,
				KEY_CFUDATA_LAUNCH_COUNT, last + "");
	}

	public static int getLunshcount(Context context) {
		try {
			String result = CLDataSharedPreferencesManager.getInstance()
					.getDataByKey(context, KEY_CFUDATA_LAUNCH_COUNT);
			// Null or empty text returns 0 without parsing; non-numeric text such as "x" throws
			// inside parseInt and is caught below, also giving 0.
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
