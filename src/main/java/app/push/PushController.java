/*
 * Holds a pending push alert between the moment the push library reports it and the moment an
 * activity can show it. The pushInterface callbacks never build a dialog: they copy the texts into
 * static fields, set PushManager.isAlert to a code from 1 to 4 (or 0 when
 * PushManager.setClassActionType is 1) and pass ForegroundManager a show-push flag. handleAlert
 * later reads that code, resets it and opens the matching PushDialogHelper dialog. init must run
 * before the callbacks and before PushManager is built, because it sets the context both of them
 * read and installs pushInterface into PushManager.
 */
package app.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.persistance.CFUPersistence;

import net.java.truelicense.obfuscate.ObfuscatedString;

import app.push.popup.PushDialogHelper;

public class PushController {

    public Context context;
    public Class<?> activityClass;

    public static PushController instance = null;

    public static PushController getInstance() {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }


    public void init(int actionType, Class<?> activityClass, String notificationId) {

        // The context comes from the core manager's model, not from the caller; PushManager's
        // constructor and the blocking check in each callback read it, so they need init to have
        // run first.
        this.context = CLMainCoreLManager.getInstance().garvirioPModel().getAppContext();
        this.activityClass = activityClass;
        this.actionType = actionType;

        // notificationId is static, so each init call replaces it for every reader.
        PushController.notificationId = notificationId;

        // Field initialisers run when the instance is created, so pushInterface is already built
        // here even though it is declared below.
        PushManager.mPushInterface = pushInterface;

    }

    public PushInterface pushInterface = new PushSender(this) {
        @Override
        public Dialog showAlert(Activity activity, String titre, String description, String bouton) {

            // Each of the four callbacks follows this rule: setClassActionType 1 stores code 0, so
            // handleAlert shows nothing for that alert.
            if (PushManager.setClassActionType == 1) {
                PushManager.isAlert = 0;
            } else {
                PushManager.isAlert = 1;
            }

            // firstBody and firstFooter are also written by showAlertWithFlag, so whichever
            // callback ran last supplies them to handleAlert.
            PushController.secondTitle = titre;
            PushController.firstBody = description;
            PushController.firstFooter = bouton;
            // When getLastCFUVersionIsBloquante returns true, shouldShowPush gets false; otherwise
            // it gets true.
            if (CFUPersistence.getInstance().getLastCFUVersionIsBloquante(context)) {
                ForegroundManager.shouldShowPush(false);
            } else {
                ForegroundManager.shouldShowPush(true);
            }
            // No dialog is created here; display waits until handleAlert runs on an activity.
            return null;
        }

        @Override
        public Dialog showAlertWithFlag(Activity activity, String titre, String description, String bouton, boolean showOKCancel, String action) {

            if (PushManager.setClassActionType == 1) {
                PushManager.isAlert = 0;
            } else {
                PushManager.isAlert = 2;
            }

            PushController.firstTitle = titre;
            PushController.firstBody = description;
            PushController.firstFooter = bouton;
            // The action text and the OK/Cancel flag are passed later, in this order, to
            // createLinkVideoDialog.
            PushController.firstExtra = action;
            PushController.firstFlag = showOKCancel;
            if (CFUPersistence.getInstance().getLastCFUVersionIsBloquante(context)) {
                ForegroundManager.shouldShowPush(false);
            } else {
                ForegroundManager.shouldShowPush(true);
            }
            return null;
        }

        @Override
        public String getLabel() {
            return new ObfuscatedString(new long[]{-8719487652668822907L, -7273594773212941675L, 8429782152643222927L,
                    1533049121008308019L, -9006325142088768215L, -5652625616449520237L}).toString();
        }

        /****** Ouvrir le lien ********/
        @Override
        public boolean showInfo(Activity activity, String titre, String msg) {

            if (PushManager.setClassActionType == 1) {
                PushManager.isAlert = 0;
            } else {
                PushManager.isAlert = 3;
            }

            PushController.thirdTitle = titre;
            PushController.thirdBody = msg;
            if (CFUPersistence.getInstance().getLastCFUVersionIsBloquante(context)) {
                ForegroundManager.shouldShowPush(false);
            } else {
                ForegroundManager.shouldShowPush(true);
            }
            return false;
        }

        @Override
        public boolean showNotice(Activity activity, String msg, String url) {

            if (PushManager.setClassActionType == 1) {
                PushManager.isAlert = 0;
            } else {
                PushManager.isAlert = 4;
            }
            // The message is stored as fourthTitle and the url as fourthBody; handleAlert hands
            // them to openVideo in that order.
            PushController.fourthTitle = msg;
            PushController.fourthBody = url;
            if (CFUPersistence.getInstance().getLastCFUVersionIsBloquante(context)) {
                ForegroundManager.shouldShowPush(false);
            } else {
                ForegroundManager.shouldShowPush(true);
            }
            return false;
        }

    };


    /**
     * Static, yet set through init on the instance, so the value is shared by all callers.
     */
    public static int actionType;

    public static String firstTitle, secondTitle, firstBody, firstFooter, firstExtra;
    public static boolean firstFlag;

    public static String thirdTitle, thirdBody;
    public static String notificationId;

    public static String getNotificationId() {
        return notificationId;
    }

    public static String fourthTitle, fourthBody;


    /**
     * Each branch resets isAlert to 0 before opening its dialog, so a stored alert is opened at
     * most once; code 0 or any other value opens nothing.
     */
    public void handleAlert(Activity activity) {
        if (PushManager.isAlert == 1) {
            PushManager.isAlert = 0;

            PushDialogHelper.getInstance().createFlashAlertDialog(activity, firstBody, firstFooter);

        } else if (PushManager.isAlert == 2) {
            PushManager.isAlert = 0;

            PushDialogHelper.getInstance().createLinkVideoDialog(activity, firstTitle, firstBody, firstFooter, firstFlag, firstExtra);
        } else if (PushManager.isAlert == 3) {
            PushManager.isAlert = 0;
            PushDialogHelper.getInstance().openLink(activity, thirdTitle, thirdBody);
        } else if (PushManager.isAlert == 4) {
            PushManager.isAlert = 0;
            PushDialogHelper.getInstance().openVideo(activity, fourthTitle, fourthBody);
        }
    }
}
