/*
 * Runs an update through app.update.UpdateChecker and reports the outcome through UpdateCallback.
 * updateEmc reads the last AppConfig from MajDao and checks the connection. If there is one, it
 * builds a four-row status dialog and a Handler, hands both alert dialogs and the Handler to the
 * nested checker, and starts it with the config id. Message codes sent to the Handler drive the
 * UI: 90 to 93 advance the rows, 3 ends with onSuccess, and 57, 94, 95 and 96 end with onFailure.
 * Codes 1, 2 and 99 only show a dialog.
 */
package app.language;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.database.MajDao;
import app.model.AppConfig;
import app.model.lang.Language;
import app.support.LanguageManager;

import com.emc.customViews.CustomDialogTablet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateChecker {

    /**
     * onSuccess is called only for message 3. onFailure is called for messages 57, 94, 95 and 96,
     * for the no-connection branch, and for anything thrown before updateEmc returns.
     */
    public interface UpdateCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Must run on a thread with a Looper, normally the main thread, because the no-argument
     * Handler binds to the caller's looper. With showDialog false, the status dialog is not shown
     * at the start and the alerts for no connection and for codes 57, 95 and 96 are skipped. Codes
     * 99, 1 and 2 still show their dialogs, and the flag is passed on to the nested checker.
     */
    public static void updateEmc(final Activity activity,
                                 final boolean showDialog,
                                 final UpdateCallback callback) {
        try {
            // errorDlg is shown only on code 1. connectionDlg stays a Builder, so each code 2
            // builds and shows a new dialog from it; the nested checker receives both.
            final AlertDialog errorDlg = new AlertDialog.Builder(activity).create();
            AlertDialog.Builder connectionDlg = new AlertDialog.Builder(activity);

            // The last stored configuration supplies the id passed to startUpdate. If
            // findLast returns null, prod.id throws, and the outer catch reports that as
            // onFailure.
            final MajDao majDao = new MajDao(activity);
            majDao.open();
            AppConfig prod = majDao.findLast();
            majDao.close();
            // layout_update_status holds four rows, E1 to E4. Each has a label, an icon shown once
            // the step completes, and a progress bar shown while it runs.
            View layout = LayoutInflater.from(activity).inflate(R.layout.layout_update_status, null);

            if (AppUtils.checkInternetConnection(activity)) {
                final TextView e1Txt = (TextView) layout.findViewById(R.id.E1);
                final ImageView e1Icn = (ImageView) layout.findViewById(R.id.E1_icn);
                final ProgressBar e1Pgrs = (ProgressBar) layout.findViewById(R.id.E1_pgrs);

                final TextView e2Txt = (TextView) layout.findViewById(R.id.E2);
                final ImageView e2Icn = (ImageView) layout.findViewById(R.id.E2_icn);
                final ProgressBar e2Pgrs = (ProgressBar) layout.findViewById(R.id.E2_pgrs);

                final TextView e3Txt = (TextView) layout.findViewById(R.id.E3);
                final ImageView e3Icn = (ImageView) layout.findViewById(R.id.E3_icn);
                final ProgressBar e3Pgrs = (ProgressBar) layout.findViewById(R.id.E3_pgrs);

                final TextView e4Txt = (TextView) layout.findViewById(R.id.E4);
                final ImageView e4Icn = (ImageView) layout.findViewById(R.id.E4_icn);
                final ProgressBar e4Pgrs = (ProgressBar) layout.findViewById(R.id.E4_pgrs);

                final CustomDialogTablet messageDlg = new CustomDialogTablet(activity, layout);
                // With cancelable off, back does not close the dialog; only codes 57, 3 and 94
                // call messageDlg.cancel().
                messageDlg.setCancelable(false);

                // Show the progress dialog if required
                if (showDialog)
                    messageDlg.show();
                // Create a handler to be used when getting info from the update checker
                @SuppressLint("HandlerLeak") Handler handlerCanda = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // The status dialog closes before onFailure runs, and the network
                            // error alert follows only when showDialog is set.
                            case 57:
                                messageDlg.cancel();
                                callback.onFailure();

                                if (showDialog)
                                    AppUtils.showAlertNoConnexion(activity, activity.getString(R.string.connexion_error),
                                            activity.getString(R.string.connexion_erreur_reseau));
                                break;
                            case 3:
                                // Last step done: store the date of this update
                                e4Txt.setTextColor(Color.BLACK);
                                e4Icn.setVisibility(View.VISIBLE);
                                e4Pgrs.setVisibility(View.GONE);
                                Date d = new Date();
                                SimpleDateFormat sdf;
                                // The pattern is dd/MM/yyyy in every branch; only the locale
                                // varies: French, Spanish, or Italian for any other language code.
                                // The stored text is the mise_jour string, a space and the
                                // formatted day.
                                if (LanguageManager.getInstance().currentLanguage.equals(Language.FRENCH.code)) {
                                    sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
                                } else if (LanguageManager.getInstance().currentLanguage.equals(Language.ESPAGNOL.code)) {
                                    sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("es"));
                                } else {
                                    sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                                }
                                AppUtils.updatePreferenceValueUpdate(activity, activity.getString(R.string.mise_jour) + " " + sdf.format(d.getTime()).toString());

                                messageDlg.cancel();
                                callback.onSuccess();
                                break;
                            // Closes the status dialog and reports onFailure with no alert,
                            // whatever showDialog is.
                            case 94:
                                messageDlg.cancel();
                                callback.onFailure();
                                break;
                            // show can throw once the activity's window is gone, so the failure is
                            // printed instead of escaping handleMessage.
                            case 2:
                                try {
                                    connectionDlg.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    errorDlg.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The only path that shows the status dialog when showDialog was
                            // false.
                            case 99:
                                messageDlg.show();
                                break;
                            case 90:
                                // First step running
                                e1Txt.setTextColor(Color.BLACK);
                                e1Icn.setVisibility(View.GONE);
                                e1Pgrs.setVisibility(View.VISIBLE);
                                break;
                            // Each of 91 to 93 marks one row done, with a black label, the icon
                            // shown and the progress bar hidden, and starts the next row; row four
                            // finishes under code 3.
                            case 91:
                                e1Txt.setTextColor(Color.BLACK);
                                e1Icn.setVisibility(View.VISIBLE);
                                e1Pgrs.setVisibility(View.GONE);
                                e2Txt.setTextColor(Color.BLACK);
                                e2Icn.setVisibility(View.GONE);
                                e2Pgrs.setVisibility(View.VISIBLE);
                                break;
                            case 92:
                                e2Txt.setTextColor(Color.BLACK);
                                e2Icn.setVisibility(View.VISIBLE);
                                e2Pgrs.setVisibility(View.GONE);
                                e3Txt.setTextColor(Color.BLACK);
                                e3Icn.setVisibility(View.GONE);
                                e3Pgrs.setVisibility(View.VISIBLE);
                                break;
                            case 93:
                                e3Txt.setTextColor(Color.BLACK);
                                e3Icn.setVisibility(View.VISIBLE);
                                e3Pgrs.setVisibility(View.GONE);
                                e4Txt.setTextColor(Color.BLACK);
                                e4Icn.setVisibility(View.GONE);
                                e4Pgrs.setVisibility(View.VISIBLE);
                                break;
                            // Builds its own alert whose single button only dismisses it; BUTTON2
                            // is the older name of the negative button slot. onFailure runs
                            // whether or not the alert is shown.
                            case 95:
                                if (showDialog) {
                                    AlertDialog dialogConnexionNok = new AlertDialog.Builder(activity).create();
                                    dialogConnexionNok.setTitle(activity.getString(R.string.attention));
                                    dialogConnexionNok.setMessage(activity.getString(R.string.connexion_internet_nok));
                                    dialogConnexionNok.setButton(DialogInterface.BUTTON2, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogConnexionNok.show();
                                }
                                callback.onFailure();
                                break;
                            // When showDialog is set, shows an alert built from two strings
                            // fetched by numeric resource id, then reports failure.
                            case 96:
                                if (showDialog)
                                    AppUtils.showAlertNoConnexion(activity, activity.getString(2131755110),
                                            activity.getString(2131755109));
                                callback.onFailure();
                                break;
                        }
                    }
                };

                // Fully qualified because that class has the same simple name as this one.
                app.update.UpdateChecker updateChecker = new app.update.UpdateChecker(activity, connectionDlg, errorDlg, handlerCanda, showDialog);
                updateChecker.startUpdate(prod.id);
            } else {
                // No connection
                if (showDialog)
                    AppUtils.showAlertNoConnexion(activity);
                // No Handler or status dialog exists on this path, so onFailure is the only
                // outcome.
                callback.onFailure();
            }
        } catch (Exception e) {
            // Covers only what is thrown before updateEmc returns; handleMessage runs later on the
            // Handler's looper, outside this try.
            e.printStackTrace();
            callback.onFailure();
        }
    }
}
