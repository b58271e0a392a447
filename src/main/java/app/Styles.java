/*
 * Names three style resources used as themes; each field is an R.style id, passed where Android
 * expects a theme resource id, such as a dialog constructor.
 */
package app;

import com.quavatia.babara.block.R;

/** Themes used by the code. */
public final class Styles {
    public static final int alertDialog = R.style.BlockAlertDialog;
    public static final int loadingDialog = R.style.BlockLoadingDialog;
    public static final int bluetoothDialog = R.style.BlockBluetoothDialog;
}
