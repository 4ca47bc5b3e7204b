/*
 * Builds and shows a full-screen, non-cancelable welcome-message dialog and keeps its state in
 * static fields, so one popup is shared across the process. WelcomeWsHandler sets _context,
 * appVersion and delegate, and WelcomeCheckTask sets welcomeMessage and showPopup, before
 * showDialog runs. showDialog dismisses any dialog still showing, then builds a new one with
 * showWelcomeMessage, which also stores it in the static dialog field. The delegate hears
 * WMPopupDismissed when the button closes the dialog.
 */
package app.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.model.CLModelWelcomeMessage;

public class WelcomePopup  {
	public static CLModelWelcomeMessage welcomeMessage ;
	public static boolean showPopup =false ;
	public static Activity _context ;
	public static Dialog dialog ;
	/**
	 * The only per-instance field; WelcomeWsHandler fills it with the locale code before the check
	 * task starts.
	 */
	public String language  ;
	public static  String appVersion;
	public static CLCoreDelegate delegate ;
	public static WelcomePopup instance ;

	/**
	 * Clears the shared showPopup flag, so creating an instance resets it for every reader of that
	 * field.
	 */
	public WelcomePopup() {
		showPopup = false;
	}
	
	public static WelcomePopup getInstance() {
		if(instance==null)
		{
			instance =new WelcomePopup ();
		}
		return  instance ;
	}
	
	public static void showDialog(final CLModelWelcomeMessage welcomeMessage, Activity act)
	{
		try {
			Dialog dialog = WelcomePopup.dialog;
			if (dialog != null)
			{
				if(dialog.isShowing()){
		            WelcomePopup.dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			ActivityHolder.getInstance().activity = act;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		WelcomePopup.dialog = showWelcomeMessage(act, welcomeMessage);
		Dialog welcomeMessage2 = WelcomePopup.dialog;
		// The finishing check reads _context, not act, so _context must be set beforehand. When
		// either test fails, the new dialog is built and stored but never shown.
		if (welcomeMessage2 == null || WelcomePopup._context.isFinishing()) {
			return;
		}
		welcomeMessage2.show();
		Dialog welcomeMessage3 = WelcomePopup.dialog;
		// Copies the window's current attributes before forcing width and height to MATCH_PARENT,
		// so only the size changes; this happens after show().
		WindowManager.LayoutParams addialogParams = new WindowManager.LayoutParams();
	    addialogParams.copyFrom(welcomeMessage3.getWindow().getAttributes());
	    addialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		addialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	    welcomeMessage3.getWindow().setAttributes(addialogParams);
	}
	
	public static Dialog showWelcomeMessage(Activity activity,CLModelWelcomeMessage wm) {
		
		// the built dialog is kept in the shared static field
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Android O and later get a different dialog style from older releases.
			dialog = new android.app.Dialog(activity, PopupStyles.WMDialogStyleOreo);
		} else
			dialog = new android.app.Dialog(activity,PopupStyles.WelcomeMessageDialogStyle);

		dialog.setContentView(PopupLayouts.mplus_popup_wm);

		// Neither the back key nor a tap outside closes it, so the button is the only user control
		// that dismisses it.
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView title = (TextView) dialog.findViewById(PopupViewIds.wm_title);
		
		TextView content = (TextView) dialog.findViewById(PopupViewIds.wm_content);
		
		Button dismiss = (Button) dialog.findViewById(PopupViewIds.wm_positive_button);
		
		title.setText(wm.getWm_title());
		
		content.setText(wm.getWm_message());
		
		dismiss.setText(wm.getDismiss_btn_text());
		
		content.setMovementMethod(new ScrollingMovementMethod());
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses whatever the static field holds at click time, which is this dialog
				// unless a later showWelcomeMessage has replaced it.
				WelcomePopup.dialog.dismiss();
				if(delegate != null)
					delegate.WMPopupDismissed();
			}
		});
		
		
		WindowManager.LayoutParams addialogParams = dialog.getWindow().getAttributes();
		System.out.println("addialogWidth finished  :  "+ addialogParams.width );
		System.out.println("addialogHeight finished  :  "+ addialogParams.height );
		return dialog;
	}

}
