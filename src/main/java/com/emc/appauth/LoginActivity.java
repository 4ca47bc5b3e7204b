/*
 * Drives the sign-in, token refresh and sign-out flows of an OpenID Connect client built on
 * AppAuth, choosing the flow from the auth_action extra of the launching intent. For login,
 * onCreate queues loadConfiguration on a single-thread executor; it gets the service configuration
 * from saved state, fixed endpoints or a discovery document. registerClient then finds or
 * registers a client ID, createAuthRequest builds a PKCE authorization request and warms up a
 * custom tab, and startAuthorization opens it in the browser. The browser result comes back
 * through onActivityResult, which exchanges the authorization code for tokens and hands the
 * outcome to AuthManager. Refresh is handed to AuthManager at once, and logout resets the stored
 * state and opens the server's logout page.
 */
package com.emc.appauth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import app.auth.AuthConfig;
import app.auth.AuthManager;
import app.auth.AuthStateStore;
import app.net.request.SessionAction;
import app.language.AppUtils;
import app.support.AuthHelper;
import app.support.LanguageManager;

import com.emc.activity.EMCTabletActivity;
import com.emc.smartphone.HomeActivity;
import com.emc.smartphone.MainSmartphone;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.Preconditions;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.VersionedBrowserMatcher;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * onActivityResult rebuilds the store, executor, config and service itself rather than relying on
 * the values set in onCreate.
 */
