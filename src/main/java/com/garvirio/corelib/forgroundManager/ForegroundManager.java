/*
 * Tracks whether the app is in the foreground through one shared instance registered for activity
 * lifecycle callbacks, and on each return to the foreground starts a chain of update-check (CFU)
 * and welcome-message (WM) services. onActivityResumed sets the foreground flag at once, while
 * onActivityPaused clears it only after a delayed check, so switching between activities is not
 * reported as leaving. On a background-to-foreground transition, listeners are notified, the CFU
 * and WM listeners are initialised with mDelegate, launch counts are bumped and
 * manageMPlusServices starts the Absolute_Priority services. mDelegate's callbacks then start
 * services queued After_CFU or After_WM, so mplusServices must supply the array before the first
 * transition.
 */
package com.garvirio.corelib.forgroundManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CustomPushCallBack;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.controller.MPLusServices.ServicePriority;
import com.garvirio.corelib.controller.MPLusServices.ServiceType;
import com.garvirio.corelib.persistance.CFUDataPersistance;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.persistance.WMPersistance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class to make and keep track of Activity lifecycle events for use in Android
 * SDK +14
 *
 */
@TargetApi(14)
public class ForegroundManager implements Application.ActivityLifecycleCallbacks {

	/**
	 * Called with no arguments; an exception from any implementation is caught and ignored, so the
	 * remaining listeners still run.
	 */
	public interface Listener {
		public void onBecameForeground();

		public void onBecameBackground();
	}
	
	/**
	 * A single slot set by setListener; it is called before the list listeners and receives the
	 * activity that triggered the change.
	 */
	public interface ForegroundListener {
		public void onBecameForeground(Activity mActivity);

		public void onBecameBackground(Activity mActivity);
	}

	/**
	 * Created by init and returned by the get overloads.
	 */
	public static ForegroundManager instance;
	/**
	 * Milliseconds between a pause and the background decision; a resume within this window
	 * cancels the pending check.
	 */
	public static final long CHECK_DELAY = 500;
	public static final String TAG = ForegroundManager.class
			.getName();
	/**
	 * Compared against fully qualified class names in isActSameAsCurrentActivity, which returns
	 * false while this is null.
	 */
	public static String TAG_SplashActivityName = null;
	/**
	 * Fully qualified class names set by excludeActivities. Returning to the foreground on one of
	 * these still notifies listeners and initialises services, but skips launch counting and
	 * manageMPlusServices, then resets foreground to false.
	 */
	public ArrayList<String> mLimitActs;
	/**
	 * Last resumed activity, used as the Context for the CFU persistence calls inside mDelegate.
	 */
	public Activity mActivity;
	/**
	 * Set true when a CFU or WM popup is shown, accepted or canceled; cleared at the end of
	 * manageMPlusServices.
	 */
	public boolean cfuWelcomeMessageShown;
	/**
	 * Set through pushPopUpShown; its negation is passed to the dismissCFUPopUp calls.
	 */
	public  boolean pushPopUpNotShown;

	public boolean isBackground() {
		return !foreground;
	}

	/**
	 * To get the current status of the App
	 * 
	 * @return boolean value whether the App is in background or not
	 */
	public boolean isForeground() {
		return foreground;
	}

	/**
	 * Starting as background and paused makes the first resume count as a transition.
	 */
	public boolean foreground = false, paused = true;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
	 * the delayed checks run on that thread.
	 */
	public Handler handler = new Handler();
	/**
	 * Copy-on-write lets listeners be added or removed while a notification loop is iterating.
	 */
	public List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Static: set true when the app goes to background, false on entering the foreground, and from
	 * the stored blocking state when no update is available.
	 */
	public static boolean shouldShowPushNotif = true;
	public MPLusServices mServices[];
	public ForegroundListener mListener;
	public CustomPushCallBack customPushCallBack;
	public ServicePriority pushPriority = null;
	
	/**
	 * The pending background check, kept so a later pause or a resume can cancel it before it
	 * runs.
	 */
	public Runnable check;

