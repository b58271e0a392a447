/*
 * Names string resources by short field names. The fields hold resource ids, not text, so the text
 * comes from Context.getString or a setter that takes an id, and it follows the device's language.
 * Each constant needs a matching string resource or the build fails.
 */
package app;

import com.quavatia.babara.block.R;

/** String ids used by the code. */
public final class StringIds {
    public static final int errorTitle = R.string.error_title;
    public static final int ok = R.string.ok_button;
    /**
     * The bt_ strings: availability, permission, connection and device-name messages, then the
     * list and scan texts.
     */
    public static final int bluetoothNotAvailable = R.string.bt_not_available;
    public static final int bluetoothNotEnabled = R.string.bt_not_enabled;
    public static final int permissionDenied = R.string.bt_permission_denied;
    public static final int connectionError = R.string.bt_connection_error;
    public static final int noSocketError = R.string.bt_no_socket_error;
    public static final int setDeviceNameFailed = R.string.bt_set_name_failed;
    public static final int emptyDeviceName = R.string.bt_empty_device_name;
    public static final int unnamedDevice = R.string.bt_unnamed_device;
    public static final int noDevicesFound = R.string.bt_no_devices_found;
    public static final int noPairedDevices = R.string.bt_no_paired_devices;
    public static final int startScan = R.string.bt_start_scan;
    public static final int stopScan = R.string.bt_stop_scan;
    public static final int scanning = R.string.bt_scanning;
    public static final int scanFinished = R.string.bt_scan_finished;
    /**
     * The remaining fields keep their resource names in camel case, except ok, which maps to
     * ok_button, and loadError, which maps to app_list_load_error.
     */
    public static final int loadError = R.string.app_list_load_error;
    public static final int exitTitle = R.string.exit_title;
    public static final int exitMessage = R.string.exit_message;
    public static final int exitConfirm = R.string.exit_confirm;
    public static final int exitCancel = R.string.exit_cancel;
    public static final int permissionTitle = R.string.permission_title;
    public static final int permissionAccept = R.string.permission_accept;
    public static final int permissionDecline = R.string.permission_decline;
    public static final int holyBibleMessage = R.string.holy_bible_message;
    public static final int shareChooserTitle = R.string.share_chooser_title;
    public static final int submitErrorTitle = R.string.submit_error_title;
    public static final int submitErrorMessage = R.string.submit_error_message;
    public static final int updateDownloadedMessage = R.string.update_downloaded_message;
    public static final int restartAction = R.string.restart_action;
    /**
     * Read as a string resource like the others, so its value can differ per resource qualifier
     * without code changes.
     */
    public static final int appListUrl = R.string.app_list_url;
}
