package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.language.AppUtils;
import app.support.PreferenceStore;
import app.update.ConnexionCheck;
import app.update.LoginManager;

import com.emc.activity.AppData;
import com.emc.activity.EMCTabletActivity;
import com.emc.smartphone.MainSmartphone;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import okio.Okio;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the authorization flow: token refresh, user info retrieval and login.
 */
	public class AuthManager{
	    
	    /** The activity.*/
	    public Activity activity;
	    
	    /** The auth store.*/
	    public AuthStateStore authStore;
	    
	    /** The auth config.*/
	    public AuthConfig config;
	    
	    /** The auth service.*/
	    public AuthorizationService authService;
	    
	    /** The user info.*/
	    public final AtomicReference<JSONObject> userInfo = new AtomicReference<>();
	    
	    /** The executor service.*/
	    public ExecutorService executor;
	    
	    /** The reference to the instance.*/
	    public static AuthManager instance;
	   
	    
	    /**
		 * Constructor base fot the class.
		 * @param activity the parent activity
		 */
	    public AuthManager(Activity activity)
		{
			this.activity=activity;
		}
	    
	    /** Gets the single instance of AuthManager.
	     * @param activity the parent activity
	     * @return single instance of AuthManager
	     */
	    public static AuthManager getInstance(Activity activity)
	    { 
	        // The instance is created only on the first call; each call hands it the current
	        // activity. authStore, config, authService and executor are not set here and must be
	        // assigned before fetchUserInfo or the handlers run.
	        if (instance == null) 
	        	instance = new AuthManager(activity); 
	        instance.activity = activity;
	        return instance; 
	    }

	    /** Fetches the users info. 
	     * @param accessToken the current access token (Bearer)
	     * @param tokenType the current token type
	     * @param exception authorization exception
	     */
	    public final void fetchUserInfo(final String accessToken, String tokenType, AuthorizationException exception) {
	    	// An exception clears the cached user info, and no request is made.
	    	if (exception != null) {
	            userInfo.set(null);
	            return;
	        }
	        
	    	//Retrieve the service configuration of the auth state
	        AuthorizationServiceDiscovery config = authStore.getAuthState().getAuthorizationServiceConfiguration().discoveryDoc;
	        
	        //Set the user url
	        URL userInfoEndpoint;
	        try {
	        	//Set the userinfo endpoint from configuration is present
	            if (this.config.userInfoEndpointUri != null) {
	            	// A configured user_info_endpoint_uri takes precedence over the endpoint taken
	            	// from the stored state.
	            	userInfoEndpoint = new URL(this.config.userInfoEndpointUri.toString());
	            } else {
	            	userInfoEndpoint = new URL(config.getUserinfoEndpoint().toString());
	            }
	        }catch (MalformedURLException urlEx) {
	            // A malformed URL clears the user info without making a request.
	            userInfo.set(null);
	            return;
	        }
	        
	      //Retrieve user information (email)
	        executor.submit(() -> {
	            try {
	                HttpURLConnection conn = (HttpURLConnection) userInfoEndpoint.openConnection();
	                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
	                // Redirects are not followed, so the bearer token goes only to the configured
	                // endpoint.
	                conn.setInstanceFollowRedirects(false);
	                // If reading or parsing the response fails, the outer catches set the stored
	                // expiry to 0 and the tokens to null, and leave the current screen as it is.
	                String response = Okio.buffer(Okio.source(conn.getInputStream()))
	                    .readString(StandardCharsets.UTF_8);
	                userInfo.set(new JSONObject(response));
	                JSONObject user = userInfo.get();
	                try {
	                    // Only a response carrying "email" counts as logged in. The three token
	                    // values are persisted before onUserLoggedIn starts the login.
	                    if (user.has("email")) {
	                        //Save the tokens of the auth state
	                        PreferenceStore.getInstance().saveLong(activity, "ExpiresAt", authStore.getAuthState().getAccessTokenExpirationTime());
	                        PreferenceStore.getInstance().saveString(activity, "IDToken", authStore.getAuthState().getIdToken());
	                        PreferenceStore.getInstance().saveString(activity, "access_token", authStore.getAuthState().getAccessToken());
	                        //Read the stored values back
	                        PreferenceStore.getInstance();
	                        activity.getSharedPreferences("PreferenceMACHAHIR", Context.MODE_PRIVATE).getLong("ExpiresAt", 0L);
	                        PreferenceStore.getInstance().getString(activity, "IDToken");
	                        PreferenceStore.getInstance().getString(activity, "access_token");
	                        AppUtils.usermail = user.getString("email");
	                        onUserLoggedIn(user.getString("email"));
	                    } else {
	                        //No e-mail: restart the current activity without animation
	                        AppUtils.firstAccess = false;
	                        // The current intent is restarted with NEW_TASK and CLEAR_TASK so it
	                        // replaces the whole task. overridePendingTransition(0, 0) after both
	                        // finish and start suppresses both animations.
	                        Intent intent = activity.getIntent();
	                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                        activity.finish();
	                        activity.overridePendingTransition(0, 0);
	                        activity.startActivity(intent);
	                        activity.overridePendingTransition(0, 0);
	                    }
	                } catch (JSONException jsonEx) {
	                    // Here the stored tokens are cleared and the app returns to the tablet or
	                    // phone main screen, chosen by AppUtils.isTablet.
	                    jsonEx.printStackTrace();
	                    //Reset the status preference
	                    PreferenceStore.getInstance().saveLong(activity, "ExpiresAt", Long.valueOf(0));
	                    PreferenceStore.getInstance().saveString(activity, "IDToken", null);
	                    PreferenceStore.getInstance().saveString(activity, "access_token", null);
	                    //Go back to the main screen
	                    Intent intent;
	                    if (AppUtils.isTablet) {
	                        intent = new Intent(activity, EMCTabletActivity.class);
	                    } else {
	                        intent = new Intent(activity, MainSmartphone.class);
	                    }
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                    activity.startActivity(intent);
	                    activity.finish();
	                }
	            } catch (IOException ioEx) {
	                //Save the status preference
	                PreferenceStore.getInstance().saveLong(activity, "ExpiresAt", Long.valueOf(0));        
	                PreferenceStore.getInstance().saveString(activity, "IDToken", null);              
	                PreferenceStore.getInstance().saveString(activity, "access_token", null);
	    	        ioEx.getMessage();
	            } catch (JSONException jsonEx) {
	                //Save the status preference
	                PreferenceStore.getInstance().saveLong(activity, "ExpiresAt", Long.valueOf(0));        
	                PreferenceStore.getInstance().saveString(activity, "IDToken", null);              
	                PreferenceStore.getInstance().saveString(activity, "access_token", null);
	    	        jsonEx.getMessage();

	            }
	        });
	    }
		//	 Handle the response (access token)
	    public final void handleAuthResponse(TokenResponse tokenResponse, AuthorizationException authException) {
	        

	         // The response or exception is folded into the state and saved before the check, so
	         // the check reads the saved state.
	         AuthStateStore authStateManager = authStore;
	         AuthState current = authStateManager.getAuthState();
	         current.update(tokenResponse, authException);
	         authStateManager.saveAuthState(current);
	         
	         //Check whether authentication is successful or not ?
	         AuthState authState = authStore.getAuthState();
	         // This counts as authenticated only when there is no authorization error and an access or ID
	         // token is held.
	         boolean authenticated=false;
	         //Check the authstate has no exception and holds a token
	         if(authState.getAuthorizationException() == null && (authState.getAccessToken() != null || authState.getIdToken() != null))
	        	 authenticated=true;
        	 
	         if(!authenticated)
	         {
	        	 // A failed authorization only closes the activity; nothing is retried.
	        	 activity.finish();
	         }
	 		else
	 		{
	 			//Run with fresh tokens, then fetch the user info
	 			 AuthState authStateLogout1 = authStore.getAuthState();
	 		     AuthorizationService authServiceMet = authService;
	 	        AuthState stateManager = authStateLogout1;
	 	        
	 	        // fetchUserInfo is the callback, and it receives the token, the token type and the
	 	        // exception in that order.
	 	        stateManager.performActionWithFreshTokens(authServiceMet, this::fetchUserInfo);
	 		}
	    }
	    
	    /**
	     * Records the logged-in user and starts the login with the given e-mail.
	     */
	    public final void onUserLoggedIn(String userMailAdress) {
	    	
	    	// The user's preferences and AppUtils.Connecter are updated before the login starts.
	    	AppUtils.sendParamsToMobPlus(activity, userMailAdress);
	    	AppUtils.updatePreferenceValueConnexion(activity, userMailAdress);
			AppUtils.setLastUserConnexion(activity,userMailAdress);
			AppUtils.setLastTimeConnexion(activity);
			
			AppUtils.Connecter = true; 
			LoginManager lg = new LoginManager(activity.getApplicationContext(),  null,  null,  null, activity, null, null, "", null, new Handler(Looper.getMainLooper()));
			lg.login(userMailAdress,  false);
	    }
	  
	    /**
	     * Requests a token refresh for the stored auth state.
	     */
		public void performAuthenticatedRequest() {

	        AuthState stateManager = authStore.getAuthState();
	        // The request is built with no additional parameters.
	        final TokenRequest request = stateManager.createTokenRefreshRequest(Collections.emptyMap());

	        ClientAuthentication clientAuthentication;
	        try {
	            // When this throws, the method returns without sending a request.
	            // handleLogoutResponse, which resets AppUtils.isRefreshing, then never runs.
	            clientAuthentication = authStore.getAuthState().getClientAuthentication();
	        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
	        	//auth_required
	        	return ;
	        }
			// The refresh result is delivered to handleLogoutResponse.
			authService.performTokenRequest(request, clientAuthentication, this::handleLogoutResponse);
	 }
		 
	    /**
	     * Handles the token refresh response: stores the new state and tokens.
	     * @param tokenResponse the information regarding the response (e.g. user acessToken, refreshToken)
	     * @param authException the information regarding the authorization
	     */
	    public final void handleLogoutResponse(TokenResponse tokenResponse, AuthorizationException authException) {
	          
	          AuthStateStore authStateManager = authStore;
	          AuthState current = authStateManager.getAuthState();
	          current.update(tokenResponse, authException);
	          authStateManager.saveAuthState(current);
    		  // isRefreshing is cleared whether the refresh succeeded or failed.
    		  AppUtils.isRefreshing=false;
    		     
			  // The logout flag is set only when the failure happened while a connection is
			  // available; a failure while offline leaves the flag unchanged.
			  if(authException != null && AppUtils.checkInternetConnection(activity))
				{
					// The refresh failed while online: mark the user as logged out
					PreferenceStore.getInstance().saveBoolean(activity, "logout", true);
				}
				
				if(tokenResponse != null)
				{
					// The expiry, access token and refresh token are written only on success;
					// after a failure the previously stored values remain.
					PreferenceStore.getInstance().saveLong(activity, "ExpiresAt", tokenResponse.accessTokenExpirationTime);        
		            PreferenceStore.getInstance().saveString(activity, "access_token", tokenResponse.accessToken);  
		            PreferenceStore.getInstance().saveString(activity, "refresh_token", tokenResponse.refreshToken);  
		            new ConnexionCheck(AppData.getContext(),activity,  null,  null, "", null,new Handler(), false).checkConnexion();         
				}
	    }
		
		
}
