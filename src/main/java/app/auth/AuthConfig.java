package app.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration for the app's authentication. If an identity provider
 * supports OpenID Connect discovery, only the {@code discoveryEndpoint} is
 * required. Otherwise, the {@code authorizationEndpointUri},
 * {@code tokenEndpointUri}, and optionally the {@code registrationEndpointUri}
 * should be specified.
 *
 */
public final class AuthConfig {

	/** The {@link Uri} of the authorization endpoint used for Authentication.*/
    public Uri authorizationEndpointUri;

    /** The {@link Uri} of the token endpoint used for Authentication.*/
    public Uri tokenEndpointUri;

    /** The {@link Uri} of the logout endpoint.*/
    public Uri logoutEndpointUri;
    
    /** The {@link Uri} of the discovery used for Authentication.*/
    public Uri discoveryUri;

    /** The {@link Uri} of the registration endpoint used for Authentication.*/
    public Uri registrationEndpointUri;

    /** The {@link Uri} of the user info endpoint used for Authentication.*/
    public Uri userInfoEndpointUri;

    /** The client ID.*/
    public String clientId;

    /** The authorizations scopes.*/
    public String authScope;

    /** The {@link Uri} of the redirect used for Authentication.*/
    public Uri redirectUri;

    /** The {@link Uri} to use in logout request.*/
    public Uri logoutUri;

    /** The {@link Uri} of the logout tablet used for Authentication.*/
    public Uri tabletLogoutUri;

    /** The config hash.*/
    public String configHash;

    /**  The error raised while loading the configuration.*/
    public String initError;

    /** The configuration. */
    public JSONObject config;

    /** The context. */
    public final Context context;

    /** The "config" shared preferences.*/
    public final SharedPreferences prefs;

    /** The resources.*/
    public final Resources resources;

    /** The platSite.*/
	public String platSite;

    /** The prompt of the authorization request ("none" or "login").*/
    public String authPrompt;
    
    /** The reference to the instance.*/
    public static WeakReference<AuthConfig> instanceRef = new WeakReference<>(null);

    /**
     * Retrieves the singleton instance of {@code Configuration}. On first
     * run, this involves reading the raw configuration resource,
     * performing basic validating to check for {@code null} or empty values,
     * and converting the flat JSON structure to the internal field layout.
     */
    public static AuthConfig getInstance(Context context) {
        // The instance and the parsed resource are rebuilt whenever the previous instance has been
        // collected. The passed context is stored as given.
        AuthConfig config = instanceRef.get();
        if (config == null) {
            config = new AuthConfig(context);
            instanceRef = new WeakReference<>(config);
        }
        return config;
    }

    /**
     * Creates a configuration instance encapsulating the available
     * configuration values.
     */
    public AuthConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        resources = context.getResources();

