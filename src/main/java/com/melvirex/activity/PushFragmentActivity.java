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

import androidx.appcompat.app.AppCompatActivity;

import app.push.activity.FragmentDialogDismissListener;
import app.push.popup.PushDialogHelper;
import app.push.popup.PushStateHolder;
import app.push.PushManager;
import app.res.StringRes;

import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.ws.CLGetURL;

import java.util.ArrayList;

public class PushFragmentActivity extends AppCompatActivity {
  /**
   * Keys read from the push extras; the value under PUSH_AT is compared with PUSH_LINK and
   * PUSH_VIDEO, and the value under PUSH_TV with PUSH_IS_URL, so those last three are expected
   * values rather than keys.
   */
  private static final String PUSH_MESSAGE = "message";
  private static final String PUSH_TITLE = "title";
  private static final String PUSH_AUTO_PUSH = "autoPush";
  private static final String PUSH_AT = "at";
  private static final String PUSH_TV = "tv";
  private static final String PUSH_AV = "av";
  private static final String PUSH_AB = "ab";
  private static final String PUSH_LINK = "l";
  private static final String PUSH_VIDEO = "v";
  private static final String PUSH_IS_URL = "p";

  /**
   * Static so the anonymous lookup callbacks and errorHandler can reach the screen; reassigned in
   * onCreate and onNewIntent, so it points at whichever instance last ran one of them.
   */
  public static Activity activity;
  public static Context context;
  /**
   * Error alert built by errorHandler; a non-null value at save time is recorded as dialogError,
   * which lets onCreate rebuild the alert after recreation.
   */
  public AlertDialog alertDialog = null;
  /**
   * Loading dialog shown while CLGetURL resolves a raw "av" value; the callbacks that open it
   * dismiss it and set it back to null, and a non-null value at save time is recorded as
   * getUrlProgress.
   */
  public ProgressDialog progressDialog;
  /**
   * Extras being acted on: the launch intent's, the saved state on recreation, or the latest
   * intent's in onNewIntent. Lookup callbacks read this field when they fire, not when they were
   * created, so a later onNewIntent changes what a pending lookup displays.
   */
  public Bundle pushBundle = null;
  /**
   * Dialog built by PushDialogHelper for the current push; onPause hides it, onResume shows it
   * again, and only a non-null value lets onSaveInstanceState keep the push extras.
   */
  public Dialog popupDialog = null;
  /**
   * Last value read from "av"; it may be a raw value that still has to go through CLGetURL before
   * it is a web address.
   */
  public String pushUrl = "";
  /**
   * Static flag written by the listeners attached to popupDialog: false once the dialog is shown,
   * true once it is dismissed; onPause reads it to decide whether to keep the dialog for onResume.
   */
  public static boolean DialogIsDismiss;

  public static String ACTION = "action notification";

  /**
   * Picks the bundle to act on. Saved state that still holds a message and a title is replayed as
   * the push itself; other saved state only restores the error alert or the loading dialog it
   * recorded; a fresh start uses the intent extras. PushManager.initPush and the PushStateHolder
   * activity are set before any of this.
   */
  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    activity = this;

    PushManager.initPush(this);
    PushStateHolder.getInstance().activity = this;