public final class LoginActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appauth);
        // Single thread, so submitted tasks run one at a time in submission order;
        // createAuthRequest relies on that order to finish the custom tab warm-up before
        // startAuthorization runs.
        executor = Executors.newSingleThreadExecutor();
        authStateManager = AuthStateStore.getInstance(this);
        appConfig = AuthConfig.getInstance(this);
        // Without Chrome the matcher stays AnyBrowserMatcher; with Chrome, loadConfiguration
        // builds a service that accepts only Chrome used as a custom tab.
        if( AuthHelper.isChromeInstalled(this) )
            browserMatcher = VersionedBrowserMatcher.CHROME_CUSTOM_TAB;

        //start authorization
        if( getIntent().getStringExtra("auth_action").equals(SessionAction.LOGIN.value )) {
            // prompt none asks the server to authenticate without showing any page, and is used on
            // first access; login makes the server ask for credentials again.
            if(AppUtils.firstAccess)
                appConfig.authPrompt = "none";
            else
                appConfig.authPrompt = "login";
            // createAuthRequest schedules the authorization once its request is ready.
        } else if(getIntent().getStringExtra("auth_action").equals(SessionAction.REFRESH.value)) {
            // Refresh builds its own service with AnyBrowserMatcher and gives it, the store and
            // the config to the AuthManager singleton before performAuthenticatedRequest is
            // called.
            DefaultConnectionBuilder connectionBuilder = DefaultConnectionBuilder.INSTANCE;
            Preconditions.checkNotNull(connectionBuilder, "connectionBuilder cannot be null");
            authService = new AuthorizationService(this, new AppAuthConfiguration.Builder().setBrowserMatcher(AnyBrowserMatcher.INSTANCE).setConnectionBuilder(connectionBuilder).build());
            AuthManager.getInstance(LoginActivity.this).authService = authService;
            AuthManager.getInstance(LoginActivity.this).authStore = authStateManager;
            AuthManager.getInstance(LoginActivity.this).config = appConfig;
            AuthManager.getInstance(LoginActivity.this).performAuthenticatedRequest();
            //call performAuthenticatedRequest
            LoginActivity.this.finish();
            // Returning here skips the configuration check and loadConfiguration below, so a
            // refresh starts no browser flow.
            return;
        } else { //logout
            // Any non-null auth_action other than LOGIN and REFRESH is handled here as logout.
            AuthHelper.logoutApp(this);
            //reset authstate to logout
            AuthState currentAuthState = authStateManager.getAuthState();
            AuthorizationServiceConfiguration newAuthConfig = currentAuthState.getAuthorizationServiceConfiguration();
            // The new state keeps only the service configuration and the last registration
            // response, without tokens, so the next login can reuse the configuration and client.
            AuthState newAuthState = new AuthState(newAuthConfig);
            RegistrationResponse currentClient = currentAuthState.getLastRegistrationResponse();
            if (currentClient != null) {
                newAuthState.update(currentClient);
            }
            authStateManager.saveAuthState(newAuthState);

            // CLEAR_TOP removes any activities above an existing instance of the home activity in
            // the task before it is shown.
            Intent i = new Intent(LoginActivity.this, AppUtils.isTablet ? EMCTabletActivity.class : HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            LoginActivity.this.finish();

            //call logout to delete server session
            Uri logoutUri = (AppUtils.isTablet)? appConfig.tabletLogoutUri : appConfig.logoutUri;
            // Resulting shape: <logoutEndpointUri>?return_to=<tablet or phone logout
            // URI>&client_id=<clientId>&platSite=<platSite>.
            String url = appConfig.logoutEndpointUri + "?return_to=" + logoutUri + "&client_id=" + appConfig.clientId + "&platSite=" + appConfig.platSite;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            String urlAsLoaded = appConfig.logoutEndpointUri + "?return_to=" + logoutUri + "&client_id=" + appConfig.clientId + "&platSite=" + appConfig.platSite;
            // Setting the Chrome package opens the page there; otherwise the system picks a
            // handler for the VIEW intent.
            if(AuthHelper.isChromeInstalled(this))
                intent.setPackage("com.android.chrome");
            startActivity(intent);
            LoginActivity.this.finish();
        }

        // Reached by login and by logout, since the logout branch does not return; with an
        // initError set nothing is started and the activity stays open.
        boolean isValidConfig = appConfig.initError == null;
        if (!isValidConfig) {
            String configurationError = appConfig.initError;
        } else {
            AuthConfig configuration = appConfig;
            String lastKnownConfigHash = configuration.prefs.getString("lastHash", null);
            // On first run lastHash is null, so equals returns false: the stored auth state is
            // replaced by an empty one and the current hash is saved, so state made under an older
            // configuration is dropped.
            if (!configuration.configHash.equals(lastKnownConfigHash)) {
                authStateManager.saveAuthState(new AuthState());

                configuration = appConfig;
                configuration.prefs.edit().putString("lastHash", configuration.configHash).apply();
            }

            // A failed extra of true ends the activity after the hash check, without loading the
            // configuration.
            if (getIntent().getBooleanExtra("failed", false)) {
                LoginActivity.this.finish();
                return;
            }

            // loadConfiguration runs off the UI thread; its later steps are either queued on the
            // same executor or posted back to the UI thread.
            executor.submit(this::loadConfiguration);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NEW_TASK with CLEAR_TASK drops the back stack so
        // the user cannot return to this screen.
        if( resultCode == RESULT_CANCELED ){ //user decided to go back
            // Cancelling the browser goes to the main screen for the device type instead of just
            // closing this activity.
            Intent i;
            if( AppUtils.isTablet )
                i = new Intent(LoginActivity.this, EMCTabletActivity.class);
            else
                i = new Intent(LoginActivity.this, MainSmartphone.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            // Rebuilt here instead of reused from onCreate; the service uses AnyBrowserMatcher
            // because it is only needed for the token request.
            authStateManager = AuthStateStore.getInstance(this);
            executor = Executors.newSingleThreadExecutor();
            appConfig = AuthConfig.getInstance(this);
            DefaultConnectionBuilder connectionBuilder = DefaultConnectionBuilder.INSTANCE;
            Preconditions.checkNotNull(connectionBuilder, "connectionBuilder cannot be null");
            authService = new AuthorizationService(this, new AppAuthConfiguration.Builder().setBrowserMatcher(AnyBrowserMatcher.INSTANCE).setConnectionBuilder(connectionBuilder).build());
            // If data carries neither a response nor an error, the state is left as it is and the
            // activity finishes below.
            AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
            AuthorizationException error = AuthorizationException.fromIntent(data);
            if (response != null || error != null) {
                authStateManager.updateAuthState(response, error);
            }
            // Only a successful response with a code leads to the token exchange; an error
            // response is only recorded in the state above, and the activity then finishes.
            if (response != null && response.authorizationCode != null) {
                // authorization code exchange is required
                authStateManager.updateAuthState(response, error);
                // AuthManager gets the service, config, executor and store before its
                // handleAuthResponse callback can run.
                AuthManager.getInstance(this).authService = authService;
                AuthManager.getInstance(this).config = appConfig;
                AuthManager.getInstance(this).executor = executor;
                AuthManager.getInstance(this).authStore = authStateManager;
                AuthManager authManager = AuthManager.getInstance(this);
                Map<String, String> additionalParameters = Collections.emptyMap();
                Preconditions.checkNotNull(additionalParameters, "additionalExchangeParameters cannot be null");
                if (response.authorizationCode == null) {
                    throw new IllegalStateException("authorizationCode not available for exchange request");
                }
                AuthorizationRequest request = response.request;
                // The token request reuses the configuration, client ID, redirect URI and PKCE
                // code verifier of the original authorization request, so the server can match the
                // verifier to the challenge sent earlier.
                TokenRequest.Builder tokenRequestBuilder = new TokenRequest.Builder(request.configuration, request.clientId);
                tokenRequestBuilder.setGrantType("authorization_code");
                Uri redirectUri = response.request.redirectUri;
                if (redirectUri != null) {
                    Preconditions.checkNotNull(redirectUri.getScheme(), "redirectUri must have a scheme");
                }
                tokenRequestBuilder.setRedirectUri(redirectUri);
                String codeVerifier = response.request.codeVerifier;
                if (codeVerifier != null) {
                    CodeVerifierUtil.checkCodeVerifier(codeVerifier);
                }
                tokenRequestBuilder.setCodeVerifier(codeVerifier);
                String authorizationCode = response.authorizationCode;
                Preconditions.checkNullOrNotEmpty(authorizationCode, "authorization code must not be empty");
                tokenRequestBuilder.setAuthorizationCode(authorizationCode);
                tokenRequestBuilder.setAdditionalParameters(additionalParameters);
                // The nonce of the original request is forwarded unchanged; an empty one is sent
                // as null.
                String scope = response.request.nonce;
                if (TextUtils.isEmpty(scope)) {
                    tokenRequestBuilder.setNonce(null);
                } else {
                    tokenRequestBuilder.setNonce(scope);
                }
                TokenRequest tokenRequest = tokenRequestBuilder.build();
                AuthorizationService.TokenResponseCallback tokenCallback =
                        (tokenResponse, exception) -> authManager.handleAuthResponse(tokenResponse, exception);
                ClientAuthentication clientAuthentication;
                try {
                    // Client authentication comes from the stored client, such as a secret from
                    // registration; an unsupported method returns without sending the token
                    // request.
                    clientAuthentication = authManager.authStore.getAuthState().getClientAuthentication();
                } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
                    return;
                }
                // The callback runs after this method returns, and the activity is not finished on
                // this path.
                authManager.authService.performTokenRequest(tokenRequest, clientAuthentication, tokenCallback);
            } else {
                LoginActivity.this.finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop shuts the executor down, so a restarted activity needs a new one before any task
        // is queued.
        if (executor.isShutdown()) { executor = Executors.newSingleThreadExecutor(); }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // shutdownNow interrupts a running task, such as startAuthorization waiting on the latch,
        // and drops queued tasks without running them.
        executor.shutdownNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authService != null) {
            // Disposing unbinds the browser connection the service holds; setting it to null keeps
            // the disposed service from being used again here.
            authService.dispose();
            authService = null;
        }
    }

    public final void loadConfiguration() {
        // discard the previous authorization service, if present, and create a new one
        AuthorizationService previousService = authService;
        // The old service is disposed so that its browser connection is released before a new
        // service is bound with the current matcher.
        if (previousService != null) {
            previousService.dispose();
        }
        BrowserMatcher matcher = browserMatcher;
        Preconditions.checkNotNull(matcher, "browserMatcher cannot be null");
        DefaultConnectionBuilder connectionBuilder = DefaultConnectionBuilder.INSTANCE;
        Preconditions.checkNotNull(connectionBuilder, "connectionBuilder cannot be null");
        authService = new AuthorizationService(this, new AppAuthConfiguration.Builder().setBrowserMatcher(matcher).setConnectionBuilder(connectionBuilder).build());
        // Cleared so that startAuthorization cannot pick up a request or intent from an earlier
        // load.
        authRequest.set(null);
        customTabIntent.set(null);

        // The service configuration comes, in this order, from the saved auth state, from fixed
        // endpoints when no discovery URI is set, or from the discovery document fetched
        // asynchronously.
        if (authStateManager.getAuthState().getAuthorizationServiceConfiguration() != null) {
            registerClient();
        } else {
            if (appConfig.discoveryUri == null) {
                AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(appConfig.authorizationEndpointUri, appConfig.tokenEndpointUri, appConfig.registrationEndpointUri, null);
                authStateManager.saveAuthState(new AuthState(config));
                registerClient();
            } else {
                AuthorizationServiceConfiguration.RetrieveConfigurationCallback configCallback = this::onConfigurationFetched;
                // onConfigurationFetched receives the result and continues with registration.
                AuthorizationServiceConfiguration.fetchFromUrl(appConfig.discoveryUri, configCallback, DefaultConnectionBuilder.INSTANCE);
            }
        }
    }

    /**
     * Written and read on both the UI thread and the executor, hence atomic; set by registerClient
     * or onClientRegistered and read by createAuthRequest.
     */
    public final AtomicReference<String> clientId = new AtomicReference<>();
    /**
     * Set by createAuthRequest, cleared by loadConfiguration and read by startAuthorization and by
     * the warm-up task.
     */
    public final AtomicReference<AuthorizationRequest> authRequest = new AtomicReference<>();
    /**
     * Filled by the warm-up task in createAuthRequest and read by startAuthorization once the
     * latch opens.
     */
    public final AtomicReference<CustomTabsIntent> customTabIntent = new AtomicReference<>();
    /**
     * Replaced for each request; startAuthorization waits on it until the warm-up task has stored
     * customTabIntent.
     */
    public CountDownLatch intentReadyLatch = new CountDownLatch(1);

    /**
     * The client ID is taken from the fixed clientId in the config, then from the last
     * registration response in the saved state, and only otherwise from dynamic registration.
     */
    public final void registerClient() {
        String storedClientId = appConfig.clientId;
        if (storedClientId != null) {
            clientId.set(storedClientId);
            // On these two paths createAuthRequest is posted to the UI thread.
            runOnUiThread(this::createAuthRequest);
            return;
        }

        RegistrationResponse lastResponse = authStateManager.getAuthState().getLastRegistrationResponse();
        if (lastResponse != null) {
            clientId.set(lastResponse.clientId);
            runOnUiThread(this::createAuthRequest);
            return;
        }

        // Dynamic registration needs a service configuration; checkNotNull throws if the saved
        // state has none.
        AuthorizationServiceConfiguration config = authStateManager.getAuthState().getAuthorizationServiceConfiguration();
        List<Uri> redirectUris = Collections.singletonList(appConfig.redirectUri);
        new ArrayList<>();
        Map<String, String> additionalParameters = Collections.emptyMap();
        AuthorizationServiceConfiguration checkedConfig = Preconditions.checkNotNull(config);
        Preconditions.checkCollectionNotEmpty(redirectUris, "redirectUriValues cannot be null");
        // The client registers its single redirect URI and asks to authenticate at the token
        // endpoint with client_secret_basic, that is, HTTP Basic with the issued secret.
        RegistrationRequest registrationRequest = new RegistrationRequest.Builder(checkedConfig, redirectUris)
                .setTokenEndpointAuthenticationMethod("client_secret_basic")
                .setAdditionalParameters(additionalParameters)
                .build();

        AuthorizationService service = authService;
        AuthorizationService.RegistrationResponseCallback registrationCallback = this::onClientRegistered;
        // onClientRegistered receives either the registration response or the error.
        service.performRegistrationRequest(registrationRequest, registrationCallback);
    }

    /**
     * Runs on the UI thread when posted by registerClient, or on the thread that delivers
     * onClientRegistered.
     */
    public final void createAuthRequest() {
        Map<String, String> additionalParameters = new HashMap<>();
        // platSite is sent as an extra authorization parameter with a fixed value.
        additionalParameters.put("platSite", "EMC/emc");
        AuthorizationServiceConfiguration currentConfig = authStateManager.getAuthState().getAuthorizationServiceConfiguration();
        String currentClientId = clientId.get();
        Uri redirectUri = appConfig.redirectUri;
        new HashMap<>();
        // These checks throw before any request is built if the configuration, client ID or
        // redirect URI is missing; an empty client ID fails as well.
        AuthorizationServiceConfiguration configuration = Preconditions.checkNotNull(currentConfig, "configuration cannot be null");
        String requestClientId = Preconditions.checkNotEmpty(currentClientId, "client ID cannot be null or empty");
        String responseType = Preconditions.checkNotEmpty("code", "expected response type cannot be null or empty");
        Uri requestRedirectUri = Preconditions.checkNotNull(redirectUri, "redirect URI cannot be null or empty");
        // The Builder below draws state and nonce as separate random values so the response and
        // the ID token can each be matched to this request.
        //Proof Key for Code Exchange (PKCE)
        String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();
        String codeVerifierChallenge;
        String codeVerifierChallengeMethod;
        // The verifier stays in the request so the token exchange in onActivityResult can send it;
        // only the derived challenge and its method go to the authorization endpoint.
        if (codeVerifier != null) {
            CodeVerifierUtil.checkCodeVerifier(codeVerifier);
            codeVerifierChallenge = CodeVerifierUtil.deriveCodeVerifierChallenge(codeVerifier);
            codeVerifierChallengeMethod = CodeVerifierUtil.getCodeVerifierChallengeMethod();
        } else {
            codeVerifier = null;
            codeVerifierChallenge = null;
            codeVerifierChallengeMethod = null;
        }
        String configuredScope = appConfig.authScope;
        String scope;
        if (TextUtils.isEmpty(configuredScope)) {
            scope = null;
        } else {
            // The Builder collapses runs of spaces, e.g. "openid  profile" becomes "openid profile".
            scope = configuredScope;
        }
        LanguageManager.getInstance();
        // The language code followed by its upper-case form, for example "it" gives "it-IT".
        String uiLocales = Preconditions.checkNullOrNotEmpty(LanguageManager.currentLanguage + "-" + LanguageManager.currentLanguage.toUpperCase(),
                "uiLocales must be null or not empty");

        String appAuthPrompt = appConfig.authPrompt;
        // A null prompt leaves the parameter out of the request; an empty one is rejected by
        // checkNullOrNotEmpty.
        String prompt = appAuthPrompt != null ? Preconditions.checkNullOrNotEmpty(appAuthPrompt, "prompt must be null or non-empty") : null;

        // The Builder checks that the additional parameters don't repeat the built-in ones.
        authRequest.set(new AuthorizationRequest.Builder(configuration, requestClientId, responseType, requestRedirectUri)
                .setPrompt(prompt).setUiLocales(uiLocales).setScope(scope)
                .setCodeVerifier(codeVerifier, codeVerifierChallenge, codeVerifierChallengeMethod)
                .setAdditionalParameters(additionalParameters).build());
        // A new latch for each request, so startAuthorization waits for this request's intent
        // rather than relying on an earlier count-down.
        intentReadyLatch = new CountDownLatch(1);

        // warms up the browser and prepares the custom tab intent on a background thread
        executor.execute(() -> {
            AuthorizationService service = this.authService;
            // Read inside the task, after authRequest has been set above.
            Uri[] possibleUris = {authRequest.get().toUri()};
            // Waits at most one second for the browser connection, opens a session and passes the
            // request URI as the likely URL so the browser can start loading it before launch.
            customTabIntent.set(service.createCustomTabsIntentBuilder(possibleUris).build());

            intentReadyLatch.countDown();
        });
        // Queued behind the warm-up on the single-thread executor, so its latch is counted down
        // first. Logout also loads the configuration but starts no authorization.
        if (getIntent().getStringExtra("auth_action").equals(SessionAction.LOGIN.value))
            scheduleAuthorization();
    }

    //launch chrome tab or intent
    public void scheduleAuthorization() {
        // Runs startAuthorization on the executor because it blocks on the latch, which must not
        // happen on the UI thread.
        executor.submit(this::startAuthorization);
    }

    /**
     * Launches the authorization request once the custom tab intent has been prepared.
     */
    public final void startAuthorization() {
        try {
            intentReadyLatch.await();
        } catch (InterruptedException ex) {
            // continue with whatever has been prepared so far
        }
        AuthorizationService authService = this.authService;
        AuthorizationRequest request = authRequest.get();
        CustomTabsIntent intent = customTabIntent.get();

        // Without a browser package to target, the launch fails with ActivityNotFoundException.
        // The prepared custom tab intent is used only when the chosen browser supports custom
        // tabs; otherwise a plain VIEW intent opens the URL.
        // onActivityResult does not check the request code of 100, so any result reaching this
        // activity is handled as an authorization result.
        startActivityForResult(authService.getAuthorizationRequestIntent(request, intent), 100);
    }

    public final void onConfigurationFetched(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex) {
        // When discovery fails, the exception is not shown and the flow stops with the activity
        // still open.
        if (config == null) {
            ex.getMessage();
            return;
        }

        authStateManager.saveAuthState(new AuthState(config));
        // Registration is queued on the executor instead of running inside the callback.
        executor.submit(this::registerClient);
    }

    /**
     * Stores the registration response and continues with the authorization request.
     */
    public final void onClientRegistered(
            RegistrationResponse response,
            AuthorizationException ex) {
        AuthStateStore stateManager = authStateManager;
        AuthState state = stateManager.getAuthState();

        // The saved state is updated only when no error came back.
        if (ex == null) {
            state.update(response);
            stateManager.saveAuthState(state);
        }

        // A null response counts as failure; displayError is posted to the UI thread with the
        // exception's message.
        if (response == null) {
            String message = "Failed to register client: " + ex.getMessage();
            runOnUiThread(() -> displayError(message, true));
            return;
        }

        clientId.set(response.clientId);

        // Unlike the other paths of registerClient, this one calls createAuthRequest directly on
        // the callback's thread.
        createAuthRequest();
    }

    /**
     * Replaced in onStart after onStop has shut it down, and again in onActivityResult.
     */
    public ExecutorService executor;

    /**
     * Replaced by loadConfiguration and onActivityResult and disposed in onDestroy; a refresh
     * gives its own service to AuthManager.
     */
    public AuthorizationService authService;

    public AuthStateStore authStateManager;

    public AuthConfig appConfig;

    /**
     * The default when Chrome is not installed; onCreate narrows it to Chrome custom tabs
     * otherwise.
     */
    public BrowserMatcher browserMatcher = AnyBrowserMatcher.INSTANCE;

    public void displayError(String message, boolean recoverable) {}
}
