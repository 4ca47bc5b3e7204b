/*
 * Saves and reloads library models and plain strings through CLDataSharedPreferencesManager, one
 * fixed key per kind of data. Objects become text with CLUtilities.objectToString and are rebuilt
 * with stringToObject given the target class. Lists are stored as one string with the elements
 * joined by "*" and split apart again on read. Getters for serialized data return null when the
 * stored text is empty, so callers must check for null. All members are static and share no state
 * besides the preference store.
 */
package com.garvirio.corelib.persistance;

import android.content.Context;

import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.model.CLModelUpdateInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CLPersistModelManager {

	/* Keys */
	public static final String KEY_MpAuthorizationKey = "mpAuthorizationKey";
	public static final String KEY_ParamAdditionnelPersist= "ParamAdditionnelPersist";
	/**
	 * This string equals the key CFUPersistence uses for its update info, so both classes read and
	 * write the same stored entry.
	 */
	public static final String KEY_MPUpdateInfo = "MpUpdateInfo";
	public static final String KEY_PushInfoPersist = "PushInfoPersist";
	public static final String KEY_NotificationInfoPersistt = "NotificationInfoPersist";
	public static final String KEY_DeviceInfoPersist = "DeviceInfoPersist";
	public static final String KEY_MpDeviceIdentifier = "MpDeviceIdentifier";



	public static void saveUpdateInfo(CLModelUpdateInfo updateInfo,Context context){
		String val= CLUtilities.getInstance().objectToString(updateInfo);
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_MPUpdateInfo, val);
	}

	/**
	 * Returns null for empty stored text; otherwise the text written by saveUpdateInfo is rebuilt
	 * as a CLModelUpdateInfo.
	 */
	public static CLModelUpdateInfo getUpdateInfo(Context context){
		String val= CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_MPUpdateInfo);
		if(val.equalsIgnoreCase("")){
			return null;
		}
		else{
			CLModelUpdateInfo updateInfo=(CLModelUpdateInfo)CLUtilities.getInstance().stringToObject(val, CLModelUpdateInfo.class);
			return updateInfo;
		}
	}

	public static void deleteUpdateInfo(Context context){
		CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, KEY_MPUpdateInfo);
	}

	public static void saveAuthorizationKey(String mAuthorizationKey,Context context){
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_MpAuthorizationKey, mAuthorizationKey);
	}

	public static String getAuthorizationKey(Context context){
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_MpAuthorizationKey);
	}

	/**
	 * Joins each element's serialized text with "*", adding the separator only before the second
	 * and later elements, so elements A and B are stored as "A*B". An empty list stores the empty
	 * string, which getAdditionnelParam returns as null rather than as an empty list.
	 */
	public static void saveAdditionnelParam( List<CLModelParamAdditionel> mParamAdditionnel,Context context){
		String persistParamAddit="";
		for (CLModelParamAdditionel elem: mParamAdditionnel){
			if(!persistParamAddit.equals("")) {
				persistParamAddit+="*";
			}
			persistParamAddit+=CLUtilities.getInstance().objectToString(elem);
		}
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_ParamAdditionnelPersist, persistParamAddit);
	}

	public static List<CLModelParamAdditionel> getAdditionnelParam(Context context){
		String val= CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_ParamAdditionnelPersist);
		if(val.equalsIgnoreCase("")){
			return null;
		}
		else{
			// Pattern.quote is needed because split takes a regex in which a bare * is a
			// quantifier. The split only undoes the joining correctly when no element's serialized
			// text contains "*".
			String[] paramAdt = val.split(Pattern.quote("*"));
			List<CLModelParamAdditionel> listParamAdditionnel=new ArrayList<CLModelParamAdditionel>();
			for (int i = 0; i < paramAdt.length; i++) {
				listParamAdditionnel.add((CLModelParamAdditionel)CLUtilities.getInstance().stringToObject(paramAdt[i],CLModelParamAdditionel.class));
			}
			return listParamAdditionnel;
		}
	}

	public static void deletePushInfo(Context context){
		CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, KEY_PushInfoPersist);
	}

	public static void savePushInfo(CLModelPushInfo pushInfo,Context context){
		String val= CLUtilities.getInstance().objectToString(pushInfo);
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_PushInfoPersist, val);
	}

	public static CLModelPushInfo getPushInfo(Context context){
		String val= CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_PushInfoPersist);
		if(val.equalsIgnoreCase("")){
			return null;
		}
		else{
			CLModelPushInfo pushinfo=(CLModelPushInfo)CLUtilities.getInstance().stringToObject(val, CLModelPushInfo.class);
			return pushinfo;
		}
	}

	/**
	 * Replaces the whole stored list, whereas the single-item overload below appends to it and
	 * skips duplicates.
	 */
	public static void saveNotificationInfo(List<CLModelNotificationInfo> mListNotificationInfo,Context context){
		String persistNotifInfo="";
		for (CLModelNotificationInfo elem: mListNotificationInfo){
			if(!persistNotifInfo.equals("")) {
				persistNotifInfo+="*";
			}
			persistNotifInfo+=CLUtilities.getInstance().objectToString(elem);
		}
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_NotificationInfoPersistt, persistNotifInfo);
	}

	public static void saveNotificationInfo(CLModelNotificationInfo notificationInfo,Context context){
		String strList= CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_NotificationInfoPersistt);
		JSONObject jsonCompagnyIdentifier = new JSONObject();
		try {
			// If put throws JSONException, the exception is printed and the object stays empty.
			jsonCompagnyIdentifier.put(notificationInfo.getFieldpush_compaign_identifier(), notificationInfo.getPush_compaign_identifier());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Strips the braces from the one-entry JSON text to get the bare key-value fragment. For
		// example, with key id and string value "42", toString gives {"id":"42"}, the split on }
		// keeps {"id":"42" and the split on { keeps "id":"42".
		String strCompaignIdentifier = jsonCompagnyIdentifier.toString().split(Pattern.quote("}"))[0].split(Pattern.quote("{"))[1];

		// The duplicate check is a plain substring search over the whole stored text. It only
		// matches when a stored notification's serialized form contains the same key-value
		// fragment, and a match leaves storage unchanged.
		if(!strList.contains(strCompaignIdentifier)){
			String persistNotifInfo="";
			// The separator is added only when earlier entries exist, keeping the "A*B" form that
			// getNotificationInfo splits.
			if (!strList.equals("")) {
				persistNotifInfo=strList;
				persistNotifInfo+="*";
				persistNotifInfo+=CLUtilities.getInstance().objectToString(notificationInfo);
			}else{
				persistNotifInfo=strList;
				persistNotifInfo+=CLUtilities.getInstance().objectToString(notificationInfo);
			}
			CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_NotificationInfoPersistt, persistNotifInfo);
		}
	}

	public static List<CLModelNotificationInfo> getNotificationInfo(Context context){
		String val= CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_NotificationInfoPersistt);
		if(val.equalsIgnoreCase("")){
			return null;
		}
		else{
			// Same quoted split as getAdditionnelParam; each piece is rebuilt as a
			// CLModelNotificationInfo in stored order.
			String[] paramAdt = val.split(Pattern.quote("*"));
			List<CLModelNotificationInfo> listParamAdditionnel=new ArrayList<CLModelNotificationInfo>();
			for (int i = 0; i < paramAdt.length; i++) {
				listParamAdditionnel.add((CLModelNotificationInfo)CLUtilities.getInstance().stringToObject(paramAdt[i],CLModelNotificationInfo.class));
			}
			return listParamAdditionnel;
		}
	}

	public static void saveDeviceInfo(CLModelDeviceInfo mDeviceInfoPersist,Context context){
		String val= CLUtilities.getInstance().objectToString(mDeviceInfoPersist);
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_DeviceInfoPersist, val);
	}

	public static CLModelDeviceInfo getDeviceInfo(Context context){
		String val= CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_DeviceInfoPersist);
		if(val.equalsIgnoreCase("")){
			return null;
		}
		else{
			CLModelDeviceInfo deviceInfo=(CLModelDeviceInfo)CLUtilities.getInstance().stringToObject(val, CLModelDeviceInfo.class);
			return deviceInfo;
		}
	}


	/**
	 * Unlike the other save methods, this one takes the context as its first argument.
	 */
	public static void saveMpDeviceIdentifier(Context context,String mFiredDeviceIdentifier){
		CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_MpDeviceIdentifier, mFiredDeviceIdentifier);
	}

	public static String getMpDeviceIdentifier(Context context){
		return CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_MpDeviceIdentifier);
	}

	public static void deleteMpDeviceIdentifier(Context context){
		CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, KEY_MpDeviceIdentifier);
	}


}