    if (savedInstanceState != null
        && savedInstanceState.getString(PUSH_MESSAGE) != null
        && savedInstanceState.getString(PUSH_TITLE) != null) {
      pushBundle = savedInstanceState;
    } else if (savedInstanceState != null) {
      // dialogError is tested before getUrlProgress; onSaveInstanceState also writes
      // getUrlProgress as false whenever dialogError is true, so at most one of the two dialogs
      // comes back.
      if (savedInstanceState.getBoolean("dialogError")) {
        errorHandler.sendEmptyMessage(0);
      } else if (savedInstanceState.getBoolean("getUrlProgress")) {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }

        progressDialog = null;
        // Restores only the loading dialog that was visible when state was saved, not the lookup
        // behind it; it is not cancelable, and onPause dismisses it.
        progressDialog =
            ProgressDialog.show(activity, null, this.getString(StringRes.chargement), true);
        progressDialog.setCancelable(false);
      }
    } else {
      // getExtras can return null for an intent without extras; the null check just below then
      // skips every dialog.
      pushBundle = getIntent().getExtras();
    }
    // Nothing is shown unless a message is present, and nothing at all while CFUPersistence
    // reports a blocking version.
    if (pushBundle != null && pushBundle.getString(PUSH_MESSAGE) != null) {
      if (!CFUPersistence.getInstance().getLastCFUVersionIsBloquante(activity)) {
        final boolean autoPush;
        // A missing autoPush key counts as false. The popup checks below pass when
        // shouldShowPopupPushNotif is true or autoPush is false, so only autoPush true together
        // with shouldShowPopupPushNotif false suppresses a popup.
        if (pushBundle.containsKey(PUSH_AUTO_PUSH)) {
          autoPush = pushBundle.getBoolean(PUSH_AUTO_PUSH);
        } else {
          autoPush = false;
        }

        // AT = Action Type
        if (pushBundle.getString(PUSH_AT) == null) {
          // Afficher le popUp pour ce type de push
          PushManager.mPushInterface.showAlert(activity,
              this.getString(StringRes.button_fermer), pushBundle.getString(PUSH_MESSAGE),
              pushBundle.getString(PUSH_TITLE));
          popupDialog = null;

          // The interface call above and the helper dialog are independent; the helper dialog is
          // built, and kept in popupDialog, only when PushManager.setClassActionType is nonzero,
          // otherwise popupDialog stays null and gets no listeners.
          if (PushManager.setClassActionType != 0) {
            popupDialog = PushDialogHelper.getInstance()
                .createFlashAlertDialog(activity, pushBundle.getString(PUSH_MESSAGE),
                    pushBundle.getString(PUSH_TITLE));
          }
          // Lien (la video en ligne)
        } else if (pushBundle.getString(PUSH_AT).equals(PUSH_LINK)) {
          // TV = Type Given Video
          if (pushBundle.getString(PUSH_TV).equals(PUSH_IS_URL)) {
            // Url contient une adresse du lien de la video
            pushUrl = pushBundle.getString(PUSH_AV);
            if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
              if (PushManager.shouldShowPopupPushNotif || !autoPush) {

                // The boolean argument is true in the link branches and false in the matching
                // video branches further down, both here and in createLinkVideoDialog.
                PushManager.mPushInterface.showAlertWithFlag(activity, pushUrl,
                    pushBundle.getString(PUSH_MESSAGE), pushBundle.getString(PUSH_TITLE), true,
                    pushBundle.getString(PUSH_AB));
                popupDialog = null;

                if (PushManager.setClassActionType != 0) {
                  popupDialog = PushDialogHelper.getInstance()
                      .createLinkVideoDialog(activity, pushUrl, pushBundle.getString(PUSH_MESSAGE),
                          pushBundle.getString(PUSH_TITLE), true, pushBundle.getString(PUSH_AB));
                }
              }
            } else {

              // Resolves the raw "av" value asynchronously; this branch opens no loading dialog,
              // and onFailed is empty, so a failed lookup leaves the screen as it is.
              CLGetURL.getInstance()
                  .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                    @Override public void onFailed(String url, String e) {
                    }

                    // The resolved value is checked again for an http or https prefix; any other
                    // result is ignored here, and an exception from the display calls is only
                    // printed.
                    @Override public void onSuccess(final String url) {

                      try {
                        if (url.startsWith("http://") || url.startsWith("https://")) {

                          if (PushManager.shouldShowPopupPushNotif || !autoPush) {
                            PushManager.mPushInterface.showAlertWithFlag(activity, url,
                                pushBundle.getString(PUSH_MESSAGE),
                                pushBundle.getString(PUSH_TITLE), true,
                                pushBundle.getString(PUSH_AB));
                            popupDialog = null;

                            if (PushManager.setClassActionType != 0) {
                              popupDialog = PushDialogHelper.getInstance()
                                  .createLinkVideoDialog(activity, url,
                                      pushBundle.getString(PUSH_MESSAGE),
                                      pushBundle.getString(PUSH_TITLE), true,
                                      pushBundle.getString(PUSH_AB));
                            }
                          }
                        }
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  });
            }
          } else {
            // A tv value other than "p" opens the link through showInfo and, when
            // setClassActionType is nonzero, PushDialogHelper.openLink, with no popup and no
            // autoPush check.
            pushUrl = pushBundle.getString(PUSH_AV);
            if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
              PushManager.mPushInterface.showInfo(activity, pushUrl,
                  pushBundle.getString(PUSH_MESSAGE));
              if (PushManager.setClassActionType != 0) {
                PushDialogHelper.getInstance()
                    .openLink(activity, pushUrl, pushBundle.getString(PUSH_MESSAGE));
              }
            } else {

              // Same lookup as above, ending in showInfo and openLink only when the resolved value
              // is a web address.
              CLGetURL.getInstance()
                  .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                    @Override public void onFailed(String url, String e) {
                    }

                    @Override public void onSuccess(final String url) {

                      try {
                        if (url.startsWith("http://") || url.startsWith("https://")) {

                          PushManager.mPushInterface.showInfo(activity, url,
                              pushBundle.getString(PUSH_MESSAGE));
                          if (PushManager.setClassActionType != 0) {
                            PushDialogHelper.getInstance()
                                .openLink(activity, url, pushBundle.getString(PUSH_MESSAGE));
                          }
                        }
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  });
            }
          }
        } else if (pushBundle.getString(PUSH_AT).equals(PUSH_VIDEO)) {
          // AV = Action Video
          pushUrl = pushBundle.getString(PUSH_AV);

          // TV = Type Given Video
          if (pushBundle.getString(PUSH_TV).equals(PUSH_IS_URL)) {
            // Url contient une adresse du lien de la video
            pushUrl = pushBundle.getString(PUSH_AV);
            if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
              if (PushManager.shouldShowPopupPushNotif || !autoPush) {
                PushManager.mPushInterface.showAlertWithFlag(activity, pushUrl,
                    pushBundle.getString(PUSH_MESSAGE), pushBundle.getString(PUSH_TITLE), false,
                    pushBundle.getString(PUSH_AB));
                popupDialog = null;
                if (PushManager.setClassActionType != 0) {
                  popupDialog = PushDialogHelper.getInstance()
                      .createLinkVideoDialog(activity, pushUrl, pushBundle.getString(PUSH_MESSAGE),
                          pushBundle.getString(PUSH_TITLE), false, pushBundle.getString(PUSH_AB));
                }
              }
            } else {

              CLGetURL.getInstance()
                  .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                    @Override public void onFailed(String url, String e) {
                    }

                    @Override public void onSuccess(final String url) {

                      try {
                        if (url.startsWith("http://") || url.startsWith("https://")) {

                          if (PushManager.shouldShowPopupPushNotif || !autoPush) {
                            PushManager.mPushInterface.showAlertWithFlag(activity,
                                url, pushBundle.getString(PUSH_MESSAGE),
                                pushBundle.getString(PUSH_TITLE), false,
                                pushBundle.getString(PUSH_AB));
                            popupDialog = null;
                            if (PushManager.setClassActionType != 0) {
                              popupDialog = PushDialogHelper.getInstance()
                                  .createLinkVideoDialog(activity, url,
                                      pushBundle.getString(PUSH_MESSAGE),
                                      pushBundle.getString(PUSH_TITLE), false,
                                      pushBundle.getString(PUSH_AB));
                            }
                          }
                        }
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  });
            }
          } else {
            // A tv value other than "p" plays through showNotice and, when setClassActionType is
            // nonzero, PushDialogHelper.openVideo.
            pushUrl = pushBundle.getString(PUSH_AV);
            if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
              PushManager.mPushInterface.showNotice(activity, pushUrl,
                  pushBundle.getString(PUSH_MESSAGE));
              if (PushManager.setClassActionType != 0) {
                PushDialogHelper.getInstance()
                    .openVideo(activity, pushUrl, pushBundle.getString(PUSH_MESSAGE));
              }
            } else {
              // Unlike the other lookups in onCreate, this one shows a loading dialog, reusing one
              // already open, and reports failures through errorHandler.
              if (progressDialog == null) {
                progressDialog =
                    ProgressDialog.show(activity, null, getString(StringRes.chargement), true);
              }
              // Applied even to a reused dialog, so the back key cannot close it while the lookup
              // runs; the callbacks, onPause and errorHandler clear it.
              progressDialog.setCancelable(false);

              CLGetURL.getInstance()
                  .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                    @Override public void onSuccess(final String url) {

                      try {
                        // The loading dialog is closed before the result is checked, so both the
                        // video display and the error alert appear without it.
                        if (progressDialog != null) {
                          progressDialog.dismiss();
                        }
                        progressDialog = null;
                        // On lance un popup sur la video en ligne
                        if (url.startsWith("http://") || url.startsWith("https://")) {

                          // On appelle la methode openVideo
                          // de l'interface avec l'url de la video
                          PushManager.mPushInterface.showNotice(activity, url,
                              pushBundle.getString(PUSH_MESSAGE));

                          if (PushManager.setClassActionType != 0) {
                            PushDialogHelper.getInstance()
                                .openVideo(activity, url, pushBundle.getString(PUSH_MESSAGE));
                          }
                        } else {

                          // A resolved value that is not a web address is handled like a failed
                          // lookup.
                          errorHandler.sendEmptyMessage(0);
                        }
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }

                    // Failure path: drop the loading dialog and let errorHandler build the error
                    // alert on the handler's thread.
                    @Override public void onFailed(String url, final String e) {
                      if (progressDialog != null) {
                        progressDialog.dismiss();
                      }
                      progressDialog = null;

                      errorHandler.sendEmptyMessage(0);
                    }
                  });
            }
          }
        } else {
          // An unrecognised "at" value is shown only when "av" is present. "ab" is passed as the
          // first argument of showAlert.
          if (pushBundle.getString(PUSH_MESSAGE) != null &&
              pushBundle.getString(PUSH_AV) != null
          ) {
            // Example: message "Sale" becomes "Sale \n", which both the interface alert and the
            // helper dialog receive.
            StringBuilder _message = new StringBuilder(pushBundle.getString(PUSH_MESSAGE) + " \n");

            if (PushManager.shouldShowPopupPushNotif || !autoPush) {

              PushManager.mPushInterface.showAlert(activity, pushBundle.getString(PUSH_AB),
                  _message.toString(), pushBundle.getString(PUSH_TITLE));
              popupDialog = null;

              if (PushManager.setClassActionType != 0) {
                popupDialog = PushDialogHelper.getInstance()
                    .createFlashAlertDialog(activity, _message.toString(),
                        pushBundle.getString(PUSH_TITLE));
              }
            }
          }
        }
        PushStateHolder.getInstance();
      }
    }

    // The two listeners keep DialogIsDismiss in step with the dialog held in popupDialog at this
    // point, which onPause reads.
    if (popupDialog != null) {
      popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          DialogIsDismiss = true;
        }
      });
      popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override public void onShow(DialogInterface dialog) {
          DialogIsDismiss = false;
        }
      });
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Re-targets the running activity at a new push: the new extras replace pushBundle and go
   * through the same dispatch on "at" as onCreate. Here the helper dialogs, openLink and openVideo
   * are called without checking setClassActionType, the no-action alert follows the autoPush rule,
   * and every raw "av" lookup opens a loading dialog and reports a failure or non-web result
   * through errorHandler.
   */
  @Override public void onNewIntent(Intent intent) {
    pushBundle = intent.getExtras();
    activity = this;

    // Everything in this method, including the listener setup and super.onNewIntent, runs only
    // when no blocking version is reported.
    if (!CFUPersistence.getInstance().getLastCFUVersionIsBloquante(activity)) {
      if (pushBundle != null && pushBundle.getString(PUSH_MESSAGE) != null) {
        if (!CFUPersistence.getInstance().getLastCFUVersionIsBloquante(activity)) {
          final boolean autoPush;
          if (pushBundle.containsKey(PUSH_AUTO_PUSH)) {
            autoPush = pushBundle.getBoolean(PUSH_AUTO_PUSH);
          } else {
            autoPush = false;
          }

          // AT = Action Type
          if (pushBundle.getString(PUSH_AT) == null) {
            // Afficher le popUp pour ce type de push
            if (PushManager.shouldShowPopupPushNotif || !autoPush) {
              // In this method the no-action alert obeys the same shouldShowPopupPushNotif or
              // autoPush check as the other popups.
              PushManager.mPushInterface.showAlert(activity,
                  this.getString(StringRes.button_fermer), pushBundle.getString(PUSH_MESSAGE),
                  pushBundle.getString(PUSH_TITLE));
              popupDialog = null;

              popupDialog = PushDialogHelper.getInstance()
                  .createFlashAlertDialog(activity, pushBundle.getString(PUSH_MESSAGE),
                      pushBundle.getString(PUSH_TITLE));
            }
            // Lien (la video en ligne)
          } else if (pushBundle.getString(PUSH_AT).equals(PUSH_LINK)) {
            // TV = Type Given Video
            if (pushBundle.getString(PUSH_TV).equals(PUSH_IS_URL)) {
              // Url contient une adresse du lien de la video
              pushUrl = pushBundle.getString(PUSH_AV);
              if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
                if (PushManager.shouldShowPopupPushNotif || !autoPush) {

                  PushManager.mPushInterface.showAlertWithFlag(activity, pushUrl,
                      pushBundle.getString(PUSH_MESSAGE), pushBundle.getString(PUSH_TITLE), true,
                      pushBundle.getString(PUSH_AB));
                  popupDialog = null;

                  popupDialog = PushDialogHelper.getInstance()
                      .createLinkVideoDialog(activity, pushUrl, pushBundle.getString(PUSH_MESSAGE),
                          pushBundle.getString(PUSH_TITLE), true, pushBundle.getString(PUSH_AB));
                }
              } else {
                if (progressDialog == null) {
                  progressDialog =
                      ProgressDialog.show(activity, null, getString(StringRes.chargement), true);
                }
                // Applied even to a reused loading dialog so it cannot be cancelled while the
                // lookup is pending.
                progressDialog.setCancelable(false);

                CLGetURL.getInstance()
                    .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                      // Both callbacks close the loading dialog first; a failure and a non-web
                      // result each end in errorHandler.
                      @Override public void onFailed(String url, String e) {
                        if (progressDialog != null) {
                          progressDialog.dismiss();
                        }
                        progressDialog = null;
                        errorHandler.sendEmptyMessage(0);
                      }

                      @Override public void onSuccess(final String url) {

                        try {
                          if (progressDialog != null) {
                            progressDialog.dismiss();
                          }
                          progressDialog = null;
                          if (url.startsWith("http://") || url.startsWith("https://")) {
                            if (PushManager.shouldShowPopupPushNotif || !autoPush) {

                              PushManager.mPushInterface.showAlertWithFlag(activity,
                                  url, pushBundle.getString(PUSH_MESSAGE),
                                  pushBundle.getString(PUSH_TITLE), true,
                                  pushBundle.getString(PUSH_AB));
                              popupDialog = null;

                              popupDialog = PushDialogHelper.getInstance()
                                  .createLinkVideoDialog(activity, url,
                                      pushBundle.getString(PUSH_MESSAGE),
                                      pushBundle.getString(PUSH_TITLE), true,
                                      pushBundle.getString(PUSH_AB));
                            }
                          } else {
                            errorHandler.sendEmptyMessage(0);
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                    });
              }
            } else {
              // Opens the link at once through showInfo and openLink; autoPush is not consulted
              // for tv values other than "p".
              pushUrl = pushBundle.getString(PUSH_AV);
              if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
                PushManager.mPushInterface.showInfo(activity, pushUrl,
                    pushBundle.getString(PUSH_MESSAGE));
                // Called on this path whatever PushManager.setClassActionType holds.
                PushDialogHelper.getInstance()
                    .openLink(activity, pushUrl, pushBundle.getString(PUSH_MESSAGE));
              } else {
                if (progressDialog == null) {
                  progressDialog =
                      ProgressDialog.show(activity, null, getString(StringRes.chargement), true);
                }
                progressDialog.setCancelable(false);

                CLGetURL.getInstance()
                    .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                      // Same failure handling as the other lookups here: close the loading dialog,
                      // then show the error alert.
                      @Override public void onFailed(final String url, final String e) {
                        if (progressDialog != null) {
                          progressDialog.dismiss();
                        }
                        progressDialog = null;
                        errorHandler.sendEmptyMessage(0);
                      }

                      @Override public void onSuccess(final String url) {

                        try {
                          if (progressDialog != null) {
                            progressDialog.dismiss();
                          }
                          progressDialog = null;
                          if (url.startsWith("http://") || url.startsWith("https://")) {
                            PushManager.mPushInterface.showInfo(activity, url,
                                pushBundle.getString(PUSH_MESSAGE));
                            PushDialogHelper.getInstance()
                                .openLink(activity, url, pushBundle.getString(PUSH_MESSAGE));
                          } else {
                            errorHandler.sendEmptyMessage(0);
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                    });
              }
            }
          } else if (pushBundle.getString(PUSH_AT).equals(PUSH_VIDEO)) {
            // AV = Action Video
            pushUrl = pushBundle.getString(PUSH_AV);
            // TV = Type Given Video
            if (pushBundle.getString(PUSH_TV).equals(PUSH_IS_URL)) {
              // Url contient une adresse du lien de la video
              pushUrl = pushBundle.getString(PUSH_AV);
              // Same as the link case but with false as the flag passed to both the interface and
              // the helper dialog.
              if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
                if (PushManager.shouldShowPopupPushNotif || !autoPush) {

                  PushManager.mPushInterface.showAlertWithFlag(activity, pushUrl,
                      pushBundle.getString(PUSH_MESSAGE), pushBundle.getString(PUSH_TITLE), false,
                      pushBundle.getString(PUSH_AB));
                  popupDialog = null;
                  popupDialog = PushDialogHelper.getInstance()
                      .createLinkVideoDialog(activity, pushUrl,
                          pushBundle.getString(PUSH_MESSAGE), pushBundle.getString(PUSH_TITLE),
                          false, pushBundle.getString(PUSH_AB));
                }
              } else {
                // Raw video value: resolve it behind a non-cancelable loading dialog, reusing an
                // open one.
                if (progressDialog == null) {
                  progressDialog =
                      ProgressDialog.show(activity, null, getString(StringRes.chargement), true);
                }
                progressDialog.setCancelable(false);

                CLGetURL.getInstance()
                    .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                      @Override public void onFailed(String url, String e) {
                        if (progressDialog != null) {
                          progressDialog.dismiss();
                        }
                        progressDialog = null;
                        errorHandler.sendEmptyMessage(0);
                      }

                      @Override public void onSuccess(final String url) {

                        try {
                          if (progressDialog != null) {
                            progressDialog.dismiss();
                          }
                          progressDialog = null;
                          if (url.startsWith("http://") || url.startsWith("https://")) {
                            if (PushManager.shouldShowPopupPushNotif || !autoPush) {
                              PushManager.mPushInterface.showAlertWithFlag(activity,
                                  url, pushBundle.getString(PUSH_MESSAGE),
                                  pushBundle.getString(PUSH_TITLE), false,
                                  pushBundle.getString(PUSH_AB));
                              popupDialog = null;
                              popupDialog = PushDialogHelper.getInstance()
                                  .createLinkVideoDialog(activity, url,
                                      pushBundle.getString(PUSH_MESSAGE),
                                      pushBundle.getString(PUSH_TITLE), false,
                                      pushBundle.getString(PUSH_AB));
                            }
                          } else {

                            errorHandler.sendEmptyMessage(0);
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                    });
              }
            } else {
              // A tv value other than "p" plays through showNotice and openVideo without a popup
              // or an autoPush check.
              pushUrl = pushBundle.getString(PUSH_AV);
              if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://")) {
                PushManager.mPushInterface.showNotice(activity, pushUrl,
                    pushBundle.getString(PUSH_MESSAGE));
                PushDialogHelper.getInstance()
                    .openVideo(activity, pushUrl, pushBundle.getString(PUSH_MESSAGE));
              } else {
                if (progressDialog == null) {
                  progressDialog =
                      ProgressDialog.show(activity, null, getString(StringRes.chargement), true);
                }
                progressDialog.setCancelable(false);

                CLGetURL.getInstance()
                    .mpGetUrlWSAsync(this.getApplicationContext(), pushUrl, new CLIResponseHttp() {

                      @Override public void onSuccess(final String url) {

                        try {
                          if (progressDialog != null) {
                            progressDialog.dismiss();
                          }
                          progressDialog = null;
                          // On lance un popup sur la video en ligne
                          if (url.startsWith("http://") || url.startsWith("https://")) {

                            // On appelle la methode openVideo
                            // de l'interface avec l'url de la video
                            PushManager.mPushInterface.showNotice(activity, url,
                                pushBundle.getString(PUSH_MESSAGE));
                            PushDialogHelper.getInstance()
                                .openVideo(activity, url, pushBundle.getString(PUSH_MESSAGE));
                          } else {
                            errorHandler.sendEmptyMessage(0);
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }

                      // Failure is handled like a non-web result: close the loading dialog and
                      // show the error alert.
                      @Override public void onFailed(String url, final String e) {
                        if (progressDialog != null) {
                          progressDialog.dismiss();
                        }
                        progressDialog = null;
                        errorHandler.sendEmptyMessage(0);
                      }
                    });
              }
            }
          } else {
            // Same fallback as in onCreate for an unrecognised "at" value, with the message held
            // in a plain String.
            if (pushBundle.getString(PUSH_MESSAGE) != null &&
                pushBundle.getString(PUSH_AV) != null
            ) {

              String _message = pushBundle.getString(PUSH_MESSAGE) + " \n";

              if (PushManager.shouldShowPopupPushNotif || !autoPush) {

                PushManager.mPushInterface.showAlert(activity, pushBundle.getString(PUSH_AB),
                    _message, pushBundle.getString(PUSH_TITLE));
                popupDialog = null;

                // Here the helper dialog is built for every shown fallback, not only when
                // setClassActionType is nonzero.
                popupDialog = PushDialogHelper.getInstance()
                    .createFlashAlertDialog(activity, _message,
                        pushBundle.getString(PUSH_TITLE));
              }
            }
          }
          PushStateHolder.getInstance();
        }
      }

      if (popupDialog != null) {
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialog) {
            DialogIsDismiss = true;
          }
        });
        popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
          @Override public void onShow(DialogInterface dialog) {
            DialogIsDismiss = false;
          }
        });
      }

      // Passed on only after the dispatch and listener setup above.
      super.onNewIntent(intent);
    }
  }

  /**
   * Hides the dialogs before the activity leaves the foreground while keeping what onResume and
   * onSaveInstanceState need.
   */
  @Override public void onPause() {
    // When the popup is showing, the error and loading dialogs are also dropped, so state saved
    // afterwards records neither dialogError nor getUrlProgress as true.
    if (popupDialog != null && popupDialog.isShowing()) {
      if (alertDialog != null) {
        alertDialog.dismiss();
      }
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      progressDialog = null;
      alertDialog = null;
      if (popupDialog != null && popupDialog.isShowing()) {
        popupDialog.dismiss();
      }
    }
    // Otherwise they are only dismissed; their references survive, so onSaveInstanceState can
    // record them and onCreate can rebuild them.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (alertDialog != null) {
      alertDialog.dismiss();
    }

    // A popup the dismiss listener has marked as closed is forgotten so onResume does not reopen
    // it; otherwise the reference is kept for onResume.
    if (DialogIsDismiss) {
      popupDialog = null;
    }

    super.onPause();
  }

  /**
   * Reopens a popup kept through onPause, then sets existStatusBar on PushStateHolder and calls
   * clRegisterDevice with the application context on each resume.
   */
  @Override public void onResume() {
    if (popupDialog != null && !popupDialog.isShowing()) {
      popupDialog.show();
    }

    super.onResume();
    PushStateHolder.getInstance().existStatusBar = true;
    CLMainCoreLManager.getInstance().clRegisterDevice(this.getApplicationContext());
  }

  /**
   * Rewrites the saved bundle so onCreate can tell its three restore cases apart. Example: an
   * error alert open while a loading dialog is still referenced gives dialogError true and
   * getUrlProgress false, so onCreate restores only the error alert.
   */
  @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    Bundle tempBusndle = savedInstanceState;

    // Cleared before super adds its own state, so only the keys written here and by super remain.
    tempBusndle.clear();

    // The extras are kept only when a message, a title and a popupDialog all exist; without a
    // popup the restored activity does not replay the push.
    if (pushBundle != null
        && pushBundle.containsKey(PUSH_MESSAGE)
        && pushBundle.getString(PUSH_MESSAGE) != null
        && pushBundle.containsKey(PUSH_TITLE)
        && pushBundle.getString(PUSH_TITLE) != null
        && popupDialog != null) {
      // Copying the extras puts message and title at the top level of savedInstanceState, which is
      // the condition onCreate uses to treat it as the push.
      tempBusndle.putAll(pushBundle);
    }
    // Records whether a loading dialog was still referenced; onCreate shows a fresh one when this
    // is true and dialogError is false.
    if (progressDialog != null) {
      tempBusndle.putBoolean("getUrlProgress", true);
    } else {
      tempBusndle.putBoolean("getUrlProgress", false);
    }
    // An error alert overrides the loading flag, so recreation brings back only the alert.
    if (alertDialog != null) {
      tempBusndle.putBoolean("dialogError", true);
      tempBusndle.putBoolean("getUrlProgress", false);
    } else {
      tempBusndle.putBoolean("dialogError", false);
    }
    // Both references are dropped once recorded; the restored activity builds new dialogs from the
    // flags.
    alertDialog = null;
    progressDialog = null;

    super.onSaveInstanceState(tempBusndle);
  }

  // Affiche l'erreur de recuperation de l'url
  public Handler errorHandler = new Handler() {
    // Created with no Looper argument, this Handler uses the looper of the thread that constructs
    // the activity, so messages posted from lookup callbacks run here on that thread. It replaces
    // any open alert or loading dialog with a non-cancelable alert showing error_get_url, whose
    // neutral button gets a FragmentDialogDismissListener for this activity.
    @Override public void handleMessage(Message msg) {
      if (alertDialog != null) {
        alertDialog.dismiss();
      }
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      progressDialog = null;
      alertDialog = null;
      // Text and builder use the static activity, the instance that last ran onCreate or
      // onNewIntent.
      String errorMessage = activity.getString(StringRes.error_get_url);
      alertDialog = new AlertDialog.Builder(activity).create();
      alertDialog.setTitle(null);
      // Not cancelable, so the back key does not close it; the neutral button set below is the way
      // out.
      alertDialog.setCancelable(false);
      alertDialog.setMessage(errorMessage);
      alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
          activity.getString(StringRes.connexion_dispo_ok),
          new FragmentDialogDismissListener(PushFragmentActivity.this));
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      progressDialog = null;
      alertDialog.dismiss();
      // A failure in show is printed rather than passed on, so the handler never throws.
      if (!alertDialog.isShowing()) {
        try {
          alertDialog.show();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  };
}
