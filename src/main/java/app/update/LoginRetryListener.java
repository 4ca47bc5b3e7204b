/*
 * Handles the retry button of the offline dialog by opening a login popup whose layout depends on
 * screen size. On extra-large screens it inflates the email popup into a full-screen
 * AutoUpdatePopup and pauses auto-update while that popup is open. It wires the username and
 * password buttons to LoginManager and ConnexionChecker, which share a local handler; code 3 on
 * that handler restarts the article download. On smaller screens it shows a CustomDialogPhonePopup
 * whose single send button goes to LoginManager. Auto-update is turned back on when the tablet
 * popup is dismissed, after any exception there, or right after the phone popup is set up.
 */
package app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import app.update.UpdateManager.UpdateCheckTask;
import app.util.ScreenUtils;

import com.emc.customViews.CustomDialogPhonePopup;
import com.emc.smartphone.R;

/**
 * Each click builds a new popup and new helper objects, so nothing is kept between clicks apart
 * from the task.
 */
public class LoginRetryListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the activity, the manager, and the article, progress bar and traite that a
     * redownload reuses.
     */
    public final UpdateCheckTask task;

    public LoginRetryListener(UpdateCheckTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The offline dialog is closed first in both branches, before any popup appears.
        dialogInterface.dismiss();
        // The branch is chosen from the task's activity, which is also the context for every view,
        // dialog and DAO created below.
        if (ScreenUtils.isXLargeScreen(this.task.activity)) {
            try {
                // Because the root passed to inflate is not null, the layout is attached to rl1
                // and that root is returned, so the later findViewById calls search the root's
                // whole tree.
                View popupView = ((LayoutInflater) this.task.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_email, (ViewGroup) this.task.activity.findViewById(R.id.rl1));
                // The popup is sized to match its parent in both directions.
                final AutoUpdatePopup autoUpdatePopup = new AutoUpdatePopup(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                View mainLayout = this.task.activity.findViewById(R.id.mainLayout);
                autoUpdatePopup.setAnimationStyle(R.style.PopupAnimationLoginScroll);
                // Auto-update is paused just before the popup is shown, so the pause lasts only
                // while the popup is open.
                AppUtils.disableAutoUpdate(this.task.activity);
                autoUpdatePopup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
                AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Undoes the disableAutoUpdate call made before the popup was shown.
                        AppUtils.enableAutoUpdate(LoginRetryListener.this.task.activity);
                    }
                };
                autoUpdatePopup.setOnDismissListener(autoUpdatePopup);
                autoUpdatePopup.dismissListener = dismissListener;
                // Both start out empty and nothing in this method sets their title or message.
                // LoginManager receives both and ConnexionChecker receives alertDialog, while
                // handler codes 1 and 2 show them.
                final AlertDialog alertDialog = new AlertDialog.Builder(this.task.activity).create();
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.task.activity);
                // Built inside a click handler, so it is bound to the UI thread's Looper. what 1
                // shows alertDialog, 2 shows builder, and 3 restarts the article download only when
                // connected. Other values are ignored.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        int what = message.what;
                        if (what == 1) {
                            alertDialog.show();
                        } else if (what == 2) {
                            builder.show();
                        } else if (what == 3 && AppUtils.getConnectedState(LoginRetryListener.this.task.manager.context)) {
                            // The redownload reuses the task's article, progress bar, activity and
                            // traite, and passes on the manager's handler so the downloader
                            // reports to the same receiver as the original task.
                            UpdateManager manager = LoginRetryListener.this.task.manager;
                            ArticleDownloader articleDownloader = new ArticleDownloader(manager.context, manager.dialog);
                            articleDownloader.handler = manager.handler;
                            UpdateCheckTask updateCheckTask = LoginRetryListener.this.task;
                            articleDownloader.downloadArticle(updateCheckTask.article, updateCheckTask.progressBar, updateCheckTask.activity, updateCheckTask.traite);
                        }
                    }
                };
                // The tablet LoginManager receives the popup, the task's article and an empty
                // string; the phone branch passes null, null and "none" instead and sets the popup
                // afterwards.
                final LoginManager loginManager = new LoginManager(this.task.activity, builder, alertDialog, autoUpdatePopup, this.task.activity, null, this.task.article, "", null, handler);
                final EditText editText = (EditText) popupView.findViewById(R.id.username);
                // The username field is prefilled with the last connected user, so the user can
                // send it without typing.
                editText.setText(AppUtils.getLastUserConnexion(this.task.activity));
                EditText editText2 = (EditText) popupView.findViewById(R.id.recoverypassword);
                final Button button = (Button) popupView.findViewById(R.id.send_username);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field text is submitted exactly as entered, without trimming.
                        loginManager.submitEmail(editText.getText().toString());
                        ((InputMethodManager) LoginRetryListener.this.task.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(button.getWindowToken(), 0);
                    }
                });
                final EditText editText3 = (EditText) popupView.findViewById(R.id.password);
                final EditText editText4 = (EditText) popupView.findViewById(R.id.passwordverif);
                final EditText editText5 = (EditText) popupView.findViewById(R.id.infomation);
                // Shares alertDialog, the popup and handler with loginManager, so both report
                // through the same handler codes.
                final ConnexionChecker connexionChecker = new ConnexionChecker(this.task.activity, alertDialog, autoUpdatePopup, this.task.activity, null, this.task.article, "", null, handler);
                final Button button2 = (Button) popupView.findViewById(R.id.passwordverift);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The arguments follow the field order password, passwordverif,
                        // infomation.
                        connexionChecker.validateAndConnect(editText3.getText().toString(), editText4.getText().toString(), editText5.getText().toString());
                        ((InputMethodManager) LoginRetryListener.this.task.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(button2.getWindowToken(), 0);
                    }
                });
                ((Button) popupView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only dismisses the popup; auto-update is turned back on by the
                        // dismiss callback set above.
                        autoUpdatePopup.dismiss();
                    }
                });
            } catch (Exception e2) {
                // Any failure in this branch is printed and auto-update is re-enabled, and the
                // rest of the popup setup is skipped.
                e2.printStackTrace();
                AppUtils.enableAutoUpdate(this.task.manager.context);
            }
        } else {
            // The phone layout is inflated with rl_phone as its root, and it is shown in a
            // CustomDialogPhonePopup instead of a full-screen popup.
            View popupView = ((LayoutInflater) this.task.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_email_phone_layout, (ViewGroup) this.task.activity.findViewById(R.id.rl_phone));
            final CustomDialogPhonePopup customDialogPhonePopup = new CustomDialogPhonePopup(this.task.activity, popupView);
            TextView textView = (TextView) popupView.findViewById(R.id.tvHead);
            TextView textView2 = (TextView) popupView.findViewById(R.id.dialog_text);
            TextView textView3 = (TextView) popupView.findViewById(R.id.forgotpassword);
            TextView textView4 = (TextView) popupView.findViewById(R.id.validpassword);
            TextView textView5 = (TextView) popupView.findViewById(R.id.tvMessage);
            // The dialog is shown before its buttons are wired, so the listeners below apply from
            // the first click after setup.
            customDialogPhonePopup.show();
            ((Button) popupView.findViewById(R.id.fermer_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity's decor view token is used rather than the dialog's.
                    customDialogPhonePopup.dismiss();
                    ((InputMethodManager) LoginRetryListener.this.task.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(LoginRetryListener.this.task.activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            TextView textView6 = (TextView) popupView.findViewById(R.id.send_email);
            // As in the tablet branch, these start empty and are shown only through handler codes
            // 1 and 2.
            final AlertDialog alertDialog = new AlertDialog.Builder(this.task.activity).create();
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.task.activity);
            // Same message codes as the tablet handler. For code 3, though, no handler is assigned
            // to the ArticleDownloader.
            Handler phoneHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    int what = message.what;
                    if (what == 1) {
                        alertDialog.show();
                    } else if (what == 2) {
                        builder.show();
                    } else if (what == 3 && AppUtils.getConnectedState(LoginRetryListener.this.task.manager.context)) {
                        UpdateManager manager = LoginRetryListener.this.task.manager;
                        ArticleDownloader articleDownloader = new ArticleDownloader(manager.context, manager.dialog);
                        UpdateCheckTask updateCheckTask = LoginRetryListener.this.task;
                        articleDownloader.downloadArticle(updateCheckTask.article, updateCheckTask.progressBar, updateCheckTask.activity, updateCheckTask.traite);
                    }
                }
            };
            // No article is passed here, and the popup reaches LoginManager through its popup
            // field on the next line rather than through the constructor.
            final LoginManager loginManager = new LoginManager(this.task.activity, builder, alertDialog, null, this.task.activity, null, null, "none", null, phoneHandler);
            loginManager.popup = customDialogPhonePopup;
            final EditText editText6 = (EditText) popupView.findViewById(R.id.email);
            // The email field is prefilled with the last connected user, as in the tablet branch.
            editText6.setText(AppUtils.getLastUserConnexion(this.task.activity));
            EditText editText7 = (EditText) popupView.findViewById(R.id.email_info);
            textView6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the tablet buttons, sending does not hide the keyboard; only the
                    // close button does.
                    loginManager.submitEmail(editText6.getText().toString());
                }
            });
            // Runs right after the phone popup is set up, not when it is dismissed.
            AppUtils.enableAutoUpdate(this.task.manager.context);
        }
    }
}
