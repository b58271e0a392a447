/*
 * Holds only the generated resource id; the boolean value itself has to be read from the app's
 * resources.
 */
package values;

import com.quavatia.babara.block.R;

/** Bool resources: isTablet is true on sw600dp screens. */
public final class BoolResIds {
    public static final int isTablet = R.bool.is_tablet;
}
