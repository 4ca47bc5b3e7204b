/*
 * Caches notification-open records, push info and additional parameters in shared preferences
 * under three string keys, through CLDataSharedPreferencesManager. CLUtilities turns objects into
 * text and back. Lists are stored as one string of serialized entries joined by "*" and are read
 * back by splitting on that character. Notification records are appended one at a time with a
 * duplicate check, or rewritten whole when entries are deleted. The push info key holds a single
 * object, and the additional-parameter list is encrypted as one string before it is stored and
 * decrypted before it is parsed.
 */
package com.garvirio.corelib.cache;

import android.content.Context;

import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CLCacheModelManager {
    public static final String KEY_NotificationInfoCache = "NotificationInfoCache";
    public static final String KEY_PushInfoCache = "PushInfoCache";
    public static final String KEY_ParamAdditionalCache = "ParamAdditionalCache";

    /**
     * Appends one record to the cached string unless an entry with the same campaign identifier is
     * already in it; an empty cached string means nothing is stored yet.
     */
    public static void saveNotificationInfo(CLModelNotificationInfo objNotificationInfo, Context pContext) {
        String dataToSave = "";

        String dataNotificationInfoCacheString = CLDataSharedPreferencesManager.getInstance().getDataByKey(pContext, KEY_NotificationInfoCache);

        // first, create a JSONObject with your data
        JSONObject obtemp = new JSONObject();
        // Builds a one-entry JSON object whose key comes from getFieldpush_compaign_identifier and
        // whose value is the record's identifier.
        try {
            obtemp.put(objNotificationInfo.getFieldpush_compaign_identifier(), objNotificationInfo.getPush_compaign_identifier());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JSONline = obtemp.toString();

        // strip the surrounding braces to get the "key":"value" pair to search for
        String[] stringArray = JSONline.split(Pattern.quote("}"));
        // For JSONline {"k":"v"}, splitting on "}" leaves {"k":"v", and splitting that on "{"
        // gives an empty first piece and then "k":"v", which is why index 1 is taken.
        String firstValue = stringArray[0];

        String[] stringArray2 = firstValue.split(Pattern.quote("{"));
        String searchString = stringArray2[1];

        // The duplicate test is a plain substring search, so it matches only when the cached
        // serialization contains exactly the same "key":"value" text.
        if (!dataNotificationInfoCacheString.contains(searchString)) {
            // The "*" separator goes only between entries, so the first save stores the bare
            // serialized record.
            if (!dataNotificationInfoCacheString.equals("")) {
                dataToSave = dataNotificationInfoCacheString + "*"
                        + CLUtilities.getInstance().objectToString(objNotificationInfo);
            } else {
                dataToSave = dataNotificationInfoCacheString + CLUtilities.getInstance().objectToString(objNotificationInfo);
            }

            CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(pContext, KEY_NotificationInfoCache, dataToSave);
        }
    }

    /**
     * Overwrites the whole cache with the list joined by "*"; an empty list stores an empty
     * string, which getNotificationInfo then reads as null.
     */
    public static void saveNotificationInfo(List<CLModelNotificationInfo> listNotificationInfos, Context pContext) {
        String dataToSave = "";

        for (CLModelNotificationInfo info : listNotificationInfos) {
            if (!dataToSave.equals("")) {
                dataToSave = dataToSave + "*" + CLUtilities.getInstance().objectToString(info);
            } else {
                dataToSave = dataToSave + CLUtilities.getInstance().objectToString(info);
            }
        }

        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(pContext, KEY_NotificationInfoCache, dataToSave);
    }

    /**
     * Removes the cached records whose campaign identifier equals the given one, by clearing the
     * key and writing back the records that remain.
     */
    public static void deleteNotificationInfo(Context pContext, String pushCampagneIndentifier) {
        // A CopyOnWriteArrayList's for-each iterates over a snapshot, so calling remove inside the
        // loop does not throw ConcurrentModificationException the way an ArrayList would.
        CopyOnWriteArrayList<CLModelNotificationInfo> listNotificationInfos = new CopyOnWriteArrayList<CLModelNotificationInfo>();
        List<CLModelNotificationInfo> storedInfos = getNotificationInfo(pContext);
        // getNotificationInfo gives null for an empty cache; the list then stays empty and an
        // empty string is written back.
        if (storedInfos != null) listNotificationInfos.addAll(storedInfos);
        //delet data
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(pContext, KEY_NotificationInfoCache);
        //check if the push_compaign_identifier exist in persistence object ans delete it
        for (CLModelNotificationInfo info : listNotificationInfos) {
            if (info.getPush_compaign_identifier().equals(pushCampagneIndentifier)) {
                listNotificationInfos.remove(info);
            }
        }
        //save only the rest of object in the persistence object
        saveNotificationInfo(listNotificationInfos, pContext);
    }

    /**
     * Works like the single-identifier version but drops the records whose identifier appears
     * anywhere in the given list.
     */
    public static void deleteNotificationInfo(Context pContext, List<String> pushCampagneIndentifiers) {
        CopyOnWriteArrayList<CLModelNotificationInfo> listNotificationInfos = new CopyOnWriteArrayList<CLModelNotificationInfo>();
        List<CLModelNotificationInfo> storedInfos = getNotificationInfo(pContext);
        if (storedInfos != null) listNotificationInfos.addAll(storedInfos);
        //delet data
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(pContext, KEY_NotificationInfoCache);
        //check if the push_compaign_identifier exist in persistence object ans delete it
        for (CLModelNotificationInfo info : listNotificationInfos) {
            if (pushCampagneIndentifiers.contains(info.getPush_compaign_identifier())) {
                listNotificationInfos.remove(info);
            }
        }
        //save only the rest of object in the persistence object
        saveNotificationInfo(listNotificationInfos, pContext);
    }

    /**
     * Returns null, not an empty list, when nothing is stored; otherwise each "*"-separated piece
     * is deserialized in stored order, so a serialized entry must not itself contain "*".
     */
    public static List<CLModelNotificationInfo> getNotificationInfo(Context pContext) {
        List<CLModelNotificationInfo> listNotificationInfos = null;
        String dataNotificationInfoCacheString = CLDataSharedPreferencesManager.getInstance().getDataByKey(pContext, KEY_NotificationInfoCache);
        if (dataNotificationInfoCacheString.equalsIgnoreCase("")) return null;
        String[] array = dataNotificationInfoCacheString.split(Pattern.quote("*"));
        listNotificationInfos = new ArrayList<CLModelNotificationInfo>();
        for (int i = 0; i < array.length; i++) {
            listNotificationInfos.add((CLModelNotificationInfo) CLUtilities.getInstance().stringToObject(array[i], CLModelNotificationInfo.class));
        }
        return listNotificationInfos;
    }

    /**
     * Clears every cached record at once, with no rewrite.
     */
    public static void deleteALLNotificationInfo(Context pContext) {
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(pContext, KEY_NotificationInfoCache);
    }

    // ************************PUSH INFO CACHE******************************************//
    public static void savePushInfo(CLModelPushInfo objPushInfo, Context pContext) {
        // Only one push info is kept, and each save replaces the previous value.
        String objJson = CLUtilities.getInstance().objectToString(objPushInfo);
        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(pContext, KEY_PushInfoCache, objJson);
    }

    public static void deletePushInfo(Context pContext) {
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(pContext, KEY_PushInfoCache);
    }

    /**
     * Returns null when the stored value is an empty string.
     */
    public static CLModelPushInfo getPushInfo(Context pContext) {
        String pushInfo = CLDataSharedPreferencesManager.getInstance().getDataByKey(pContext, KEY_PushInfoCache);
        if (pushInfo.equalsIgnoreCase("")) return null;
        return (CLModelPushInfo) CLUtilities.getInstance().stringToObject(pushInfo, CLModelPushInfo.class);
    }

    //*******************************PARAMETRE ADDITIONNEL********************************************//
    public static void saveAdditionnelParam(List<CLModelParamAdditionel> listPushInfo, Context pContext) {
        // Joined with "*" like the notification cache; the stored value is then the encrypted form
        // of the whole joined string.
        String dataToSave = "";

        for (CLModelParamAdditionel info : listPushInfo) {
            if (!dataToSave.equals("")) {
                dataToSave = dataToSave + "*" + CLUtilities.getInstance().objectToString(info);
            } else {
                dataToSave = dataToSave + CLUtilities.getInstance().objectToString(info);
            }
        }
        String encryptedMsg = CLUtilities.getInstance().encrypt(dataToSave);
        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(pContext, KEY_ParamAdditionalCache, encryptedMsg);
    }

    /**
     * The emptiness test runs on the decrypted text: an empty result gives null, and otherwise
     * each "*"-separated piece is deserialized in order.
     */
    public static List<CLModelParamAdditionel> getAdditionnelParam(Context pContext) {
        String dataEncrypted = CLDataSharedPreferencesManager.getInstance().getDataByKey(pContext, KEY_ParamAdditionalCache);
        String dataDecrypted = CLUtilities.getInstance().decrypt(dataEncrypted);

        if (dataDecrypted.equalsIgnoreCase("")) return null;

        String[] array = dataDecrypted.split(Pattern.quote("*"));
        List<CLModelParamAdditionel> listPushInfos = new ArrayList<CLModelParamAdditionel>();
        for (int i = 0; i < array.length; i++) {
            listPushInfos.add((CLModelParamAdditionel) CLUtilities.getInstance().stringToObject(array[i], CLModelParamAdditionel.class));
        }
        return listPushInfos;
    }

    /**
     * ParamAdditionalHasChanged calls this once every cached parameter is already in the persisted
     * list.
     */
    public static void deleteAdditionnelParam(Context pContext) {
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(pContext, KEY_ParamAdditionalCache);
    }
}
