package com.garvirio.corelib.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvirio.corelib.model.CFUVersionInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

public class CFUPersistence {
	public static CFUPersistence mInstance 						= null;
	public static final String KEY_UPDATE_LAST_VERSION 			= "MpUpdateInfo_lastNewVersion";
	/**
	 * Same string as CLPersistModelManager.KEY_MPUpdateInfo, and both go through
	 * CLDataSharedPreferencesManager, so each class reads and overwrites the other's entry under
	 * this key, each with its own model type.
	 */
	public static final String KEY_UPDATE_INFO 					= "MpUpdateInfo";
	public static final String KEY_UPDATE_LAST_LAUNCH_POPUP 		= "MpUpdateInfo_lastLaunchPopup";
	public static final String KEY_UPDATE_LAUNCH_COUNT				= "MpUpdateInfo_LaunchCount";

	/**
	 * 
	 * @params		:	void
	 * @return		:	CFUPersistence instance
	 * @Purpose		:	return the singleton instance of this class to store CFU Persistant Information.
	 */
	public static CFUPersistence getInstance() {
		if(mInstance == null) {
			mInstance = new CFUPersistence();
		}
		return mInstance;
	}

	/**
	 * 
	 * @param : Is block or not
	 * @param : Context
	 * @Purpose : To store the last cfu version info
	 */
	public void saveLastCFUVersionIsBloquante(boolean isBloquante, Context context){
		// Written to the default SharedPreferences directly, not through
		// CLDataSharedPreferencesManager; getLastCFUVersionIsBloquante reads the same
		// "cfuWillBlock" entry there, so both must keep this store and key.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("cfuWillBlock", isBloquante);
		// apply() writes to disk in the background, while the in-memory value is visible to later
		// reads at once.
		edit.apply();
	}

	/**
	 * 
	 * @param : Context
	 * @return : Last version is block or not
	 * @Purpose : To get the last CFU version info
	 */
	public boolean getLastCFUVersionIsBloquante(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// False until a value has ever been saved.
		return preferences.getBoolean("cfuWillBlock", false);
	}

	/**
	 * 
	 * @param : new version id
	 * @param : Context
	 * @Purpose : To store the last new version id.
	 */
	public void saveLastNewVersionUpdate(String versionID, Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_UPDATE_LAST_VERSION, versionID);
	}

	/**
	 * 
	 * @param : Context
	 * @return : last version id
	 * @Purpose : To get the last version id.
	 */
	public String getLastNewVersionUpdate(Context context) {
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(context,KEY_UPDATE_LAST_VERSION);
	}

	/**
	 * 
	 * @param : Update version info
	 * @param : Context
	 * @Purpose : To store the Update version Information.
	 */
	public void saveUpdateInfo(CFUVersionInfo updateInfo, Context context) {
		String val = CLUtilities.getInstance().objectToString(updateInfo);
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_UPDATE_INFO, val);
	}

	/**
	 * 
	 * @param : Context
	 * @return : The last version Info CFU
	 * @Purpose : return the last saved version CFU info.
	 */
	public static CFUVersionInfo getUpdateInfo(Context context) {
		String val = CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_UPDATE_INFO);
		// An empty stored string means no info was saved and gives null; anything else is parsed
		// as a CFUVersionInfo.
		if(val.equalsIgnoreCase("")) {
			return null;
		}
		else {
			CFUVersionInfo updateInfo = (CFUVersionInfo) CLUtilities.getInstance().stringToObject(val, CFUVersionInfo.class);
			return updateInfo;
		}
	}

	/**
	 * 
	 * @param : last popup display
	 * @param : Context
	 * @Purpose : To store the last popup CFU information.
	 */
	public void saveLastLaunchPopup(String last, Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_UPDATE_LAST_LAUNCH_POPUP, last);
	}

	/**
	 * 
	 * @param : Context
	 * @return : last popup CFU effect date.
	 * @Purpose : To get the last effect date.
	 */
	public static String getLastLunshPopup(Context context) {
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_UPDATE_LAST_LAUNCH_POPUP);
	}

	/**
	 * 
	 * @param : last count application
	 * @param : Context
	 * @Purpose : To store the last count application of CFU.
	 */
	public void saveLaunchCount(int last, Context context) {
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_UPDATE_LAUNCH_COUNT, last+"");
	}

	/**
	 * 
	 * @param : Context
	 * @return : last CFU launch count application.
	 * @Purpose : To get the last Launch count CFU.
	 */
	public static int getLaunchCount(Context context) {
		try {
			String result = CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_UPDATE_LAUNCH_COUNT);
			// Null or empty gives 0; unparsable text throws NumberFormatException and is also
			// turned into 0.
			if(result!=null && result.length()>0){
				return Integer.parseInt(result);
			}else{
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

}
