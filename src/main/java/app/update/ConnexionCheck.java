/*
 * Decides when to call the display web service, calls it, and reacts to its plist reply.
 * checkConnexion gates the call on auto mode or a connected user, the display executed flag,
 * network state and time since the last connection, and either starts ConnexionTask or shows an
 * offline alert. ConnexionTask sends the request off the main thread, and parseResponse fills the
 * shared static fields plus finPromo and serverTimeMillis from the reply. The outcome leads to a
 * version dialog, a flag reset or a LicenseSyncTask, and refreshScreens redraws screens after a
 * logout.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.language.AppUtils;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.util.ScreenUtils;

import common.util.StringUtils;

import com.emc.activity.EMCTabletActivity;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.HomeActivity;
import com.emc.smartphone.MonEMCActivity;
import com.emc.smartphone.ShowFicheArticle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnexionCheck {

	/**
	 * Context de l'application
	 */
	public Context context;
	
	/**
	 * Activity en cours
	 */
	public Activity activity;
	
	/**
	 * L'ancien intent de l'activity en cours
	 */
	public Intent intent;
	
	/**
	 * L'article si on se trouve dans le contexte de la fiche article
	 */
	public Article article;

	/**
	 * Source d'appel de la classe pour chargement de la classe adéquate
	 */
	public String source;
	
	/**
	 * Traite associé à l'article
	 */
	public Traite traite;
	
	/**
	 * Handler à appeler en cas d'achat inApp
	 */
	public Handler handler;
	
	/**
	 * Mise à jour en mode auto
	 */
	public boolean isAutoMode = false;
	
	/**
	 * Le code de retour de la requête
	 */
	public static String codeRetour = "";
	
	/**
	 * Message d'erreur de la requête
	 */
	public static String errMsg = "";
	
	/**
	 * Message de retour de l'application
	 */
	public static String message = "";
	
	/**
	 * Réponse du code HTTP
	 */
	public static int responseCode;
	
	/** Fin de promotion */
	public boolean finPromo = false;
	
	/** Alerte pour grace copy */
	public static String str_graceCopyAlert = "";
	
	/**
	 * Horodatage du serveur
	 */
	public long serverTimeMillis = new Date().getTime();
	
	/**
	 * Constructeur par défaut
	 * @param context
	 * @param activity
	 * @param intent
	 */
	public ConnexionCheck(Context context, Activity activity, Intent intent, Article article, String source, Traite traite, Handler handler, boolean isAutoMode) {
		// activity, intent and article may be null; the branches below test each before use.
		this.activity = activity;
		this.intent = intent;
		this.article = article;
		this.source = source;
		this.traite = traite;
		this.handler = handler;
		this.context = context;
		this.isAutoMode = isAutoMode;
	}
	
	/**
	 * Parse la réponse XML du Web service de mise à jour
	 * @param data
	 * @return
	 */
	public boolean parseResponse(InputStream data) throws XmlPullParserException, IOException {

		// Holds the text of the latest key element; each following value element is read against
		// it, which is how the dict's key/value pairs are matched.
		String currentTagName = "";
		boolean done = false;
		// Starts true, so a reply with no CodeOk key counts as accepted.
		boolean ckeckCodeOk = true;
		// Only message and the grace copy alert are cleared per parse; codeRetour, errMsg,
		// finPromo and serverTimeMillis keep their previous values unless the reply carries them.
		str_graceCopyAlert = "";
		message = "";
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		// A null encoding lets the parser take it from the XML declaration or its default.
		xpp.setInput(data, null);
		
		int eventType = xpp.getEventType();
		while (!done) {

			String name = xpp.getName();
			
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("key".equalsIgnoreCase(name)) {
						// nextText consumes the key's text and end tag, so the next() at the
						// bottom of the loop moves on to the value element.
						currentTagName = xpp.nextText();
					} else if ("integer".equalsIgnoreCase(name)) {
						if (currentTagName.equals("CodeOk")) {
							String code = xpp.nextText();
							// Only the exact text "1" counts as OK; "0", "2" or " 1" with spaces
							// all set it false.
							if (code.equals("1")) {
								ckeckCodeOk = true;
							} else {
								ckeckCodeOk = false;
							}
						}
					} else if ("false".equalsIgnoreCase(name)) {
						if (currentTagName.equals("CodeOk")) {
							ckeckCodeOk = false;
						}
						if (currentTagName.equals("FinPromo")) {
							finPromo = false;
						}
					} else if ("true".equalsIgnoreCase(name)) {
						if (currentTagName.equals("CodeOk")) {
							ckeckCodeOk = true;
						}
						if (currentTagName.equals("FinPromo")) {
							finPromo = true;
						}
					} else if ("string".equalsIgnoreCase(name)) {
						if (currentTagName.equals("CodeRetour")) {
							codeRetour = xpp.nextText();
						}
						
						if (currentTagName.equals("message")) {
							// Literal backslash-n sequences in the text become real line breaks.
							message = xpp.nextText().replace("\\n", "\n");
						}
						
						if (currentTagName.equals("ServerDateTime")) {
							// A non-numeric value throws NumberFormatException out of this method,
							// to be handled by the caller's catch.
							serverTimeMillis = Long.parseLong(xpp.nextText());
						}
						
						if (currentTagName.equals("ErrMsg")) {
							errMsg = xpp.nextText().replace("\\n", "\n");
						}
						
						if (currentTagName.equals("graceCopyAlert")) {
							str_graceCopyAlert = xpp.nextText().replace("\\n", "\n");
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					done = true;
					break;
			}
			// Malformed XML makes next() throw XmlPullParserException, which also propagates to
			// the caller.
			eventType = xpp.next();
		}
		
		return ckeckCodeOk;
		
	}
	
	/**
	 * Appel au chargement des web services
	 */
	public void checkConnexion() {
		
		// Auto update is held off while the check decides, and is re-enabled at the end of this
		// method whichever branch runs.
		AppUtils.disableAutoUpdate(context);
		
		// En mode auto, on appelle directement le web service
		if (isAutoMode) {
			
			// Auto mode skips the login, executed flag, network and elapsed time checks.
			new ConnexionTask().execute();
		
		} else {
		
			// Si l'utilisateur est connecté
			AppUtils.getConnectedState(context);
			// The executed flag set just below makes any further checkConnexion skip this block
			// until some branch clears it again.
			if (AppUtils.Connecter) {
				
				// Le web service refresh display n'a pas été exécuté
				if (!AppUtils.isDisplayWsExecuted(context)) {
					
					// On passe le web service refresh sur l'état exécuté
					AppUtils.setDisplayWsExecuted(context, true);
					
					// Temps écoulé depuis la dernière connexion
					long timestamp = new Date().getTime();
					// The absolute difference makes a saved time in the future still count as
					// elapsed. Example: a last connection 30 hours ago gives 108000000 ms, above
					// the 86400000 ms (24 hour) limit.
					long lastTimestamp = Math.abs(timestamp - AppUtils.getLastTimeConnexion(context));
					
					
					// On récupère l'état de la connexion réseaux
					boolean isNetworkAvailable = false;
					ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// The null test comes first because getActiveNetworkInfo returns null when no
					// network is active.
					if (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isAvailable() && conMan.getActiveNetworkInfo().isConnected()) {
						isNetworkAvailable = true;
					}
					
					// Si la connexion réseaux est disponible
					if (isNetworkAvailable) {
						
						// fromChangeLang is cleared at once, so a language change forces a single
						// call only.
						if (lastTimestamp > 86400000L || AppUtils.fromChangeLang) {
							
							AppUtils.fromChangeLang = false;
							// Webservice de mise à jour
							new ConnexionTask().execute();
						
						} else {
							// Under 24 hours no call is made and the flag is released for a later
							// check.
							AppUtils.setDisplayWsExecuted(context, false);
						}
						
					} else {
						
						// Offline between 21 days (1814400000 ms) and 28 days (2419200000 ms)
						// since the last connection shows a warning; for example 25 days,
						// 2160000000 ms, falls here. Exactly 2419200000 ms matches neither branch.
						if (lastTimestamp > Long.parseLong("1814400000") && lastTimestamp < Long.parseLong("2419200000") ) { // Alerte pour connexion internet
							if (activity != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle(null);
								builder.setMessage(context.getString(R.string.connexion_periode_hors_ligne));
								builder.setCancelable(false);
								builder.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.dismiss();
										// With a dialog, the flag is cleared only when the user
										// taps OK, so no new check starts while the alert is up.
										AppUtils.setDisplayWsExecuted(context, false);
										AppUtils.enableAutoUpdate(context);
										
									} 
								});
								builder.show();
							} else {
								AppUtils.setDisplayWsExecuted(context, false);
							}
							AppUtils.enableAutoUpdate(context);
						} else if (lastTimestamp > Long.parseLong("2419200000")) { // Alerte déconnexion automatique application
							if (activity != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle(null);
								builder.setMessage(context.getString(R.string.connexion_periode_ik));
								builder.setCancelable(false);
								builder.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.dismiss();
										if (AppUtils.Connecter) {
											AppUtils.updatePreferenceValueDeconnexion(context);
											refreshScreens();
										}
										AppUtils.setDisplayWsExecuted(context, false);
										AppUtils.enableAutoUpdate(context);
									} 
								});
								builder.show();
							} else {
								AppUtils.setDisplayWsExecuted(context, false);
							}
							AppUtils.enableAutoUpdate(context);
						}
						
					}
					
				}
			}
		}
		
		AppUtils.enableAutoUpdate(context);
	}
	
	/**
	 * Rechargement des écrans
	 */
	public void refreshScreens() {
		
		try {
			
			// Without an activity only message 9 is sent; a null handler throws here and the
			// exception is caught and printed at the end.
			if (activity == null) {
				handler.sendMessage(Message.obtain(handler, 9));
			} else {
				// Extra-large screens are refreshed through handler messages, other screens by
				// calling the home, MonEMC and article screens directly.
				if (ScreenUtils.isXLargeScreen(activity)) {
					handler.sendMessage(Message.obtain(handler, 9));
					if (article != null) {
						handler.sendMessage(Message.obtain(handler, 3));
						// The article, activity and traite are stored in AppUtils statics before
						// message 11 is sent, and the return skips the intent relaunch.
						AppUtils.tmpArticleInapp = article;
						AppUtils.tmpActivityInapp = activity;
						AppUtils.tmpTraiteInapp = traite;
						handler.sendMessage(Message.obtain(handler, 11));
						return;
					} else if (intent != null) {
						// Tablette et intent non null
						if (activity.getClass().equals(EMCTabletActivity.class)) {
							((EMCTabletActivity) activity).loadTraites();
						} else {
							// Sinon on relance l'intent initial
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The original intent is relaunched as a new task without animation,
							// marked with a wsdisplay extra and stripped of fromsplash, and the
							// current activity finishes so it is replaced rather than stacked.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.putExtra("wsdisplay", "");
							intent.removeExtra("fromsplash");
							context.startActivity(intent);
							activity.finish();
						}
					}
				} else {
					
					// On rafraîchit l'accueil
					try {
						if (AppUtils.activityRefreshHome != null) {
							// A new HomeActivity instance is used only to call
							// refreshHomeConnexion on the stored activity.
							new HomeActivity().refreshHomeConnexion(AppUtils.activityRefreshHome);
						}
					} catch (Exception e) { }
					
					// On rafraîchit MonEMC
					try {
						if (AppUtils.activityRefeshMonEMC != null) {
							new MonEMCActivity().refreshTabConnexion(AppUtils.activityRefeshMonEMC);
						}
					} catch (Exception e) { }
					
					try {
						// A null source throws here and is swallowed by the empty catch, like the
						// two blocks above.
						if (source.equals("article")) {
							ShowFicheArticle.getInstance().refrechView();
						}
					} catch (Exception e) {}		
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Asynchronous Task, Webservice de mise à jour de l'application tâche de fond 
	 */
	public class ConnexionTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * Instance englobante
		 */
		public final ConnexionCheck outer = ConnexionCheck.this;
		/**
		 * outer and connexion both point to the enclosing ConnexionCheck; the dialog listeners
		 * reach it through outer.
		 */
		public final ConnexionCheck connexion = ConnexionCheck.this;
		
		/**
		 * AlertDialog de mise à jour
		 */
		public AlertDialog dialog;
		
		/**
		 * grace copy alert
		 */
		public boolean graceCopySent = false;
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			// onPreExecute runs on the thread that calls execute, before doInBackground starts.
			AppUtils.disableAutoUpdate(context);
			
		}

		@Override
		public String doInBackground(Void... params) {

			AppUtils.getConnectedState(activity);
			AppUtils.getLastUserConnexion(context);
			AppUtils.getUdidDevice(activity);
			
			String result = null;
			String url = AppUtils.getWS_DisplayApp();
			
			HttpRequest httpRequest = new HttpRequest(url);
			httpRequest.addParameter(AppUtils.getMl(), AppUtils.getLastUserConnexion(context));
			httpRequest.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(activity));
			httpRequest.addParameter(AppUtils.getL(), LanguageManager.getInstance().currentLanguage);
			httpRequest.addParameter(AppUtils.getO(), "android");
			httpRequest.addParameter(AppUtils.getV(), "3.4.6");
			// ajout des headers d'authentification
			String timestamp = AuthHelper.getEmcMobTimestamp();
			// The check header is computed from the same timestamp string that is sent in
			// x-emcmob-timestamp, so both must come from one getEmcMobTimestamp call.
			StringUtils.putValue("x-emcmob-timestamp", timestamp, httpRequest.headers);
			StringUtils.putValue("x-emcmob-check", AuthHelper.getEmcMobCheck(context, timestamp), httpRequest.headers);
			if(!AppUtils.usermail.isEmpty()){
				StringUtils.putValue("x-emcmob-email", AppUtils.usermail, httpRequest.headers);
			}
			// graceCopy
			if (AppUtils.getgraceCopyAlert(activity)) {
				StringUtils.putValue("notif", "no", httpRequest.params);
				graceCopySent = true;
			}
			
			try {
				// Without a stored last user connexion no request is sent and null is returned,
				// which onPostExecute treats as a failure.
				if (!AppUtils.getLastUserConnexion(context).equals("")) {
					httpRequest.execute2(HttpMethod.GET);
					result = httpRequest.responseBody;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
			
		}
		
		@Override
		public void onPostExecute(String response) {
			
			dialog = null;
			
			try {
				
				if (response != null) {
					
					if (graceCopySent) {
						AppUtils.setgraceCopyAlert(activity, false);
					}
					
					// Si la date du serveur est déphasée, c'est l'ancienne version
					boolean ckeckCodeOk = parseResponse(new ByteArrayInputStream(response.getBytes("UTF-8")));
					long timestamp = new Date().getTime();
					// A server clock more than 24 hours away from the device, in either direction,
					// is taken as a version mismatch; a server 2 days behind gives 172800000 ms.
					// This test runs before the CodeOk test, so it wins even when CodeOk is good.
					if (Math.abs(timestamp - serverTimeMillis) > 86400000L) {
						
						if (activity != null) {
							dialog = new AlertDialog.Builder(activity).create();
							dialog.setTitle(null);
							dialog.setMessage(context.getString(R.string.connexion_nouvelle_version));
							dialog.setCancelable(false);
							dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.OK), new ConnexionDialogListener(ConnexionTask.this));
							AppUtils.setDisplayWsExecuted(context, false);
							// The dialog is not shown on an activity that is already finishing.
							if (!activity.isFinishing()) {
								dialog.show();
							}
						} else {
							AppUtils.setDisplayWsExecuted(context, false);
						}
						
						AppUtils.enableAutoUpdate(context);
						
					} else if (!ckeckCodeOk) { // Si le code retour n'est pas correct
						AppUtils.setDisplayWsExecuted(context, false);
						AppUtils.enableAutoUpdate(context);
					} else {
						AppUtils.sendParamsToMobPlus(context, AppUtils.getLastUserConnexion(context));
						
						// Only this success path updates the last connection time, which resets
						// the 24 hour and offline intervals used by checkConnexion.
						AppUtils.setLastTimeConnexion(context);
					
						new LicenseSyncTask(this, response).execute();
						
					}
					
				} else {
					AppUtils.setDisplayWsExecuted(context, false);
					AppUtils.enableAutoUpdate(context);
				}
				
				AppUtils.enableAutoUpdate(context);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing the flag after an error lets a later checkConnexion try again.
				AppUtils.setDisplayWsExecuted(context, false);
			}
			
		}
	}
	
}
