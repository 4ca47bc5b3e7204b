/*
 * Reports to the web service which push campaigns the user opened, then settles the local
 * notification records from the reply. On an AsyncTask it builds a check hash and a form map
 * indexed by list position, and sends both with NetworkManager.registerOpenedNotif. A 200 reply
 * persists the notifications the server marks with "1" and clears the whole notification cache. A
 * 401 reply drops the stored device identifier, passes stored push info to
 * clRegisterPushInformation and starts device registration again. Failures and exceptions leave
 * the cache unchanged.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;

import com.garvirio.corelib.api.interfaces.MpRetrofitCallBack;
import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWsOpennedNotif;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CLRegisterOpenedNotificationWS extends MpRetrofitCallBack {

    public static void mpRegisterOpenedNotificationWS(final Context context,
                                                      final List<CLModelNotificationInfo> notificationOpened) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                try {
                    String timestamp = CLUtilities.getInstance().getTimeStamp();
                    // getPushInfo must return stored push info here; if it returns null, the
                    // exception is caught below and nothing is sent.
                    String checkParam = CLPersistModelManager.getMpDeviceIdentifier(context) + "||" +
                            CLPersistModelManager.getPushInfo(context).getPush_identifier() + "||" +
                            timestamp + "||" +
                            CLPersistModelManager.getAuthorizationKey(context);

                    // Two keys per notification; for example, two items give
                    // campaigns[0][campaign_id], campaigns[0][timestamp],
                    // campaigns[1][campaign_id] and campaigns[1][timestamp].
                    Map<String, String> campaigns = new HashMap<>();
                    for (int i = 0; i < notificationOpened.size(); i++) {
                        campaigns.put("campaigns[" + i + "][campaign_id]", notificationOpened.get(i).getPush_compaign_identifier());
                        campaigns.put("campaigns[" + i + "][timestamp]", notificationOpened.get(i).getTimestamp_compaign());
                    }

                    NetworkManager.getInstance().registerOpenedNotif("mpRegisterOpenedNotifications",
                            CLPersistModelManager.getMpDeviceIdentifier(context),
                            timestamp,
                            CLUtilities.getInstance().stringToMD5(checkParam.toUpperCase()),
                            campaigns,
                            CLPersistModelManager.getPushInfo(context).getPush_identifier(),
                            new Callback<ResponseWsOpennedNotif>() {
                                @Override
                                public void onResponse(Call<ResponseWsOpennedNotif> call, Response<ResponseWsOpennedNotif> response) {
                                    if (response.body() != null && response.body().getResponseCode() != null &&
                                            response.body().getResponseData() != null &&
                                            response.body().getResponseCode().equals("200")) {
                                        // Maps a campaign identifier to a status string; a
                                        // notification is saved only when its status is exactly
                                        // "1".
                                        Map<String, String> map = response.body().getResponseData().getNotificationStatusData();
                                        for (CLModelNotificationInfo n : notificationOpened) {
                                            if (map != null && n != null && n.getPush_compaign_identifier() != null &&
                                                    map.get(n.getPush_compaign_identifier()) != null && map.get(n.getPush_compaign_identifier()).equals("1")) {
                                                CLPersistModelManager.saveNotificationInfo(n, context);
                                            }

                                        }
                                        // Runs after the loop on every 200 reply, so cached
                                        // notifications the server did not confirm are removed as
                                        // well.
                                        CLCacheModelManager.deleteALLNotificationInfo(context);
                                    } else if (response.body() != null && "401".equals(response.body().getResponseCode())) {
                                        CLPersistModelManager.deleteMpDeviceIdentifier(context);
                                        // Push info is read before deletePushInfo runs, so it can
                                        // still be passed to clRegisterPushInformation.
                                        CLModelPushInfo push = CLPersistModelManager.getPushInfo(context);
                                        if (push != null) {
                                            CLMainCoreLManager.clRegisterPushInformation(push, context);
                                        }
                                        CLPersistModelManager.deletePushInfo(context);
                                        // 3- Register device
                                        CLMainCoreLManager.getInstance().clRegisterDevice(context);
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {

                                }
                            });

                } catch (Exception e) {
                    e.getMessage();
                }

                return null;
            }
        }.execute();
    }
}
