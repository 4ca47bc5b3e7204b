/*
 * Asks the web service whether a newer app version exists, and returns the answer as a
 * CLModelUpdateInfo or null. mpGetUpdateWS starts an AsyncTask and then blocks on get(), so the
 * calling thread waits until the background work ends. The background step builds a form-encoded
 * POST body that carries a check hash and sends it with CLRequest.sendRequest. The response
 * callback writes the parsed model into the task's resulte field, which doInBackground then
 * returns.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;

import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.http.CLRequest;
import com.garvirio.corelib.model.CLModelUpdateInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLConfiguration;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;
import com.garvirio.corelib.util.CLUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class CLGetUpdate  {

    /**
     * Any exception from execute or get, including interruption, is printed and becomes a null
     * result.
     */
    public static CLModelUpdateInfo mpGetUpdateWS(final Context context) {
        try {
            CLModelUpdateInfo model = new AsyncTask<Void, Void, CLModelUpdateInfo>() {

                // Shared between doInBackground and the response callback; it stays null unless
                // onSuccess parses a 200 answer.
                public CLModelUpdateInfo resulte = null;

                @Override
                public CLModelUpdateInfo doInBackground(Void... voids) {

                    try {
                            /*Generation du Check*/
                            String params = "";
                            // The check joins the device identifier, a timestamp and the
                            // authorization key with "||", then is upper-cased and MD5-hashed for
                            // the check field.
                            String authorization = CLPersistModelManager.getMpDeviceIdentifier(context) +"||"+
                                    CLUtilities.getInstance().getTimeStamp()+"||"+
                                    CLPersistModelManager.getAuthorizationKey(context);
                            params += "action=mpGetUpdate&mp_device_identifier="+
                                    CLPersistModelManager.getMpDeviceIdentifier(context)+
                                    "&timestamp="+CLUtilities.getInstance().getTimeStamp()+
                                    "&app_version="+
                                    CLDeviceInfoUtilities.getInstance().getAppVersion(context)+
                                    "&check="+CLUtilities.getInstance().stringToMD5( authorization.toUpperCase());

                            CLRequest.sendRequest("POST", CLConfiguration.URLWS,params, "gzip, deflate", "application/x-www-form-urlencoded;charset=UTF-8", 0, new CLIResponseHttp() {
                                @Override
                                public void onFailed(String s, String s1) {
                                    System.out.println("retour onFailed "+s+" /error "+s1);
                                }
                                @Override
                                public void onSuccess(String s) {
                                    System.out.println("retour onSuccess update "+s);
                                    try {
                                        JSONObject jo = new JSONObject(s);

                                        // Compares with the String "200", so response_code must
                                        // arrive as a JSON string; a numeric 200 is read as an
                                        // Integer and does not match, which leaves resulte null.
                                        if(jo.get("response_code").equals("200")){
                                            // getString throws JSONException if response_data or
                                            // any of the four keys is missing; the catch below
                                            // handles it and resulte stays null.
                                            CLModelUpdateInfo clModel = new CLModelUpdateInfo(

                                                    jo.getJSONObject("response_data").getString("has_update").toString(),
                                                    jo.getJSONObject("response_data").getString("last_version").toString(),
                                                    jo.getJSONObject("response_data").getString("last_version_url").toString(),
                                                    jo.getJSONObject("response_data").getString("last_version_will_block").toString()

                                            );
                                            resulte = clModel;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                }
                            });

                            // Returns resulte as it stands when sendRequest returns; it is
                            // non-null only if onSuccess has already run with a 200 code.
                            return resulte;
                    } catch (Exception e) {
                        e.printStackTrace();

                        return null;
                    }
                }

            }.execute().get();
            return  model;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
