/*
 * Game-over menu with a header label, a submit-score button, play-again, a spacer and exit. Each
 * button press calls the matching listener method and then plays the click sound. The dialog uses
 * a container, so show slides it in from an offset of the device height with easing over 0.6 s.
 * hide slides it back out over 0.3 s and then removes the dialog from its parent.
 */
package game.dialog;

import app.game.core.SoundManager;

import app.screen.ScreenScale;

import buttons.ButtonItem;

import ease.Ease;

import menus.Menu;

import action.instant.CallFunc;

import action.interval.MoveTo;
import action.interval.Sequence;

import app.engine.menu.MenuItem;

import app.engine.geom.Point;

public class GameOverDialog extends BaseDialog {

    public interface GameOverListener {
        void onLayerGameOverDialogEventSubmitScore();
        void onLayerGameOverDialogEventPlayAgain();
        void onLayerGameOverDialogEventExitGame();
    }

    final private float overlayAlpha = 0.6f;

    /**
     * Kept in a field so show and enableSubmitScore can toggle it after the menu is built.
     */
    private ButtonItem submitScoreItem;

    private final GameOverListener listener;

    /*==============================================================
     * Constructor
     *==============================================================*/

    public GameOverDialog(GameOverListener listener) {

        // Must stay before init: buildMenu assigns this field inside init, and resetting it
        // afterwards would lose the button.
        this.submitScoreItem = null;
        this.listener = listener;

        // Passing true gives this dialog a container, which show and hide animate.
        super.init(true);
    }

    /*==============================================================
     * Public
     *==============================================================*/

    public void enableSubmitScore(boolean value) {
        this.submitScoreItem.setIsEnabled(value);
    }

    public void hide() {
        if (this.container != null) {
            Sequence action = Sequence.actions(
                    MoveTo.action(0.3f, Point.make(0.0f, ScreenScale.getDeviceHeight())),
                    CallFunc.action(this, "onHideCompleted")
            );

            // CallFunc targets the method by its name string, so onHideCompleted must keep that
            // exact name and stay public.
            this.container.runAction(action);
        } else {
            // Without a container there is nothing to animate, so the dialog is removed at once.
            super.removeFromParentAndCleanup(false);
        }
    }

    /*==============================================================
     * Override Protected
     *==============================================================*/

    @Override
    protected Menu buildMenu() {

        ButtonItem gameOverLabelItem = ButtonItem.item("label_game_over");

        // The handler name string must match onSubmitScore, as with the other buttons below.
        this.submitScoreItem = ButtonItem.item("button_submit_score", true, true, this, "onSubmitScore");

        // Order matters: the first item is the header that BaseDialog leaves out of the background
        // height.
        return Menu.menu(new MenuItem[]{
                gameOverLabelItem,
                this.submitScoreItem,
                ButtonItem.item("button_play_again", this, "onPlayAgain"),
                ButtonItem.itemQuadHeight(),
                ButtonItem.item("button_exit", this, "onExitGame")
        });
    }

    /*==============================================================
     * Event
     *==============================================================*/

    public void onHideCompleted() {
        // Passing false keeps the node's actions and state, so the same dialog can be shown again.
        super.removeFromParentAndCleanup(false);
    }

    public void onPlayAgain(Object sender) {
        if (this.listener != null) {
            // The listener is called before the click sound, so the sound plays even if the
            // listener changes scenes.
            this.listener.onLayerGameOverDialogEventPlayAgain();
        }
        SoundManager.getInstance().playButtonClickSound();
    }

    public void onExitGame(Object sender) {
        if (this.listener != null) {
            this.listener.onLayerGameOverDialogEventExitGame();
        }
        SoundManager.getInstance().playButtonClickSound();
    }

    public void onSubmitScore(Object sender) {
        if (this.listener != null) {
            this.listener.onLayerGameOverDialogEventSubmitScore();
        }
        SoundManager.getInstance().playButtonClickSound();
    }

    /*==============================================================
     * Public
     *==============================================================*/

    public void show(boolean enabledSubmit) {

        // The submit button state is reset on each show.
        this.submitScoreItem.setIsEnabled(enabledSubmit);

        if (this.container != null) {
            // Starts one device height away and slides to the origin, which brings the whole
            // dialog into view.
            this.container.setPosition(0.0f, ScreenScale.getDeviceHeight());
            this.container.runAction(Ease.action(MoveTo.action(0.6f, Point.make(0.0f, 0.0f))));
        }
    }
}
