package app.manager;

// Process-wide game data singleton, dropped when the scene activity is destroyed.
public final class DataStore {
    private static DataStore instance;

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    public static synchronized void purgeInstance() {
        instance = null;
    }
}