	/**
	 * Chains services: when CFU finishes (canceled, no update, error), WM services queued
	 * After_CFU start; when WM finishes (dismissed, error, none available), CFU services queued
	 * After_WM start. Each step also requires the model to report that service.
	 */
	public CLCoreDelegate mDelegate = new CLCoreDelegate() {

		@Override
		public void CFUVersionUpdateAvailable() {
			// Runs the blocking check, then dismisses the CFU popup, passing the negation of
			// pushPopUpNotShown.
			CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().checkBlockingCFU();
			CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().dismissCFUPopUp(!pushPopUpNotShown);
		}
		
		@Override
		public void CFUVersionPopupCanceled() {
			cfuWelcomeMessageShown=true;
			// Canceling the update popup hands over to WM services queued After_CFU.
			for (MPLusServices mplService : mServices) {
				if (mplService.getPriority().equals(
						ServicePriority.After_CFU)
						&& mplService.getType().equals(ServiceType.WM_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService()) {
						CLMainCoreLManager.getInstance().garvirioPModel().getWMListener()
								.welcomeMsg(mDelegate);
					}
				}
			}
			
		}
		
		@Override
		public void CFUVersionPopupAccepted() {
			cfuWelcomeMessageShown=true;
			
		}

		@Override
		public void CFUVersionNoUpdateAvailable() {
			// Clears the stored blocking flag and reads it back; push display is then set to the
			// inverse of the stored value.
			CFUPersistence.getInstance().saveLastCFUVersionIsBloquante(false, mActivity);
			CFUPersistence.getInstance().getLastCFUVersionIsBloquante(mActivity);
			boolean lastCFUVersionIsBloquante = CFUPersistence.getInstance().getLastCFUVersionIsBloquante(mActivity);

			shouldShowPush(!lastCFUVersionIsBloquante);
			for (MPLusServices mplService : mServices) {
				if (mplService.getPriority().equals(
						ServicePriority.After_CFU)
						&& mplService.getType().equals(ServiceType.WM_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService()) {

						CLMainCoreLManager.getInstance().garvirioPModel().getWMListener()
								.welcomeMsg(mDelegate);
					}
				}
			}
		}

		@Override
		public void CFUVersionErrorReceived() {
			// An error clears the blocking flag too, but leaves the push flag unchanged.
			CFUPersistence.getInstance().saveLastCFUVersionIsBloquante(false, mActivity);
			CFUPersistence.getInstance().getLastCFUVersionIsBloquante(mActivity);

			for (MPLusServices mplService : mServices) {
				if (mplService.getPriority().equals(
						ServicePriority.After_CFU)
						&& mplService.getType().equals(ServiceType.WM_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService()) {

						CLMainCoreLManager.getInstance().garvirioPModel().getWMListener()
								.welcomeMsg(mDelegate);
					}
				}
			}
		}

		@Override
		public void WMPopupShown() {
			CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().dismissCFUPopUp(!pushPopUpNotShown);
			cfuWelcomeMessageShown=true;
		}

		@Override
		public void WMPopupDismissed() {
			// Once the welcome popup is dismissed, CFU checks queued After_WM run.
			for (MPLusServices mplService : mServices) {
				if (mplService.getPriority().equals(
						ServicePriority.After_WM)
						&& mplService.getType().equals(ServiceType.CFU_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService()) {
						CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener()
								.checkCFUpdate(mDelegate);
					}
				}
			}
		}

		@Override
		public void WMErrorReceived() {
			for (MPLusServices mplService : mServices) {
				if (mplService.getPriority().equals(
						ServicePriority.After_WM)
						&& mplService.getType().equals(ServiceType.CFU_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService()) {
						CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener()
								.checkCFUpdate(mDelegate);
					}
				}
			}			
		}

		@Override
		public void WMNoWMAvailable() {
			for (MPLusServices mplService : mServices) {
				if (mplService.getPriority().equals(
						ServicePriority.After_WM)
						&& mplService.getType().equals(ServiceType.CFU_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService()) {
						CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener()
								.checkCFUpdate(mDelegate);
					}
				}
			}			
		}

	};
	
