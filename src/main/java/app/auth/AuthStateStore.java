package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import e.a.a.c_2;
import e.a.a.d_2;
import e.a.a.i;
import e.a.a.w;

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
    public final AtomicReference<c_2> authState;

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
    public c_2 getAuthState() {
        // Once a state is cached, prefs are not read again.
        if (authState.get() != null) {
            return authState.get();
        }

        c_2 storedAuthState = null;

        // The lock serializes this read against saveAuthState's write of the same "state" key.
        lock.lock();
        try {
            String storedAuthStateJson =  prefs.getString("state", null);
            // A missing key and unreadable JSON both yield a fresh state rather than an error.
            if (storedAuthStateJson == null) {
                storedAuthState = new c_2();
            } else {
                try {
                    storedAuthState = c_2.jsonDeserialize(storedAuthStateJson);
                } catch (JSONException jsonEx) {
                    // could not read JSON, start with a fresh state
                    storedAuthState = new c_2();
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

    public c_2 updateAuthState(i authResponse,
    										   d_2 authException) {
        c_2 current = getAuthState();
        // Exclusive or: passing both or neither fails the check.
        w.checkArgument(authException != null ^ authResponse != null,
                "exactly one of authResponse or authException should be non-null");
        if (authException != null) {
            // only exceptions of type 1 are kept in the state
            if (authException.a == 1) {
                current.g = authException;
            }
        } else {
            current.d = authResponse;
            current.c = null;
            current.e_4 = null;
            current.a = null;
            current.g = null;
            // take the response's value, else the one of its request
            String responseValue = authResponse.h;
            current.b = responseValue == null ? authResponse.a.i : responseValue;
        }
        saveAuthState(current);
        return current;
    }

    public c_2 saveAuthState(c_2 authState) {
        lock.lock();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if (authState == null) {
                editor.remove("state");
            } else {
                editor.putString("state", authState.g());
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
