/*
 * Shows the popup for a push notification whose fields come in a Bundle, taken from the launching
 * intent, from a later intent or from saved state. onCreate and onNewIntent run the same dispatch.
 * With no "at" a plain alert is built. With "at" of l or v, a "tv" of p gives a link or video
 * popup and any other "tv" opens the content directly. Any other "at" that carries "av" gives a
 * flash alert. An "av" that is not an http or https address is first resolved by CLGetURL behind a
 * spinner, and failures go through messageHandler to the error popup. The dialog, progressDialog
 * and alertDialog fields are shared by the lifecycle methods: onPause hides them, onResume
 * re-shows the popup, and onSaveInstanceState records which one was up so onCreate can rebuild it.
 */
package com.melvirex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.push.popup.PushDialogHelper;
import app.push.popup.PushStateHolder;
import app.push.PushSender;
import app.push.PushManager;
import app.res.StringRes;
import app.push.activity.ActivityDismissListener;

import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.ws.CLGetURL;

import java.util.ArrayList;

/**
 * Activity that shows the popups of the received push notifications.
 */
public class PushActivity extends Activity {

	/**
	 * Set to the current instance in onCreate and onNewIntent; the handler, the error popup, the
	 * spinners and every dialog factory call use it as their context.
	 */
	public static Activity activity = null;
	/**
	 * Error popup built by showDialogError; a non-null value is what onSaveInstanceState saves as
	 * dialogError.
	 */
	public AlertDialog alertDialog = null;
	public static String ACTION = "action notification";
	// Bundle for push notification
	public Bundle extras = null;
	public static Context context;
	/**
	 * Static flag toggled by the popup's show and dismiss listeners; onPause drops the popup
	 * reference only when it is true, so a popup the user closed is not shown again by onResume.
	 */
	public static boolean DialogIsDismiss=false;
	// URL received from the server (when the push has a link)
	public String url = "";
	// Loading
	public ProgressDialog progressDialog;
	// Popup dialog
	public Dialog dialog = null;
	// Dialog popup error
	public Handler messageHandler = new Handler() {
		// Handles every lookup failure and every response that is not an address, whatever the
		// message code. It clears any spinner and earlier error popup, then builds a new error
		// popup on the looper the handler was bound to when the activity was constructed.
		@Override
		public void handleMessage(Message msg) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = null;
			alertDialog = null;
			System.out.println("error showed before");
			showDialogError(activity.getString(StringRes.error_get_url));
			System.out.println("error showed after");
		};
	};

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be set before initPush and the dispatch below, which all read the static activity.
		PushActivity.activity = this;
		PushManager.initPush(activity);
		PushStateHolder.getInstance().activity = this;
		// get the Bundle
		if (savedInstanceState != null && savedInstanceState.getString("message") != null && savedInstanceState.getString("title") != null) {
			// Saved state with message and title means the push extras were saved while a popup
			// existed, so the whole push is dispatched again below, including any URL lookup it
			// needs.
			extras =savedInstanceState;

		}else if(savedInstanceState != null){
			// Otherwise only flags were saved: extras stays null, so no push is dispatched and
			// only the error popup or the spinner is rebuilt. dialogError is checked first because
			// onSaveInstanceState clears getUrlProgress whenever it sets dialogError.
			if(savedInstanceState.getBoolean("dialogError"))
			messageHandler.sendEmptyMessage(0);
			else if(savedInstanceState.getBoolean("getUrlProgress")){
				// A spinner still held is dismissed before a new one is shown, so at most one
				// spinner is referenced.
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
				progressDialog=null;
				progressDialog=ProgressDialog.show(activity, null, this
						.getString(StringRes.chargement), true);
				progressDialog.setCancelable(false);

			}
		}else
			extras =getIntent().getExtras();

		// if the push has a content
		if (extras != null && extras.getString("message") != null) {
			// -- get the value of auto popup
			boolean autoPopup = false;
			// A missing autoPush counts as false, which makes the popup get built whatever
			// shouldShowPopupPushNotif says.
			if (extras.containsKey("autoPush")) {
				autoPopup = extras.getBoolean("autoPush");
			}
			// if the "at" atribute does not exist onmean that the push
			// doesn't
			// have any link
			if (extras.getString("at") == null) {
				((PushSender) PushManager.mPushInterface).showAlert(activity, getString(StringRes.button_fermer), extras
						.getString("message").toString(), extras.getString(
						"title").toString());
				dialog = null;
				// The popup is built when popups are enabled globally or the push was not
				// automatic. Example: autoPush true and shouldShowPopupPushNotif false leave
				// dialog null, so onResume has nothing to show.
				if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
					// the close label is looked up but not passed to the popup
					getString(StringRes.button_fermer);
					dialog = PushDialogHelper.getInstance().createFlashAlertDialog(activity, extras
							.getString("message").toString(), extras
							.getString("title").toString());

				}

			}
			// if the type is link
			else if (extras.getString("at").equals("l")) {
				// A "tv" of p builds an in-app popup with createLinkVideoDialog, and any other
				// value opens the link directly. A missing "tv" throws here, and the p branch also
				// needs "ab" because its toString is called.
				if (extras.getString("tv").equals("p")) {
					url = extras.getString("av");
					// if the link is a dynamic url get the real link from
					// the server
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface).showAlertWithFlag(activity, url, extras
								.getString("message"), extras.getString("title"),true, extras.getString("ab").toString());
						dialog = null;
						if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
							dialog = PushDialogHelper.getInstance().createLinkVideoDialog(activity, url, extras
									.getString("message"),extras
									.getString("title"),true,extras.getString("ab").toString());
						}

					} else {
						// A spinner left over from an earlier lookup is reused rather than
						// stacked, and it is made non-cancelable so the user waits for the
						// callback.
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						// Copied into a final local because the anonymous callback cannot read the
						// non-final autoPopup.
						final boolean popupVar = autoPopup;
						// The callback reads the extras and dialog fields only when it fires, so a
						// push delivered to onNewIntent before then makes it use the newer extras.
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											// The spinner is dismissed first. A null response
											// throws at the prefix check into the catch, which
											// leaves no spinner and shows no error popup.
											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface).showAlertWithFlag(
														activity, response, extras
																.getString("message"), extras
																.getString("title"), true,
														extras.getString("ab")
																.toString());
												dialog = null;
												// dialog was set to null on the line before, so only
												// the global popup switch and the autoPopup copy
												// decide here, the same rule as the direct case.
												if (dialog == null && (PushManager.shouldShowPopupPushNotif || !popupVar))
													dialog = PushDialogHelper.getInstance().createLinkVideoDialog(
															activity, response,
															extras.getString("message"),
															extras.getString("title"), true,
															extras.getString("ab")
																	.toString());

											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// on failure
										progressDialog.dismiss();
										progressDialog = null;
										// A failed lookup ends the same way as a response that is
										// not an address: spinner gone, error popup shown.
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				} else {
					url = extras.getString("av");
					// if the link is a dynamic url get the real link from the
					// server
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface).showInfo(activity, url, extras.getString("message"));
						// No dialog is kept in this branch. openLink handles the content itself
						// and runs only when shouldShowPopupPushNotif is set, whatever autoPush
						// says.
						if (PushManager.shouldShowPopupPushNotif) {
							PushDialogHelper.getInstance().openLink((Context) activity, url, extras
									.getString("message"));

						}
					} else {
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface)
														.showInfo(activity, response, extras
																.getString("message"));
												if (PushManager.shouldShowPopupPushNotif) {
													PushDialogHelper.getInstance().openLink(
															(Context) activity, response,
															extras.getString("message"));
												}
											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// on failure
										progressDialog.dismiss();
										progressDialog = null;
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				}
				// if the type is video
			} else if (extras.getString("at").equals("v")) {
				// Same structure as the link case, except that false is passed as the flag to
				// showAlertWithFlag and createLinkVideoDialog, and openVideo replaces openLink
				// when "tv" is not p.
				url = extras.getString("av");
				if (extras.getString("tv").equals("p")) {
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface).showAlertWithFlag(activity,
								url, extras.getString("message"),
								extras.getString("title"), false,
								extras.getString("ab").toString());
						dialog = null;
						if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
							dialog = PushDialogHelper.getInstance()
									.createLinkVideoDialog(activity, url,
											extras.getString("message"),
											extras.getString("title"),
											false, extras.getString("ab")
													.toString());
						}
					} else {
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						// Final copy for the callback, as in the link branch.
						final boolean popupVar = autoPopup;
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface).showAlertWithFlag(
														activity, response, extras
																.getString("message"), extras
																.getString("title"), false,
														extras.getString("ab")
																.toString());
												dialog = null;
												if (dialog == null && (PushManager.shouldShowPopupPushNotif || !popupVar))
													dialog = PushDialogHelper.getInstance().createLinkVideoDialog(
															activity,
															response,
															extras.getString("message"),
															extras.getString("title"),
															false, extras.getString("ab")
																	.toString());

											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// on failure
										progressDialog.dismiss();
										progressDialog = null;
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				} else {
					url = extras.getString("av");
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface)
								.showNotice(activity, url, extras.getString("message"));
						// As with links, the direct open depends only on the global popup switch.
						if (PushManager.shouldShowPopupPushNotif) {
							PushDialogHelper.getInstance().openVideo(activity, url, extras
									.getString("message"));
						}
					} else {
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface)
														.showNotice(activity, response, extras
																.getString("message"));
												if (PushManager.shouldShowPopupPushNotif) {
													PushDialogHelper.getInstance().openVideo(
															activity,
															response,
															extras.getString("message"));
												}
											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// On failure
										progressDialog.dismiss();
										progressDialog = null;
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				}
			} else if (extras.getString("message") != null
					&& extras.getString("av") != null) {
				// Reached when "at" is neither l nor v but "av" is set; the message gets a
				// trailing space and newline, so "Hi" becomes "Hi \n". If "av" is also missing, no
				// branch runs and dialog keeps its previous value.
				String messageToSpeech = extras.getString("message").toString()
						+ " \n";
				// the fields are read even though their values are unused
				extras.getString("ab").toString();
				// Like the "ab" read above, this toString throws when "title" is absent, so this
				// branch needs both fields.
				extras.getString("title").toString();
				new ArrayList<>();
				dialog = null;
				if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
					extras.getString("ab").toString();
					dialog = PushDialogHelper.getInstance().createFlashAlertDialog(activity,
							messageToSpeech, extras
							.getString("title").toString());
				}

			}
		}
		// Only a popup assigned synchronously above gets these listeners; a popup assigned later
		// by a lookup callback is not wired here.
		if (dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					DialogIsDismiss = true;
				}
			});
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				DialogIsDismiss = false;
			}
		});}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Handles a push delivered while the activity is already running.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Repeats onCreate's dispatch for the new push and replaces extras, but does not call
		// initPush or update PushStateHolder, and it does not dismiss popups left by the previous
		// push. The activity is paused when this runs, so the onResume that follows shows the new
		// popup.
		extras = intent.getExtras();
		PushActivity.activity = this;
		if (extras != null && extras.getString("message") != null) {
			// -- get the value of auto popup
			boolean autoPopup = false;
			if (extras.containsKey("autoPush")) {
				// Missing autoPush again counts as false.
				autoPopup = extras.getBoolean("autoPush");
			}
			// if the "at" atribute does not exist onmean that the push
			// doesn't
			// have any link
			if (extras.getString("at") == null) {
				((PushSender) PushManager.mPushInterface).showAlert(activity, getString(StringRes.button_fermer), extras
						.getString("message").toString(), extras.getString(
						"title").toString());
				dialog = null;
				if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
					// the close label is looked up but not passed to the popup
					getString(StringRes.button_fermer);
					dialog = PushDialogHelper.getInstance().createFlashAlertDialog(activity, extras
							.getString("message").toString(), extras
							.getString("title").toString());

				}
			}
			// if the type is link
			else if (extras.getString("at").equals("l")) {
				if (extras.getString("tv").equals("p")) {
					url = extras.getString("av");
					// if the link is a dynamic url get the real link from
					// the server
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface).showAlertWithFlag(activity, url, extras
								.getString("message").toString(), extras
								.getString("title").toString(), true, extras
								.getString("ab").toString());
						dialog = null;
						if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
							dialog = PushDialogHelper.getInstance().createLinkVideoDialog(
									activity,
									url,
									extras.getString("message"),
									extras.getString("title"), true, extras
									.getString("ab").toString());
						}

					} else {
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						// Final copy of autoPopup for the callback below.
						final boolean popupVar = autoPopup;
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											// Spinner cleared before the prefix check, as in
											// onCreate.
											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface).showAlertWithFlag(
														activity, response, extras
																.getString("message")
																.toString(), extras
																.getString("title")
																.toString(), true,
														extras.getString("ab")
																.toString());
												dialog = null;
												if (dialog == null && (PushManager.shouldShowPopupPushNotif || !popupVar))
													dialog = PushDialogHelper.getInstance().createLinkVideoDialog(
															activity,
															response,
															extras.getString(
																	"message"),
															extras.getString("title"),
															true,
															extras.getString("ab")
																	.toString());

											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// on failure
										progressDialog.dismiss();
										progressDialog = null;
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				} else {
					url = extras.getString("av");
					// if the link is a dynamic url get the real link from the
					// server
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface)
								.showInfo(activity, url, extras.getString("message"));
						if (PushManager.shouldShowPopupPushNotif) {
							PushDialogHelper.getInstance().openLink((Context) activity, url, extras
									.getString("message"));

						}
					} else {
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface)
														.showInfo(activity, response, extras
																.getString("message"));
												if (PushManager.shouldShowPopupPushNotif) {
													PushDialogHelper.getInstance().openLink(
															(Context) activity, response, extras
																	.getString("message"));

												}
											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// on failure
										progressDialog.dismiss();
										progressDialog = null;
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				}
				// if the type is video
			} else if (extras.getString("at").equals("v")) {
				// Video branch, handled as in onCreate.
				url = extras.getString("av");
				if (extras.getString("tv").equals("p")) {
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface).showAlertWithFlag(activity,
								url, extras.getString("message"),
								extras.getString("title"), false,
								extras.getString("ab").toString());
						dialog = null;
						if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
							dialog = PushDialogHelper.getInstance()
									.createLinkVideoDialog(activity, url,
											extras.getString("message"),
											extras.getString("title"),
											false, extras.getString("ab")
													.toString());
						}
					} else {
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						// Final copy of autoPopup for the video callback.
						final boolean popupVar = autoPopup;
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface).showAlertWithFlag(
														activity, response, extras
																.getString("message"), extras
																.getString("title"), false,
														extras.getString("ab")
																.toString());
												dialog = null;
												if (dialog == null && (PushManager.shouldShowPopupPushNotif || !popupVar))
													dialog = PushDialogHelper.getInstance().createLinkVideoDialog(
															activity,
															response,
															extras.getString(
																	"message"),
															extras.getString(
																	"title"),
															false, extras.getString("ab")
																	.toString());

											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// on failure
										progressDialog.dismiss();
										progressDialog = null;
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				} else {
					url = extras.getString("av");
					if (url.startsWith("http://")
							|| url.startsWith("https://")) {
						((PushSender) PushManager.mPushInterface)
								.showNotice(activity, url, extras.getString("message"));
						if (PushManager.shouldShowPopupPushNotif) {
							PushDialogHelper.getInstance().openVideo(activity, url, extras
									.getString("message"));
						}
					} else {
						if (progressDialog == null)
							progressDialog = ProgressDialog.show(activity,
									null, this
											.getString(StringRes.chargement),
									true);
						progressDialog.setCancelable(false);
						CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url,
								new CLIResponseHttp() {

									@Override
									public void onSuccess(String response) {
										try {

											progressDialog.dismiss();
											progressDialog = null;
											if (response.startsWith("http://")
													|| response
															.startsWith("https://")) {
												((PushSender) PushManager.mPushInterface)
														.showNotice(activity, response, extras
																.getString("message"));
												if (PushManager.shouldShowPopupPushNotif) {
													PushDialogHelper.getInstance().openVideo(
															activity,
															response, extras
																	.getString("message"));
												}
											} else {
												messageHandler
														.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error,
											String title) {
										// On failure
										progressDialog.dismiss();
										progressDialog = null;
										messageHandler.sendEmptyMessage(0);
									}
								});
					}
				}
			} else if (extras.getString("message") != null
					&& extras.getString("av") != null) {
				// Same flash-popup branch as in onCreate, with the same need for "ab" and "title".
				String messageToSpeech = extras.getString("message").toString()
						+ " \n";
				// the fields are read even though their values are unused
				extras.getString("ab").toString();
				extras.getString("title").toString();
				new ArrayList<>();
				dialog = null;
				if (PushManager.shouldShowPopupPushNotif || !autoPopup) {
					extras.getString("ab").toString();
					dialog = PushDialogHelper.getInstance().createFlashAlertDialog(activity,
							messageToSpeech, extras
							.getString("title").toString());
				}
			}

		}
		// Listener wiring as in onCreate, for a popup created synchronously in this call.
		if (dialog != null) {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogIsDismiss = true;
			}
		});
		
	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		
		@Override
		public void onShow(DialogInterface dialog) {
			DialogIsDismiss = false;
		}
	});}
	// getIntent is not updated here, so it still returns the intent the activity was created with.
	super.onNewIntent(intent);
	}


	@Override
	public void onPause() {
		// While the popup is up, any error popup and spinner are dismissed and forgotten before
		// the popup is hidden. The popup reference is kept so onResume can show it again.
		if (dialog != null	&& dialog.isShowing()) {
			if(alertDialog != null)alertDialog.dismiss();
			if(progressDialog!= null)progressDialog.dismiss();
			progressDialog=null;
			alertDialog=null;
			dialog.dismiss();
		}
		// Outside that case the spinner and error popup are dismissed but their references are
		// kept, so onSaveInstanceState can still see them and save getUrlProgress or dialogError.
		if(progressDialog!= null)progressDialog.dismiss();
		if(alertDialog != null)alertDialog.dismiss();
		// A popup the user already closed is dropped so it is not shown again on resume.
		if(DialogIsDismiss) dialog=null;
			super.onPause();
	
	}

	@Override
	public void onResume() {
		// Re-shows a popup hidden by onPause; the error popup and the spinner are not restored
		// here.
		if (dialog != null	&& !dialog.isShowing()) {
			dialog.show();
		}
		super.onResume();
		// Every resume sets the status bar flag and registers the device again with the core
		// library.
		PushStateHolder.getInstance().existStatusBar = true;
		CLMainCoreLManager.getInstance().clRegisterDevice(getApplicationContext());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// After this clear, the only keys besides those written by super below are the push extras
		// and the two flags.
		outState.clear();
		// Extras are copied only when a popup exists and the push has message and title, which is
		// exactly what makes onCreate replay the push.
		if(extras!=null&&extras.getString("message")!=null&&extras.getString("title")!=null&&dialog!=null)
		outState.putAll(extras);

		// Example: a lookup spinner up and no error gives getUrlProgress true and dialogError
		// false, so onCreate rebuilds only the spinner.
		if(progressDialog!=null)outState.putBoolean("getUrlProgress", true);
		else outState.putBoolean("getUrlProgress", false);
		// An error popup takes precedence: getUrlProgress is forced to false so onCreate rebuilds
		// just the error.
		if(alertDialog!=null) {outState.putBoolean("dialogError", true);
			outState.putBoolean("getUrlProgress", false);}
		else outState.putBoolean("dialogError", false);
		// Both references are dropped without dismissing the dialogs, after their state has been
		// saved.
		alertDialog=null;
		progressDialog=null;
		super.onSaveInstanceState(outState);
	}

    /**
     * Creates a new PopupError.
     *
     * @param content the content
     */
    private void showDialogError(String content) {
        // Builds a non-cancelable error popup whose single neutral button gets an
        // ActivityDismissListener for this activity, and keeps it in alertDialog for onPause and
        // onSaveInstanceState.
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(null);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(content);
        alertDialog.setButton(Dialog.BUTTON_NEUTRAL, activity.getString(StringRes.connexion_dispo_ok),
                new ActivityDismissListener(this));
		// Any spinner is closed first so only the error is on screen.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
        // Calling dismiss on a dialog that was never shown leaves it hidden, so the isShowing
        // check below passes and show runs.
        alertDialog.dismiss();
        if (!alertDialog.isShowing()) {
            // An exception from show is printed and swallowed. alertDialog stays set, so a later
            // save still records dialogError.
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
