/*
 * Empty holder whose purgeInstance does nothing, so callers can invoke it at any time.
 */
package app.manager;

// Game data store: the app keeps none, so dropping it when the scene activity is destroyed does nothing.
public final class DataStore {
    public static void purgeInstance() {
    }
}
