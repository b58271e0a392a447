/*
 * Resource ids of two drawables, kept here so code refers to them by these names; each must exist
 * as a drawable resource or the build fails.
 */
package app;

import com.quavatia.babara.block.R;

/** Drawables set from code. */
public final class DrawableIds {
    public static final int loadingAnimation = R.drawable.loading_animation;
    public static final int bluetoothStatusAnimation = R.drawable.bluetooth_status_animation;
}
