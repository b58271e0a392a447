/*
 * Opens the create-game or join-game Bluetooth dialog only after three checks pass in order:
 * Bluetooth is present, Bluetooth is switched on, and the runtime permissions for the device's API
 * level are granted. ensureBluetoothReady runs these checks and then opens the dialog, shows an
 * error dialog, or asks for permissions. When it asks, the same request code comes back in
 * onRequestPermissionsResult, which opens the matching dialog. Subclasses supply the service name,
 * UUID and read buffer size, which onSetUp writes into BluetoothConnection's static settings, and
 * onTearDown calls BluetoothConnection.purgeInstance.
 */
package app.bluetooth;

import app.Styles;
import app.StringIds;

import bluetooth.BluetoothConnection;

import app.bluetooth2.CreateGameDialog;
import app.bluetooth2.JoinGameDialog;

import app.manager.GameEngine;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

public abstract class BluetoothBaseActivity extends GamesBaseActivity implements CreateGameDialog.CreateGameListener, JoinGameDialog.JoinGameListener {

    /**
     * These codes choose which dialog to open, and they double as permission request codes so the
     * permission callback can resume the same flow.
     */
    private static final int CREATE_GAME_REQUEST_CODE = 1001;
    private static final int JOIN_GAME_REQUEST_CODE = 1002;