        // Load failures do not escape the constructor. The message goes to initError, and fields
        // after the failing step stay null, so callers need to check initError before using them.
        try {
            loadConfiguration();
        } catch (ConfigException e) {
            initError = e.getMessage();
        }
    }

    /**
     * Loads the configuration from a raw resource file.
     */
    public final void loadConfiguration() throws ConfigException {
        // raw JSON configuration resource
        BufferedSource configSource = Okio.buffer(Okio.source(resources.openRawResource(2131689472)));

        // The whole resource is read into one buffer, which is then both parsed as JSON and
        // hashed.
        Buffer configData = new Buffer();
        try {
            configSource.readAll(configData);
        } catch (IOException ioEx) {
            throw new ConfigException("Failed to read configuration: " + ioEx.getMessage());
        }

        try {
            config = new JSONObject(configData.clone().readString(Charset.forName("UTF-8")));
        } catch (JSONException ex) {
            throw new ConfigException("Unable to parse configuration: " + ex.getMessage());
        }
        
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            throw new AssertionError();  // impossible
        }
        // hash every byte left in the buffer (the JSON was parsed from a copy)
        digest.update(configData.readByteArray());
        // configHash is the SHA-256 of the hashed bytes, so any edit to the resource yields a
        // different value.
        ByteString hash = ByteString.of(digest.digest()); 
        configHash = hash.base64();
        
        // client_id and platSite are optional and come back null when absent or blank.
        // authorization_scope and the URIs below are required and throw.
        clientId = getString("client_id");
        
        platSite = getString("platSite");

        authScope = getRequiredString("authorization_scope");

        redirectUri = getUri("redirect_uri");

        logoutUri = getUri("logout_uri");

        tabletLogoutUri = getUri("tablet_logout_uri");

        logoutEndpointUri = getUri("logout_endpoint_uri");

        // The redirect URI must match a VIEW, BROWSABLE activity in this app's own package.
        // Otherwise loading fails here.
        Intent redirectIntent = new Intent();
        redirectIntent.setPackage(context.getPackageName());
        redirectIntent.setAction(Intent.ACTION_VIEW);
        redirectIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        redirectIntent.setData(redirectUri);

        if (context.getPackageManager().queryIntentActivities(redirectIntent, 0).isEmpty()) {
            throw new ConfigException("redirect_uri is not handled by any"
                + " activity in this app! Ensure that the appAuthRedirectScheme "
                + "in your build.gradle file is correctly configured, or that "
                + "an appropriate intent filter exists in your app manifest.");
        }

        // When discovery_uri is present it replaces the explicit endpoints. Without it, the
        // authorization, token and user-info endpoints are all required.
        if (getString("discovery_uri") == null) {
            authorizationEndpointUri = getHttpsUri("authorization_endpoint_uri");
            tokenEndpointUri = getHttpsUri("token_endpoint_uri");
            userInfoEndpointUri = getHttpsUri("user_info_endpoint_uri");
            // The registration endpoint is read, and then required, only when no client_id is
            // configured.
            if (clientId == null) {
                registrationEndpointUri = getHttpsUri("registration_endpoint_uri");
            }
        } else {
            discoveryUri = getHttpsUri("discovery_uri");
        }

        config.optBoolean("https_required", true);
    }

    
    /**
     * Returns a configuration string from the configuration, throwing
     * if the resource value is not present
     */
    public final String getRequiredString(String propName) throws ConfigException {
        // Blank or whitespace-only values count as missing, because getString maps them to null.
        String value = getString(propName);
        if (value == null) {
            throw new ConfigException(propName + " is required but not specified in the configuration");
        }
        return value;
    }

    /**
     * Retrieves a configuration value as a {@link Uri}, throwing if the value is not valid.*/
    public Uri getUri(String propName) throws ConfigException {
        final String value = getRequiredString(propName);
        Uri uriVal;

        try {
            uriVal = Uri.parse(value);
        } catch (Throwable ex) {
            throw new ConfigException(propName + " could not be parsed", ex);
        }

        if (!uriVal.isHierarchical() || !uriVal.isAbsolute()) {
            throw new ConfigException(propName + " must be hierarchical and absolute");
        }

        if (!TextUtils.isEmpty(uriVal.getEncodedUserInfo())) {
            throw new ConfigException(propName
                + " must not have user info");
        }

        if (!TextUtils.isEmpty(uriVal.getEncodedQuery())) {
            throw new ConfigException(propName
                + " must not have query parameters");
        }

        if (!TextUtils.isEmpty(uriVal.getEncodedFragment())) {
            throw new ConfigException(propName
                + " must not have a fragment");
        }

        return uriVal;
    }

    /**
     * Retrieves a configuration value as a HTTPS {@link Uri}, throwing if the value is not a valid
     * HTTPS URI.
     */
    public Uri getHttpsUri(String propName) throws ConfigException {
        // getUri's shape checks run first. Both http and https pass the scheme check.
        Uri uriVal = getUri(propName);

        String scheme = uriVal.getScheme();
        if (TextUtils.isEmpty(scheme) || !("http".equals(scheme) || "https".equals(scheme))) {
            throw new ConfigException(propName + " must have an http or https scheme");
        }

        return uriVal;
    }

    /**
     * Retrieves a configuration value as a trimmed {@link String}, or null if it is missing or blank.
     */
    public String getString(String propName) {
        // optString returns "" for a missing key, so missing, empty and blank values all become
        // null. Other values are trimmed, e.g. "  abc " gives "abc".
        String value = config.optString(propName);
        if ((value == null) || TextUtils.isEmpty(value.trim())) {
            return null;
        }
        return value.trim();
    }

    /**
     * A checked exception, so every load step has to handle it. The constructor turns it into
     * initError.
     */
    public static final class ConfigException extends Exception {

        public ConfigException(String message) {
            super(message);
        }

        public ConfigException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
