/*
 * Offers a Google Play in-app update at most once per calendar day, using the stock Play Core
 * update API. updateIfAvailable is the only entry point: it creates the update manager, prepares a
 * restart snackbar, registers this object as a lifecycle observer and queries update info to start
 * a flexible or immediate flow. Afterwards onResume rechecks the status, either showing the
 * snackbar once a download is done or resuming an immediate update still in progress. onDestroy
 * unregisters the install listener. The snackbar action finishes a flexible update.
 */
package com.quavatia.babara.manager;

import app.Colors;
import app.StringIds;

import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Calendar;

public final class InAppUpdateManager implements DefaultLifecycleObserver {

    /**
     * Stays null until updateIfAvailable passes the daily gate, so every method that uses it
     * checks for null first.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Passed to startUpdateFlowForResult for both flexible and immediate flows.
     */
    private int requestCode;
    private AppCompatActivity activity;
    private Snackbar snackbar;
    /**
     * Created for both update types, but only registered with the manager for FLEXIBLE.
     */
    private InstallStateUpdatedListener installStateListener;

    /**
     * Runs on each resume: a finished download gets the restart snackbar, and an immediate update
     * that the developer started and that is not yet done is restarted so the user cannot skip it.
     */
    private void handleUpdateStatus(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showSnackbar();
        }
        // If an in-app update is already running, resume the update.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startImmediateUpdate(appUpdateInfo);
        }
    }

    private void checkUpdateStatus() {
        if (appUpdateManager != null) {
            // Only success is handled; if the query fails, nothing happens until the next resume.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateStatus);
        }
    }

    private void handleInstallState(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showSnackbar();
        }
    }

    private void registerInstallListener(AppCompatActivity activity) {
        installStateListener = this::handleInstallState;
        // Observing the lifecycle is what drives the onResume recheck and the onDestroy
        // unregistration.
        activity.getLifecycle().addObserver(this);
    }

    private void showInstallSnackbar(AppCompatActivity activity) {
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // LENGTH_INDEFINITE keeps the prompt on screen until the user taps the action or it is
        // dismissed.
        Snackbar snackbar = Snackbar.make(rootView, activity.getString(StringIds.updateDownloadedMessage), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(activity, android.R.color.white));
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, Colors.snackbarBackground));
        snackbar.setAction(activity.getString(StringIds.restartAction), this::onSnackbarActionClicked);
        // Only built and stored here; showSnackbar displays it when the install status reports
        // DOWNLOADED.
        this.snackbar = snackbar;
    }

    private void onSnackbarActionClicked(View view) {
        // Triggers the completion of the update of the app for the flexible flow.
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * Compares only the day of the month. With "day" stored as 5, a call on any 5th returns false,
     * even a month later; on the 6th it returns true and stores 6.
     */
    private boolean shouldShowUpdateToday(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
            if (prefs != null) {
                Calendar calendar = Calendar.getInstance();
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                int prevDay = prefs.getInt("day", 0);
                // Day of month runs from 1 to 31, so the default 0 means no day has been stored
                // yet.
                boolean showUpdate = prevDay == 0 || prevDay != currentDay;
                if (showUpdate) {
                    // Stored before the update check runs, so the day counts as used even if the
                    // check later fails.
                    prefs.edit().putInt("day", currentDay).apply();
                    return true;
                }
            }
        }
        return false;
    }

    private void showSnackbar() {
        if (snackbar != null) {
            // Dismissing first means a repeated DOWNLOADED signal restarts the indefinite snackbar
            // instead of leaving a stale one.
            if (snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            snackbar.show();
        }
    }

    /**
     * Immediate flow, used for a fresh update and to resume one already in progress; a failure to
     * send the intent is ignored.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        if (activity != null) {
            try {
                if (appUpdateManager != null) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), requestCode);
                }
            } catch (IntentSender.SendIntentException e) {
                // The update flow could not be started; nothing else to do.
            }
        }
    }

    /**
     * Flexible flow: the download runs in the background and handleInstallState shows the snackbar
     * when it is done.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        if (activity != null) {
            try {
                if (appUpdateManager != null) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), requestCode);
                }
            } catch (IntentSender.SendIntentException e) {
                // The update flow could not be started; nothing else to do.
            }
        }
    }

    /**
     * Acts only on UPDATE_AVAILABLE. If FLEXIBLE is requested but not allowed, it falls back to
     * IMMEDIATE when that is allowed. If neither applies, no flow starts.
     */
    private void handleUpdateAvailable(int updateType, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (updateType == AppUpdateType.FLEXIBLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdate(appUpdateInfo);
            }
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        checkUpdateStatus();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Both can still be null when the daily gate skipped setup.
        if (installStateListener != null && appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    public void updateIfAvailable(AppCompatActivity activity, int updateType, int requestCode) {
        // Outside the first call of a day, no manager is created, so the lifecycle callbacks stay
        // no-ops.
        if (shouldShowUpdateToday(activity)) {
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
            this.activity = activity;
            this.requestCode = requestCode;
            showInstallSnackbar(activity);
            registerInstallListener(activity);
            // The install listener only matters for flexible downloads; immediate updates run in
            // their own screen.
            if (updateType == AppUpdateType.FLEXIBLE) {
                appUpdateManager.registerListener(installStateListener);
            }
            // The result arrives asynchronously; the start methods read the appUpdateManager
            // field, so they do nothing unless it is set by then.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> handleUpdateAvailable(updateType, result));
            this.appUpdateManager = appUpdateManager;
        }
    }
}
