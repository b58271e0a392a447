/*
 * Builds the whole page in the constructor: a title line with the app label and version, one
 * centred label per line of the message stacked downward, and a one-button menu near the bottom.
 * Both the back button and the system Back key go to onBack, which plays the click sound and gives
 * the listener the panel number the scene was created with.
 */
package app.about;

import android.app.Activity;
import android.content.pm.PackageManager;
import app.engine.GameDirector;
import app.engine.TextLabel;
import app.game.core.SoundManager;
import app.scene.Scene;
import app.screen.ScreenScale;
import buttons.ButtonItem;
import menus.Menu;

// About page: app name and version, the message lines and a back button; closing hands back the
// menu panel.
public class AboutScene extends Scene {
    public interface AboutListener {
        void onAboutSceneClose(int panel);
    }

    private final AboutListener listener;
    private final int panel;

    public AboutScene(AboutListener listener, int panel, String message) {
        super(1);
        this.listener = listener;
        this.panel = panel;
        Activity activity = GameDirector.sharedDirector().getActivity();
        float size = ScreenScale.dipToPixel(14f);
        float x = ScreenScale.getDeviceHalfWidth();
        // Text starts at 70% of the screen height, and each message line sits two text sizes below
        // the one before. If size comes to 28 pixels, the title is 42 pixels tall and the lines
        // sit 56 and 112 pixels below it.
        float y = ScreenScale.getDeviceHeight() * 0.7f;
        addChild(line(activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " "
                + versionName(activity), size * 1.5f, x, y));
        if (message != null) {
            // An empty message still gives one blank label, since splitting an empty string
            // returns one empty string.
            for (String text : message.split("\n")) {
                y -= size * 2;
                addChild(line(text, size, x, y));
            }
        }
        // The menu item names onBack by a string, so renaming that method means changing this
        // string too.
        Menu menu = Menu.menu(ButtonItem.item("button_back", this, "onBack"));
        menu.setPosition(x, ScreenScale.getDeviceHeight() * 0.2f);
        addChild(menu);
    }

    private static TextLabel line(String text, float size, float x, float y) {
        TextLabel label = TextLabel.makeLabel(text, "DroidSans", size);
        label.setAnchorPoint(0.5f, 0.5f);
        label.setPosition(x, y);
        return label;
    }

    private static String versionName(Activity activity) {
        try {
            // An unknown package gives an empty version, leaving the title as the label followed
            // by a trailing space.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void onBack(Object sender) {
        SoundManager.getInstance().playButtonClickSound();
        listener.onAboutSceneClose(panel);
    }

    /**
     * Closes through onBack with a null sender, then returns true to report Back as handled.
     */
    @Override
    public boolean onBackPressed() {
        onBack(null);
        return true;
    }
}
