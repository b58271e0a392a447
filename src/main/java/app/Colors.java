/*
 * Holds a colour resource id, not a colour value; it has to be resolved through a Context.
 */
package app;

import com.quavatia.babara.block.R;

/** Colours used by the code. */
public final class Colors {
    public static final int snackbarBackground = R.color.snackbar_background;
}
