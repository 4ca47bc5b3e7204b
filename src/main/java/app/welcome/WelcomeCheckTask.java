package app.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.garvirio.corelib.model.CLModelWelcomeMessage;
import com.garvirio.corelib.persistance.WMPersistance;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.ws.CLGetWelcomeMessageWS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Decides whether to show the welcome message. A new message id, the launch count or the day
 * interval each switch showPopup on. onPostExecute then shows it.
 */
public class WelcomeCheckTask extends AsyncTask<Void, Void, Void>  {
	public final WelcomePopup popupManager;
	public final Activity activity;
	
	public WelcomeCheckTask(WelcomePopup popupManager, Activity act) {
		this.popupManager = popupManager;
		activity = act; 
	}

	@Override
	public Void doInBackground(Void... voids) {
		// perform network calls here

		Dialog dialog = WelcomePopup.dialog;
		if(dialog !=null)
		{
			if(dialog.isShowing()){
				WelcomePopup.dialog.dismiss();
			}
		}
		// Cleared first, so an offline device, a null message or a thrown exception all end with
		// nothing shown.
		WelcomePopup.showPopup = false;
		if(CLUtilities.getInstance().getStatusConnection(activity.getApplicationContext()))
		{
			System.out.println("offline doInBackground  is onLigne *************");
			WelcomePopup.welcomeMessage = CLGetWelcomeMessageWS.getInstance().getWelcomeM(activity.getApplicationContext(), popupManager.language, WelcomePopup.appVersion);
			if(WelcomePopup.welcomeMessage!= null)
				try
				{
					// A null has_wm throws here and is caught below, so nothing is shown.
					if(WelcomePopup.welcomeMessage.getHas_wm().equals("1"))
					{
						Calendar cal  = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
						String currentDate = sdf.format(cal.getTime());
						String mIdWM = WMPersistance.getWMsgID(WelcomePopup._context);// retrive last WMI save in the persistence 
						// A new id always shows the popup and restarts both counters. The checks
						// below run only for an id seen before.
						if(!WelcomePopup.welcomeMessage.getWm_id().equals(mIdWM)) // new WM
						{ 
							WelcomePopup.showPopup = true; // new WM =>force display 
							WMPersistance.getInstance().saveLastLunshPopup(currentDate,activity.getApplicationContext()); // update the last lunsh  date by now
							WMPersistance.getInstance().saveLunshcount(0,activity.getApplicationContext());// reset the lunsh counter
						} else
						{ // the same WM was already received
							// The counter is only read and reset here, never incremented.
							int nbr_lunshApp = WMPersistance.getInstance().getLunshcount(activity.getApplicationContext());  // get the app lunsh counter
							System.out.println("offline doInBackground  nbr_lunshApp : " + nbr_lunshApp+ "   *************");
							if(nbr_lunshApp>=WelcomePopup.welcomeMessage.getWm_display_launch())
							{
								WelcomePopup.showPopup = true; // Authorise the display from the Launch counter 
								WMPersistance.getInstance().saveLunshcount(0,activity.getApplicationContext());// Reset the lunsh counter 
								WMPersistance.getInstance().saveLastLunshPopup(currentDate,activity.getApplicationContext());// update the last lunsh  date by now
								WMPersistance.getInstance().saveLunshcount(0,activity.getApplicationContext()); // Reset the lunsh counter 
							}
							String wMLastDate = WMPersistance.getInstance().getLastLunshPopup(activity.getApplicationContext()); // retrive the last WM lunsh
							Date currentDateObj = DateParser.getInstance().parseDate(currentDate); 
							// When no last date is stored, the popup is shown.
							if(wMLastDate!=null && wMLastDate.length()>0)
							{
								// If a stored date fails to parse, this is null and the
								// subtraction throws. Any showPopup already set by the launch
								// check stays true.
								Date oldDateObj = DateParser.getInstance().parseDate(wMLastDate);
								long diff = currentDateObj.getTime() - oldDateObj.getTime();
								// Integer division drops partial days, e.g. 36 hours gives 1.
								long diffDays = diff / (24 * 60 * 60 * 1000);
								// A display_every of zero or less turns the day filter off.
								if(diffDays>=WelcomePopup.welcomeMessage.getWm_display_every() && WelcomePopup.welcomeMessage.getWm_display_every()>0 ) // check the day filter
								{
									WelcomePopup.showPopup = true; // Authorise the display of the wm from the day filter 
									WMPersistance.getInstance().saveLastLunshPopup(currentDate,activity.getApplicationContext());// update the last lunsh  date by now
									WMPersistance.getInstance().saveLunshcount(0,activity.getApplicationContext()); // Reset the lunsh counter
								}
							}else
							{
								WelcomePopup.showPopup = true; // Authorise the display of the wm
								WMPersistance.getInstance().saveLastLunshPopup(currentDate,activity.getApplicationContext());// update the last lunsh  date by now
								WMPersistance.getInstance().saveLunshcount(0,activity.getApplicationContext()); // Reset the lunsh counter 
							}
						}
						// The id is saved whether or not the popup was shown.
						WMPersistance.getInstance().saveWMsgID(WelcomePopup.welcomeMessage.getWm_id(), WelcomePopup._context);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

		}
		return null;
	}

	@Override
	public void onPostExecute(Void voids) {
		super.onPostExecute(voids);
		System.out.println("offline doInBackground  return showPopup : "+ WelcomePopup.showPopup + "   *************");
		// Both the flag and a message are required; otherwise the delegate is told no message
		// exists.
		if(WelcomePopup.showPopup && WelcomePopup.welcomeMessage != null)
		{
			WelcomePopup.showDialog(WelcomePopup.welcomeMessage,activity); // show WM in a dialog
			WelcomePopup.showPopup =false ;	
			if(WelcomePopup.delegate!=null)
				WelcomePopup.delegate.WMPopupShown();
		}
		else
		{
			if(WelcomePopup.delegate!=null)
				WelcomePopup.delegate.WMNoWMAvailable();
		}
		
		
	}
}
