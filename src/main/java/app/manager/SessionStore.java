package app.manager;

// Per-session state singleton, dropped when the scene activity is destroyed.
public final class SessionStore {
    private static SessionStore instance;

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    public static synchronized void purgeInstance() {
        instance = null;
    }
}
