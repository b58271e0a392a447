/*
 * Win-or-lose result menu: a header that holds both result images, then play-again and exit
 * buttons. Both images start hidden in one label item, and show makes one of them visible before
 * sliding the container in from an offset of the device height. hide slides it out and then
 * removes the dialog. Button presses call the listener and then play the click sound.
 */
package game.dialog;

import app.game.core.SoundManager;

import app.screen.ScreenScale;

import ease.Ease;

import menus.Menu;

import action.instant.CallFunc;

import action.interval.MoveTo;
import action.interval.Sequence;

import app.engine.menu.MenuItemSprite;
import app.engine.menu.MenuItem;

import app.engine.OverlayView;
import app.engine.Sprite;

import buttons.ButtonItem;

import app.engine.geom.Point;

public class WinLoseDialog extends BaseDialog {

    public interface WinLoseListener {
        void onLayerBluetoothGameOverDialogEventPlayAgain();
        void onLayerBluetoothGameOverDialogEventExitGame();
    }

    final private float overlayAlpha = 0.6f;

    private final WinLoseListener listener;

    /**
     * Both sprites exist for the dialog's whole life; show picks which one is visible.
     */
    private Sprite winSprite;
    private Sprite loseSprite;

    /*==============================================================
     * Constructor
     *==============================================================*/

    public WinLoseDialog(WinLoseListener listener) {

        // Set before init, because buildMenu reassigns them during init; assigning after would
        // drop the built sprites.
        this.winSprite = null;
        this.loseSprite = null;
        this.listener = listener;

        // Uses a container so show and hide can animate the dialog.
        super.init(true);
    }

    /*==============================================================
     * Public
     *==============================================================*/

    public void hide() {
        if (this.container != null) {
            Sequence action = Sequence.actions(
                    MoveTo.action(0.3f, Point.make(0.0f, ScreenScale.getDeviceHeight())),
                    CallFunc.action(this, "onHideCompleted")
            );

            this.container.runAction(action);
        } else {
            super.removeFromParentAndCleanup(false);
        }
    }

    /*==============================================================
     * Override Protected
     *==============================================================*/

    @Override
    protected Menu buildMenu() {

        this.winSprite = Sprite.sprite("images/label_you_win.png");
        // Both images sit at the label item's origin, stacked on top of each other.
        this.winSprite.setAnchorPoint(0.0f, 0.0f);
        this.winSprite.setPosition(0.0f, 0.0f);
        // Hidden until show decides the outcome.
        this.winSprite.setVisible(false);

        this.loseSprite = Sprite.sprite("images/label_you_lose.png");
        this.loseSprite.setAnchorPoint(0.0f, 0.0f);
        this.loseSprite.setPosition(0.0f, 0.0f);
        this.loseSprite.setVisible(false);

        OverlayView view = OverlayView.node();
        // The label item takes its size from the win image only, and BaseDialog uses that size for
        // the header offset.
        view.setContentSize(this.winSprite.getContentSizeRef());

        // An empty view serves as both the normal and selected image, so the label shows only the
        // child sprites.
        MenuItemSprite labelItem = MenuItemSprite.item(view, view);
        labelItem.addChild(this.winSprite);
        labelItem.addChild(this.loseSprite);

        // The label comes first, so BaseDialog treats it as the header and leaves it out of the
        // background height.
        return Menu.menu(new MenuItem[]{
                labelItem,
                ButtonItem.item("button_play_again", this, "onPlayAgain"),
                ButtonItem.item("button_exit", this, "onExitGame")
        });
    }

    /*==============================================================
     * Event
     *==============================================================*/

    public void onHideCompleted() {
        // Passing false keeps actions and state, so the dialog can be shown again.
        super.removeFromParentAndCleanup(false);
    }

    public void onPlayAgain(Object sender) {
        if (this.listener != null) {
            // Listener first, then the click sound.
            this.listener.onLayerBluetoothGameOverDialogEventPlayAgain();
        }
        SoundManager.getInstance().playButtonClickSound();
    }

    public void onExitGame(Object sender) {
        if (this.listener != null) {
            this.listener.onLayerBluetoothGameOverDialogEventExitGame();
        }
        SoundManager.getInstance().playButtonClickSound();
    }

    /*==============================================================
     * Public
     *==============================================================*/

    public void show(boolean won) {
        // Both flags are set each time, so reusing the dialog never leaves both images visible.
        if (won) {
            this.winSprite.setVisible(true);
            this.loseSprite.setVisible(false);
        } else {
            this.winSprite.setVisible(false);
            this.loseSprite.setVisible(true);
        }

        if (this.container != null) {
            // Starts one device height away, then eases to the origin over 0.6 s.
            this.container.setPosition(0.0f, ScreenScale.getDeviceHeight());
            this.container.runAction(Ease.action(MoveTo.action(0.6f, Point.make(0.0f, 0.0f))));
        }
    }
}
