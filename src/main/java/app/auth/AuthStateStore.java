package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Manages the application's auth state at a global level. Handles serializing
 * the auth state to shared prefs
 *
 */
public class AuthStateStore {
	
	/** The shared instance.*/
    public static final AtomicReference<WeakReference<AuthStateStore>> instanceRef =
            new AtomicReference<>(new WeakReference<>(null));

    /** The preferences file holding the serialized state. */
    public final SharedPreferences prefs;
    
    /** Guards reads and writes of the stored state. */
    public final ReentrantLock lock;
    
    /** The auth state. */
    public final AtomicReference<AuthState> authState;

    /**
     * A weak reference lets the store be collected once no caller holds it; the next call then
     * builds a fresh one that rereads prefs. The application context is kept so the store never
     * holds on to an activity.
     */
    public static AuthStateStore getInstance(Context context) {
        AuthStateStore manager = instanceRef.get().get();
        if (manager == null) {
            manager = new AuthStateStore(context.getApplicationContext());
            instanceRef.set(new WeakReference<>(manager));
        }

        return manager;
    }

    public AuthStateStore(Context context) {
        prefs = context.getSharedPreferences("AuthState", Context.MODE_PRIVATE);
        lock = new ReentrantLock();
        authState = new AtomicReference<>();
    }

    /**
     * Retrieves the current authorization state from shared prefs. 
     */
    public AuthState getAuthState() {
        // Once a state is cached, prefs are not read again.
        if (authState.get() != null) {
            return authState.get();
        }

        AuthState storedAuthState = null;

        // The lock serializes this read against saveAuthState's write of the same "state" key.
        lock.lock();
        try {
            String storedAuthStateJson =  prefs.getString("state", null);
            // A missing key and unreadable JSON both yield a fresh state rather than an error.
            if (storedAuthStateJson == null) {
                storedAuthState = new AuthState();
            } else {
                try {
                    storedAuthState = AuthState.jsonDeserialize(storedAuthStateJson);
                } catch (JSONException jsonEx) {
                    // could not read JSON, start with a fresh state
                    storedAuthState = new AuthState();
                }
            }
        } finally {
            lock.unlock();
        }

        // If another thread cached a state while this one was reading, that value wins, so all
        // callers share one instance.
        if (authState.compareAndSet(null, storedAuthState)) {
            return storedAuthState;
        } else {
            return authState.get();
        }
    }

    public AuthState updateAuthState(AuthorizationResponse authResponse,
    										   AuthorizationException authException) {
        AuthState current = getAuthState();
        // Exclusive or: passing both or neither fails the check. Only authorization errors are kept
        // in the state; a response replaces the tokens and takes its scope, else its request's.
        current.update(authResponse, authException);
        saveAuthState(current);
        return current;
    }

    public AuthState saveAuthState(AuthState authState) {
        lock.lock();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if (authState == null) {
                editor.remove("state");
            } else {
                editor.putString("state", authState.jsonSerializeString());
            }
            // commit() writes synchronously and returns false on failure; the cache below is
            // updated only after a successful write, so the cache never holds a state that failed
            // to persist.
            if (!editor.commit()) {
                throw new IllegalStateException("Failed to write state to shared prefs");
            }
        } finally {
            lock.unlock();
        }

        // A null argument removes the key and clears the cache, so the next getAuthState reads
        // prefs again and starts fresh.
        this.authState.set(authState);
        return authState;
    }
}