    private static final String[] coarseLocationPermission = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] fineLocationPermission = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * On API S and above, both scan and connect must be granted before discovery can proceed.
     */
    private static final String[] bluetoothPermissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    
    /**
     * Set only while the create dialog is showing, and cleared by its dismiss listener, so a late
     * discoverable result does nothing once the dialog is closed.
     */
    private CreateGameDialog createGameDialog;

    /**
     * Registered when the field is initialised, because activity-result launchers must be
     * registered before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> discoverableLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDiscoverableResult(this, result));

    protected abstract int getReadBufferSize();
    @Override
    public abstract void onBluetoothCreateGameDialogDeviceConnected(CreateGameDialog createGameDialog, HashMap<String, Object> deviceInfo);
    @Override
    public abstract void onBluetoothCreateGameDialogMessageReceived(CreateGameDialog createGameDialog, byte[] message);
    @Override
    public abstract void onBluetoothCreateGameDialogMessageSent(CreateGameDialog createGameDialog, HashMap<String, Object> message);
    @Override
    public abstract void onBluetoothJoinGameDialogDeviceConnected(JoinGameDialog joinGameDialog, HashMap<String, Object> deviceInfo);
    @Override
    public abstract void onBluetoothJoinGameDialogMessageReceived(JoinGameDialog joinGameDialog, byte[] message);
    @Override
    public abstract void onBluetoothJoinGameDialogMessageSent(JoinGameDialog joinGameDialog, HashMap<String, Object> message);
    protected abstract String getServiceName();
    protected abstract String getServiceUuid();

    /**
     * An errorId of 0 means no error. For example, if Bluetooth is present but off, errorId
     * becomes bluetoothNotEnabled and the error dialog is shown. When permissions are still
     * missing, nothing is shown here, and the dialog opens later from onRequestPermissionsResult.
     */
    private final void ensureBluetoothReady(int requestCode) {
        BluetoothConnection connection = BluetoothConnection.getInstance(this);
        int errorId = 0;
        // A null connection is handled the same way as missing hardware.
        if (connection != null && connection.isBluetoothAvailable()) {
            if (connection.isBluetoothEnabled()) {
                // A false result means a permission request is now pending.
                if (requestPermissionsFor(requestCode)) {
                    if (requestCode == CREATE_GAME_REQUEST_CODE) {
                        showCreateGameDialog();
                    } else if (requestCode == JOIN_GAME_REQUEST_CODE) {
                        showJoinGameDialog();
                    }
                }
            } else {
                errorId = StringIds.bluetoothNotEnabled;
            }
        } else {
            errorId = StringIds.bluetoothNotAvailable;
        }
        if (errorId != 0) {
            showBluetoothErrorDialog(errorId);
        }
    }

    /**
     * The result's code is not read here. Instead, the connection is asked whether it is now
     * discoverable, and only then is the open create dialog told to start.
     */
    private static final void onDiscoverableResult(BluetoothBaseActivity activity, ActivityResult result) {
        if (BluetoothConnection.getInstance(activity).isDiscoverable()) {
            CreateGameDialog dialog = activity.createGameDialog;
            if (dialog != null) {
                dialog.startDiscoverable();
            }
        }
    }

    // The permissions needed for Bluetooth discovery depend on the API level
    private final boolean requestPermissionsFor(int requestCode) {
        // For example, API 30 falls in the Q branch and needs fine location, API 31 or above needs
        // scan and connect, and API 23 to 28 needs coarse location.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.S) {
            if (!hasAllPermissions(bluetoothPermissions)) {
                ActivityCompat.requestPermissions(this, bluetoothPermissions, requestCode);
                return false;
            }
            return true;
        }
        if (version >= Build.VERSION_CODES.Q) {
            if (!hasAllPermissions(fineLocationPermission)) {
                ActivityCompat.requestPermissions(this, fineLocationPermission, requestCode);
                return false;
            }
            return true;
        }
        // Below M, permissions are granted at install time, so no runtime request is made.
        if (version < Build.VERSION_CODES.M) {
            return true;
        }
        if (!hasAllPermissions(coarseLocationPermission)) {
            ActivityCompat.requestPermissions(this, coarseLocationPermission, requestCode);
            return false;
        }
        return true;
    }

    private final boolean hasAllPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty result array, which Android returns when the request is interrupted, counts as a
     * denial.
     */
    private final boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The subclass hook is tried first, and the default dialog is built only when the hook returns
     * null.
     */
    private final void showCreateGameDialog() {
        CreateGameDialog created = createCreateGameDialog();
        if (created == null) {
            created = new CreateGameDialog(this, getBluetoothDialogTheme(), this);
        }
        this.createGameDialog = created;
        created.setOnDismissListener((dialog) -> {
            onCreateGameDialogDismissed(this, dialog);
        });
        created.show();
    }

    private static final void onCreateGameDialogDismissed(BluetoothBaseActivity activity, DialogInterface dialog) {
        activity.createGameDialog = null;
    }

    /**
     * The join dialog is not kept in a field, because no later callback in this class needs to
     * reach it.
     */
    private final void showJoinGameDialog() {
        JoinGameDialog created = createJoinGameDialog();
        if (created == null) {
            created = new JoinGameDialog(this, getBluetoothDialogTheme(), this);
        }
        created.show();
    }

    /**
     * Static helpers that restart the readiness checks. They are used from the lambdas in
     * postCreateGameRetry and postJoinGameRetry.
     */
    private static final void retryCreateGame(BluetoothBaseActivity activity) {
        activity.ensureBluetoothReady(CREATE_GAME_REQUEST_CODE);
    }

    private static final void retryJoinGame(BluetoothBaseActivity activity) {
        activity.ensureBluetoothReady(JOIN_GAME_REQUEST_CODE);
    }

    private final void showBluetoothErrorDialog(int messageId) {
        int iconResId = getIconResId();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, Styles.alertDialog);
        // The icon is set only when the inherited getIconResId returns a positive resource id.
        if (iconResId > 0) {
            builder.setIcon(iconResId);
        }
        builder.setTitle(StringIds.errorTitle);
        builder.setMessage(messageId);
        builder.setPositiveButton(StringIds.ok, (dialog, which) -> {
            dismissDialog(dialog, which);
        }).show();
    }

    private static final void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Override to supply a custom create dialog; returning null keeps the default one.
     */
    protected CreateGameDialog createCreateGameDialog() {
        return null;
    }

    protected JoinGameDialog createJoinGameDialog() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once all permissions are granted, the request code chooses the dialog, and an
        // unrecognised code opens nothing. If any permission is denied, a toast is shown instead.
        if (allGranted(grantResults)) {
            if (requestCode == CREATE_GAME_REQUEST_CODE) {
                showCreateGameDialog();
            } else if (requestCode == JOIN_GAME_REQUEST_CODE) {
                showJoinGameDialog();
            }
        } else {
            Toast.makeText(this, StringIds.permissionDenied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The system prompt is launched only when the device is not already discoverable, and its
     * result is handled in onDiscoverableResult.
     */
    public final void requestDiscoverable() {
        BluetoothConnection connection = BluetoothConnection.getInstance(this);
        if (!connection.isDiscoverable()) {
            discoverableLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
        }
    }

    @Override
    protected void onSetUp() {
        // The subclass values are stored in BluetoothConnection's static settings rather than
        // passed to a particular instance.
        BluetoothConnection.setConfig(getServiceUuid(), getServiceName());
        BluetoothConnection.setReadBufferSize(getReadBufferSize());
    }

    /**
     * The retry is handed to the game engine's run method, and nothing happens when there is no
     * game instance.
     */
    protected final void postCreateGameRetry() {
        GameEngine engine = getGameInstance();
        if (engine != null) {
            engine.run(() -> retryCreateGame(this));
        }
    }

    @Override
    protected void onTearDown() {
        BluetoothConnection.purgeInstance();
    }

    /**
     * Works like postCreateGameRetry, but restarts the join flow.
     */
    protected final void postJoinGameRetry() {
        GameEngine engine = getGameInstance();
        if (engine != null) {
            engine.run(() -> retryJoinGame(this));
        }
    }
}
