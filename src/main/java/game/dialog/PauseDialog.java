/*
 * Pause menu with a header label, an optional save-and-exit button, exit, a spacer and resume. It
 * calls init(false), so the menu and background go straight onto this node with no container to
 * animate. Each button calls the matching listener method and then plays the click sound.
 */
package game.dialog;

import app.game.core.SoundManager;

import buttons.ButtonItem;

import app.engine.menu.MenuItem;

import menus.Menu;

public class PauseDialog extends BaseDialog {

    public interface PauseListener {
        void onLayerGamePauseResumeGame();
        void onLayerGamePauseExitGame();
        void onLayerGamePauseSaveExitGame();
    }

    private final PauseListener listener;

    private final boolean showSaveExit;

    /*==============================================================
     * Init
     *==============================================================*/

    public PauseDialog(PauseListener listener, boolean showSaveExit) {
        // Both fields must be set before init, because buildMenu reads showSaveExit while init
        // runs.
        this.listener = listener;
        this.showSaveExit = showSaveExit;
        super.init(false);
    }

    /*==============================================================
     * Override Protected
     *==============================================================*/

    @Override
    protected Menu buildMenu() {

        // First item, so BaseDialog treats it as the header above the background box.
        ButtonItem pausedLabelItem = ButtonItem.item("label_paused");

        ButtonItem exitItem = ButtonItem.item("button_exit", this, "onExitGame");

        MenuItem spacerItem = ButtonItem.itemQuadHeight();

        ButtonItem resumeItem = ButtonItem.item("button_resume", this, "onResume");

        // Save-and-exit sits just under the header when enabled; the rest of the order is the same
        // either way.
        if (this.showSaveExit) {
            ButtonItem saveAndExitItem = ButtonItem.item("button_save_exit", this, "onSaveExitGame");

            return Menu.menu(new MenuItem[]{
                    pausedLabelItem,
                    saveAndExitItem,
                    exitItem,
                    spacerItem,
                    resumeItem
            });
        } else {
            return Menu.menu(new MenuItem[]{
                    pausedLabelItem,
                    exitItem,
                    spacerItem,
                    resumeItem
            });
        }
    }

    /*==============================================================
     * Event
     *==============================================================*/

    public void onResume(Object sender) {
        // Called by the resume button through the name string given in buildMenu, so the method
        // name must stay in sync with it.
        if (this.listener != null) {
            this.listener.onLayerGamePauseResumeGame();
        }
        SoundManager.getInstance().playButtonClickSound();
    }

    public void onExitGame(Object sender) {
        // Reached through the "onExitGame" name given to the exit button.
        if (this.listener != null) {
            this.listener.onLayerGamePauseExitGame();
        }
        SoundManager.getInstance().playButtonClickSound();
    }

    public void onSaveExitGame(Object sender) {
        // Only reachable when showSaveExit was true at build time, since the button exists only
        // then.
        if (this.listener != null) {
            this.listener.onLayerGamePauseSaveExitGame();
        }
        SoundManager.getInstance().playButtonClickSound();
    }
}
