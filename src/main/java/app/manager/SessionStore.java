/*
 * Empty holder whose purgeInstance does nothing, so callers can invoke it at any time.
 */
package app.manager;

// Session state store: the app keeps none, so dropping it when the scene activity is destroyed does nothing.
public final class SessionStore {
    public static void purgeInstance() {
    }
}
