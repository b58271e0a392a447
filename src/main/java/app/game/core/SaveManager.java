/*
 * Saves a GameScene to one file named data.cgd using Java object serialization and reads it back.
 * The file goes in the first external app files directory when external storage is mounted, and in
 * the internal files directory otherwise. load and save both get the activity from the
 * GameDirector and create the directory if it is missing. They return false, without throwing,
 * when there is no activity or directory or when any exception occurs. The static checker reports
 * whether a save exists without needing a SaveManager instance.
 */
package app.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import app.eldetec.GameScene;

import app.engine.GameDirector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Save manager
 */
public final class SaveManager {

    public static final DataChecker checker = new DataChecker();

    /**
     * Returns null only for a null context, so callers must check before building the file path.
     */
    private File getDataDirectory(Context context) {
        File directory = null;
        if (context == null)
            return directory;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            directory = ContextCompat.getExternalFilesDirs(context, null)[0];
        else
            directory = context.getFilesDir();
        return directory;
    }

    /**
     * Method to check if data has been previously persisted or not
     */
    public static final boolean hasData() {
        return checker.hasData();
    }

    /**
     * Method to load data previously persisted
     */
    public final boolean load(GameScene scene) {
        boolean result = false;
        Activity activity = GameDirector.sharedDirector().getActivity();
        if (activity != null) {
            File directory = getDataDirectory(activity);
            if (directory != null) {
                if (!directory.exists())
                    directory.mkdirs();
                File file = new File(directory, "data.cgd");
                // With no saved file, load returns false and leaves the scene untouched.
                if (file.exists()) {
                    try {
                        // The inner try closes the object stream and then the file stream before
                        // result is set, so an exception from deserialize or from closing keeps
                        // result false.
                        try (FileInputStream fis = new FileInputStream(file);
                             ObjectInputStream ois = new ObjectInputStream(fis)) {
                            scene.deserialize(ois);
                        }
                        result = true;
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
        return result;
    }

    /**
     * Method to persist data
     */
    public final boolean save(GameScene scene) {
        boolean result = false;
        Activity activity = GameDirector.sharedDirector().getActivity();
        if (activity != null) {
            File directory = getDataDirectory(activity);
            if (directory != null) {
                if (!directory.exists())
                    directory.mkdirs();
                File file = new File(directory, "data.cgd");
                // result becomes true only after serialize and both stream closes complete without
                // an exception.
                try {
                    try (FileOutputStream fos = new FileOutputStream(file);
                         ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                        scene.serialize(oos);
                    }
                    result = true;
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return result;
    }

    /**
     * Data checker
     */
    public static final class DataChecker {

        /**
         * The private constructor means the static checker field is the only instance.
         */
        private DataChecker() {
        }

        /**
         * Method to check if data has been previously persisted or not
         */
        public final boolean hasData() {
            boolean result = false;
            Activity activity = GameDirector.sharedDirector().getActivity();
            if (activity != null) {
                File directory = null;
                // This repeats the directory choice of getDataDirectory, so it checks the same
                // data.cgd that load and save use, but it never creates the directory.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    directory = ContextCompat.getExternalFilesDirs(activity, null)[0];
                else
                    directory = activity.getFilesDir();
                File file = new File(directory, "data.cgd");
                result = file.exists();
            }
            return result;
        }

    }

}
