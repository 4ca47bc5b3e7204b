/*
 * Asks for logout confirmation from an ArticleActionPopup. While any download is running, it only
 * shows an information dialog with an OK button. Otherwise it offers a confirm button that acts
 * only when a connection is available. It updates the logout preference, then sends handler
 * messages and opens LoginActivity with the LOGOUT action, depending on whether an article or a
 * target class was given. Finally it calls sendParamsToMobPlus, closes the dialogs and finishes
 * the activity.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.language.AppUtils;
import app.net.request.SessionAction;
import app.support.AuthHelper;

import com.emc.R;
import com.emc.appauth.LoginActivity;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;

public class LogoutClickListener implements View.OnClickListener {
    public final Class targetClass;
    public final Article article;
    public final Activity activity;
    public final Handler handler;
    public final Traite traite;
    public final ArticleActionPopup screen;

    public LogoutClickListener(ArticleActionPopup screen, Activity activity, Article article, Handler handler, Traite traite, Class cls) {
        this.screen = screen;
        this.activity = activity;
        this.article = article;
        this.handler = handler;
        this.traite = traite;
        targetClass = cls;
    }

    @Override
    public void onClick(View v) {
        // Downloads count as running when either redownload service reports isRunning, when
        // ArticleDownloadCourant is not empty, or when one of the two bulk download flags is set.
        if ((ServiceRetelecharger.isRunning || ServiceRetelechargerAchats.isRunning) ||
                (!AppUtils.ArticleDownloadCourant.equals("")) ||
                AppUtils.TelechargerAllTraites ||
                AppUtils.TelechargerTraite) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setTitle(null);
            dialog.setMessage(activity.getString(R.string.tdverniao));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.msg_ok), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage(activity.getString(R.string.vous_decnx));
            // The deprecated setButton2 places this action on BUTTON_NEGATIVE, while setButton
            // below fills BUTTON_POSITIVE with the cancel label.
            dialog.setButton2(activity.getString(2131755476), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    boolean connexion = AuthHelper.checkInternetConnection(activity);
                    if (connexion) {
                        AppUtils.updatePreferenceValueDeconnexion(screen.activity);


                        if (activity != null) {
                            // With an article, message 4 is sent, then the article, activity and
                            // traite are stored in the static tmp fields of AppUtils, and then
                            // message 11 is sent.
                            if (article != null) {
                                handler.sendMessage(Message.obtain(handler, 4));
                                AppUtils.tmpArticleInapp = article;
                                AppUtils.tmpActivityInapp = activity;
                                AppUtils.tmpTraiteInapp = traite;
                                handler.sendMessage(Message.obtain(handler, 11));
                            } else if (targetClass != null) {
                                final Intent authApp = new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                authApp.putExtra("auth_action", SessionAction.LOGOUT.value);
                                screen.activity.startActivity(authApp);
                            }
                        }

                        // This check does not depend on the article branch: a null targetClass
                        // always sends message 9 and opens LoginActivity, even after messages 4
                        // and 11 were sent for an article.
                        if (targetClass == null) {
                            handler.sendMessage(Message.obtain(handler, 9));
                            final Intent authApp = new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            authApp.putExtra("auth_action", SessionAction.LOGOUT.value);
                            screen.activity.startActivity(authApp);
                        }

                        AppUtils.sendParamsToMobPlus(screen.activity, null);

                        screen.dismiss();
                        dialog.dismiss();
                        // The calling activity is finished after a connected logout, but not when
                        // the connection check fails.
                        activity.finish();
                    } else {
                        AuthHelper.showAlert(activity);
                        screen.dismiss();
                        dialog.dismiss();
                    }
                }
            });
            dialog.setButton(activity.getString(R.string.annexx), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Cancel only closes the confirmation dialog; the popup itself is not
                    // dismissed here.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
