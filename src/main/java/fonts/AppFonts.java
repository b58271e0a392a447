/*
 * Creates the family once, when the class loads, and shares that single Typeface.
 */
package fonts;

import android.graphics.Typeface;

// The typeface of the app's dialog texts, the family the engine's text labels use.
public final class AppFonts {
    public static final Typeface typeface = Typeface.create("DroidSans", Typeface.NORMAL);
}
