/*
 * Handles the string body of a Retrofit call by first passing it to the owning ConnexionCheck's
 * parseResponse, and only when that reports a good code is the same body parsed again as a plist
 * on a background AsyncTask. The background pass stores the CKNowLaunch flag through AppUtils, and
 * any other parse error there clears the display web service executed flag. Network failures reach
 * an empty onFailure and are ignored.
 */
package app.update;

import android.content.Context;
import android.os.AsyncTask;

import app.language.AppUtils;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import com.longevitysoft.android.xml.plist.domain.True;

import java.io.ByteArrayInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CkNowCallback implements Callback<String> {

	public final ConnexionCheck parent;
	public final Context context;

	public CkNowCallback(ConnexionCheck parent, Context ctx) {
		this.parent = parent;
		this.context = ctx;
	}

	@Override
	public void onResponse(final Call<String> call, final Response<String> response) {

		try {
			// On ne traite la réponse que si CodeOk est vrai
			boolean checkCodeOk = parent.parseResponse(new ByteArrayInputStream(response.body().getBytes("UTF-8")));
			System.out.println("codeOk : " + checkCodeOk);
			if (checkCodeOk) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					public void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					public Void doInBackground(Void... params) {
						try {
							PListXMLParser parser = new PListXMLParser();
							PListXMLHandler handler = new PListXMLHandler();
							parser.setHandler(handler);
							// The body is decoded again because parseResponse consumed its own
							// stream.
							parser.parse(new ByteArrayInputStream(response.body().getBytes("UTF-8")));
							Dict infoResponse = (Dict) handler.getPlist().getRootElement();
							try {
								// Any CKNowLaunch element that is not a True fails the cast and is
								// stored as false by the catch below.
								boolean ck = ((True) infoResponse.getConfigurationObject("CKNowLaunch")).getValue();
								if (ck) {
									AppUtils.setCKNowLaunch(context, true);
								} else {
									AppUtils.setCKNowLaunch(context, false);
								}
							} catch (ClassCastException e) {
								AppUtils.setCKNowLaunch(context, false);
							}

							Array inifreeProduct = (Array) infoResponse.getConfigurationObject("produitCkNow");
						} catch (Exception e) {
							e.printStackTrace();
							// On any other failure CKNowLaunch keeps its old value and the
							// executed flag is cleared, so a later checkConnexion may call the web
							// service again.
							AppUtils.setDisplayWsExecuted(context, false);
						}
						return null;
					}

					@Override
					public void onPostExecute(Void result) {
						super.onPostExecute(result);
					}
				}.execute();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Call<String> call, Throwable throwable) {
	}
}
