/*
 * Decides what clRegisterDevice must resend by comparing values cached by CLCacheModelManager, or
 * a freshly built device snapshot, with the values persisted by CLPersistModelManager. The
 * comparisons use the models' equals and List.contains, so their results depend on how those
 * models define equality. Only ParamAdditionalHasChanged changes stored state: it clears the
 * cached parameters when none of them is new.
 */
package com.garvirio.corelib.controller;

import android.content.Context;

import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

public class CLModelFactoryManager {

    /**
     * Returns true when no device info has been persisted yet; otherwise it compares a fresh
     * snapshot with the persisted one using equals.
     */
    public static boolean DeviceInfoHasChanged(Context pContext) {
        // get cached device info
        CLModelDeviceInfo cachedDeviceInfo = CLPersistModelManager.getDeviceInfo(pContext);

        //if we have no cached device info, then it means
        //that it has changed and we need to send data to server
        if (cachedDeviceInfo == null) return true;

        // create current device info
        CLModelDeviceInfo currentDeviceInfo = createDeviceInfo(pContext);

        return !currentDeviceInfo.equals(cachedDeviceInfo);
    }

    /**
     * Returns the cached parameters missing from the persisted list, or null when there are none.
     * For example, cached [A, B] and persisted [A] give [B]. Both lists null, or an empty or null
     * cached list, give null.
     */
    public static List<CLModelParamAdditionel> ParamAdditionalHasChanged(Context pContext) throws IllegalBlockSizeException {
        List<CLModelParamAdditionel> listChanged = new ArrayList<>();

        //get cached paramAdditionnel
        List<CLModelParamAdditionel> listModelParamAdditionelCached = CLCacheModelManager.getAdditionnelParam(pContext);

        //get persList
        List<CLModelParamAdditionel> listModelParamAdditionelPerist = CLPersistModelManager.getAdditionnelParam(pContext);

        if (listModelParamAdditionelPerist == null && listModelParamAdditionelCached == null) {
            return null;
        }

        if (listModelParamAdditionelCached != null && listModelParamAdditionelCached.size() > 0) {

            for (int i = 0; i < listModelParamAdditionelCached.size(); i++) {

                // A null persisted list counts every cached entry as changed.
                if (listModelParamAdditionelPerist == null || !listModelParamAdditionelPerist.contains(listModelParamAdditionelCached.get(i))) {
                    listChanged.add(listModelParamAdditionelCached.get(i));
                    System.out.println("add changed item" + listModelParamAdditionelCached.get(i).toString());
                }
            }
            // Nothing new means the server already has every cached value, so the cache is
            // cleared.
            if (listChanged.size() == 0) {
                CLCacheModelManager.deleteAdditionnelParam(pContext);
            }
            System.out.println("add changed size" + listChanged.size());
            if (listChanged.size() > 0) {
                return listChanged;
            }
        }
        return null;
    }

    /**
     * Returns true when nothing has been persisted. The caller checks that cached push info exists
     * before calling, since cachedPushInfo is dereferenced here.
     */
    public static boolean PushInfoHasChanged(Context pContext) {
        //get cached push info
        CLModelPushInfo cachedPushInfo = CLCacheModelManager.getPushInfo(pContext);
        //get persisted push info
        CLModelPushInfo persistPushInfo = CLPersistModelManager.getPushInfo(pContext);

        if (persistPushInfo == null) return true;

        return !cachedPushInfo.equals(persistPushInfo);
    }


    /**
     * Builds a snapshot of the current app and device values from CLDeviceInfoUtilities, compared
     * by DeviceInfoHasChanged against the persisted copy.
     */
    public static CLModelDeviceInfo createDeviceInfo(Context pContext) {

        CLModelDeviceInfo info = new CLModelDeviceInfo();
        //fill device info
        info.setApp_identifer(CLDeviceInfoUtilities.getInstance().getBundleIdentifier(pContext));
        info.setApp_version(CLDeviceInfoUtilities.getInstance().getAppVersion(pContext));
        info.setDevice_identifier(CLDeviceInfoUtilities.getInstance().getUdidDevice(pContext));
        info.setDevice_manufacture(CLDeviceInfoUtilities.getInstance().getManufacture());
        info.setDevice_model(CLDeviceInfoUtilities.getInstance().getModel());
        info.setDevice_region(CLDeviceInfoUtilities.getInstance().getDeviceRegion());
        info.setDevice_timzone(CLDeviceInfoUtilities.getInstance().getDeviceTimeZone());
        info.setOs(CLDeviceInfoUtilities.getInstance().getOsDevice());
        info.setOs_version(CLDeviceInfoUtilities.getInstance().getOsVersion());
        info.setScreen_dpi(CLDeviceInfoUtilities.getInstance().getScreenDpi(pContext));
        info.setScreen_resolution(CLDeviceInfoUtilities.getInstance().getResolution(pContext));

        // return it
        return info;
    }
}
