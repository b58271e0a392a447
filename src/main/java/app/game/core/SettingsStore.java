package app.game.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.engine.GameDirector;

/**
 * Settings store
 */
public class SettingsStore {

    /**
     * These names are what is stored on disk; renaming one drops existing saved values.
     */
    private final String prefsName = "Settings";
    private final String sfxKey = "enable_sound_effect";
    private final String bgmKey = "enable_sound_bgm";
    private final String difficultyKey = "game_difficulty";

    /**
     * Volatile with double-checked locking in getInstance, so other threads see a fully built
     * instance.
     */
    private static volatile SettingsStore instance = null;

    private Context context = null;

    /**
     * -1 means not yet read; the sound flags cache 1 for on and 0 for off.
     */
    private int sfxState = -1, bgmState = -1, difficulty = -1;

    /**
     * Without init, or after purge, falls back to the current activity and keeps it; returns null
     * when neither exists.
     */
    private SharedPreferences getPreferences() {
        if (context == null)
            context = GameDirector.sharedDirector().getActivity();
        if (context != null)
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return null;
    }

    private SettingsStore() {
    }

    /**
     * Method to initialize the Settings storage
     *
     * @param context Context
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Method to get unique settings storage instance
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null)
                    instance = new SettingsStore();
            }
        }
        return instance;
    }

    /**
     * Next getInstance builds a fresh store with empty caches.
     */
    public static void purgeInstance() {
        synchronized (SettingsStore.class) {
            if (instance != null) {
                instance.context = null;
                instance = null;
            }
        }
    }

    /**
     * Method to set if BGM should be enabled or not
     *
     * @param enabled {@code true} => Enable BGM, {@code false} => Disable BGM
     */
    public void enableBGM(boolean enabled) {
        // The cache is set first, so the getter reflects the choice even when no preferences are
        // reachable; apply writes in the background.
        bgmState = (enabled ? 0x01 : 0x00);
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(bgmKey, enabled);
            editor.apply();
        }
    }

    /**
     * Method to set if SFX should be enabled or not
     *
     * @param enabled {@code true} => Enable SFX, {@code false} => Disable SFX
     */
    public void enableSFX(boolean enabled) {
        sfxState = (enabled ? 0x01 : 0x00);
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(sfxKey, enabled);
            editor.apply();
        }
    }

    /**
     * Method to get the game difficulty
     */
    public int getDifficulty() {
        // Stays -1 when no preferences are reachable; 0 is used when the key was never written.
        if (difficulty == -1) {
            SharedPreferences settings = getPreferences();
            if (settings != null)
                difficulty = settings.getInt(difficultyKey, 0);
        }
        return difficulty;
    }

    /**
     * Method to get if BGM is enabled or not
     */
    public boolean isBGMEnabled() {
        if (bgmState == -1) {
            SharedPreferences settings = getPreferences();
            if (settings != null) {
                // Enabled by default when never set; with no preferences the state stays -1 and
                // this returns false.
                if (settings.getBoolean(bgmKey, true))
                    bgmState = 0x01;
                else
                    bgmState = 0x00;
            }
        }
        return (bgmState == 0x01);
    }

    /**
     * Method to get if SFX is enabled or not
     */
    public boolean isSFXEnabled() {
        if (sfxState == -1) {
            SharedPreferences settings = getPreferences();
            if (settings != null) {
                if (settings.getBoolean(sfxKey, true))
                    sfxState = 0x01;
                else
                    sfxState = 0x00;
            }
        }
        return (sfxState == 0x01);
    }

    /**
     * Method to set the game difficulty
     *
     * @param value Game difficulty
     */
    public void setDifficulty(int value) {
        // Only 0 to 2 are accepted; other values are ignored without error.
        if (value < 0 || value > 2)
            return;
        difficulty = value;
        SharedPreferences settings = getPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(difficultyKey, difficulty);
            editor.apply();
        }
    }

}