	public static void shouldShowPush(boolean show){
		shouldShowPushNotif=show;
	}
	
	public static boolean shouldShowPushNotif(){
		return shouldShowPushNotif;
	}

	/**
	 * Its a Callback method which notifies listeners when an Application transitions
	 * into background
	 */
	@Override
	public void onActivityPaused(final Activity activity) {

		// Marks the pause at once but defers the background decision; cancelling any earlier check
		// means only the latest pause counts.
		paused = true;
		if (check != null)
			handler.removeCallbacks(check);

		handler.postDelayed(check = new Runnable() {
			public void run() {
				// Both flags are read when the check runs. Example: a pause at 0 ms and the next
				// activity's resume at 200 ms cancel this check and clear paused, so nothing is
				// reported; a foreground flag already false means the transition was already
				// reported.
				if (foreground && paused) {
					foreground = false;
					// update the shouldshowps push flag.
					shouldShowPushNotif=true;
					
					// The single ForegroundListener is notified before the list listeners.
					if (mListener != null) {
						mListener.onBecameBackground(activity);
					}
					
					for (Listener l : listeners) {
						try {
							l.onBecameBackground();
						} catch (Exception e) {
						}
					}
				}
			}
		}, CHECK_DELAY);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mActivity=activity;
		paused = false;
		// Only a resume from background triggers notifications and services; a resume while
		// already foreground only cancels the pending check.
		boolean wasBackground = !foreground;
		foreground = true;

		if (check != null)
			handler.removeCallbacks(check);

		if (wasBackground) {
			System.out.println("ActivityNameA  : "+activity.getClass().getName());
			if(mListener != null)
				mListener.onBecameForeground(activity);

			for (Listener l : listeners) {
				try {
					l.onBecameForeground();
				} catch (Exception e) {
				}
			}
			
			// Push display is suppressed for this foreground entry while services run.
			shouldShowPushNotif = false;
			// Each present service is initialised with the activity, app version and mDelegate
			// before manageMPlusServices starts any check.
			if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService()) {
				CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().init(activity,
				CLMainCoreLManager.getInstance().garvirioPModel().getAppVersion(), mDelegate);
			}

			if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService()) {
				CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().init(activity,
				CLMainCoreLManager.getInstance().garvirioPModel().getAppVersion(), mDelegate);
			}
			// A null list means no activities are excluded.
			if (mLimitActs == null) {
				updateLaunchCounts(activity);
				manageMPlusServices(activity);
			} else if (!mLimitActs.contains(activity.getClass().getName())) {
				updateLaunchCounts(activity);
				manageMPlusServices(activity);
			} else {
				// An excluded activity leaves foreground false, so the next resume elsewhere is
				// treated as a fresh transition and runs the services.
				foreground = false;
			}
		}
	} 

	public void addCallBack(CustomPushCallBack customPushCallBack){
		this.customPushCallBack=customPushCallBack;	
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Attaches a listener to the control.
	 */
	public void setListener(ForegroundListener listener) {
		mListener = listener;
	}

	/**
	 * Validates if the given current activity clss is same as the TAG app splash
	 * activity name
	 */
	public boolean isActSameAsCurrentActivity(Activity activity) {
		if (TAG_SplashActivityName == null)
			return false;
		return (activity.getClass().getName().equals(TAG_SplashActivityName));
	}

	/**
	 * Creates and registers lazily; after the first call the application argument is ignored.
	 */
	public static ForegroundManager get(Application application) {
		if (instance == null)
			init(application);
		return instance;
	}
	
	/**
	 * Unlike the other overloads, this also overwrites the static push flag on every call.
	 */
	public static ForegroundManager get(Application application, boolean shouldShowPushNotify) {
		if (instance == null)
			init(application);
		shouldShowPushNotif = shouldShowPushNotify;
		return instance;
	}

	/**
	 * Obtains the Application from the context's application context, and throws if that is not an
	 * Application.
	 */
	public static ForegroundManager get(Context ctx) {
		if (instance == null) {
			Context appContext = ctx.getApplicationContext();
			if (appContext instanceof Application)
				init((Application) appContext);
			else
				throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
		}
		return instance;
	}

	/**
	 * Requires an earlier call to init or a parameterised get.
	 */
	public static ForegroundManager get() {
		if (instance == null)
			throw new IllegalStateException("Foreground is not initialised - invoke "
							+ "at least once with parameterised init/get");
		return instance;
	}

	/**
	 * Registers callbacks only when creating the instance, so each lifecycle event reaches it
	 * once.
	 */
	public static ForegroundManager init(Application application) {
		if (instance == null) {
			instance = new ForegroundManager();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	@Override
	public void onActivityCreated(Activity act, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity act) {
	}

	@Override
	public void onActivityStopped(Activity act) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity act, Bundle bundle) {
	}


	@Override
	public void onActivityDestroyed(Activity act) {
	}
	
	/**
	 * Replaces any previous list; entries are matched against getClass().getName(), so full class
	 * names are needed.
	 */
	public void excludeActivities(String...strings){
		mLimitActs = new ArrayList<String>(Arrays.asList(strings));
	}
	
	/**
	 * Same exclusion test as onActivityResumed; a null activity returns false.
	 */
	public boolean shouldManageMPlus(Activity act) {
		if (act == null)
			return false;
		if (mLimitActs != null
				&& mLimitActs.contains(act.getClass().getName())) {
			return false;
		}
		return true;
	}
	
	public void setUpMPlus(){
		
	}
	
	/**
	 * The push listener runs first, then only Absolute_Priority services start here, in array
	 * order; the other priorities are started by mDelegate as earlier services finish.
	 */
	public void manageMPlusServices(Activity activity) {
		if (CLMainCoreLManager.getInstance().garvirioPModel().getPushListener() != null) {
			CLMainCoreLManager.getInstance().garvirioPModel().getPushListener()
					.handlePushNotification(activity);
		}
		for (MPLusServices mplService : mServices) {
			if (mplService.getPriority().equals(
					ServicePriority.Absolute_Priority)) {
				if (mplService.getType().equals(ServiceType.CFU_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService()) {
						CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().checkCFUpdate(mDelegate);
					}
				} else if (mplService.getType().equals(
						ServiceType.WM_Service)) {
					if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService()) {
						CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().welcomeMsg(mDelegate);
					}
				}

			}
			
		}
		this.cfuWelcomeMessageShown=false;
	}
	
	/**
	 * Increments three separately stored launch counters by one each; for example a stored count
	 * of 4 becomes 5.
	 */
	private void updateLaunchCounts(Activity activity) {
		int lunshCount = CFUPersistence.getLaunchCount(activity
			.getApplicationContext());
		CFUPersistence.getInstance().saveLaunchCount(lunshCount + 1,
			activity.getApplicationContext());

		int wmlunshCount = WMPersistance.getLunshcount(activity
			.getApplicationContext());
		WMPersistance.saveLunshcount(wmlunshCount + 1, activity
			.getApplicationContext());

		int cfuDatalunshCount = CFUDataPersistance
			.getLunshcount(activity.getApplicationContext());
		CFUDataPersistance.saveLunshcount(cfuDatalunshCount + 1,
			activity.getApplicationContext());
	}

	/**
	 * Stores the array as given; its order decides the order in which services start.
	 */
	public void mplusServices(MPLusServices... services) {
		mServices = services;
	}

	public void pushPopUpShown(boolean bool){
		pushPopUpNotShown = bool;
	}

	public ServicePriority getPushPriority() {
		return pushPriority;
	}

	public void setPushPriority(ServicePriority servicePriority) {
		this.pushPriority = servicePriority;
	}

	public CustomPushCallBack getCustomPushCallBack() {
		return customPushCallBack;
	}

	public void setCustomPushCallBack(CustomPushCallBack customPushCallBack) {
		this.customPushCallBack = customPushCallBack;
	}
	
	/**
	 * Starts services without a foreground transition and without updating launch counts.
	 */
	public void callMPlusServices(Activity activity) {
		manageMPlusServices(activity);
	}

}
