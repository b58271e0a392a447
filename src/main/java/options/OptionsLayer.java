/*
 * Shows an options screen with on/off toggles for background music and sound effects, a
 * three-level difficulty picker and a back button, stacked in rows below a given Y. All four touch
 * callbacks go through dispatchTouch, which converts the acting pointer to GL coordinates and
 * passes it to onProcessingTouchEvent. On a release the options are tried in order and the first
 * that claims the touch stores its value in SettingsStore and plays a click; anything not claimed
 * falls to handleBackButtonTouch, which uses the button's tag as a pressed flag. Displayed values
 * are reloaded from settings on onEnter and whenever the layer is made visible.
 */
package options;

import app.game.core.SettingsStore;
import app.game.core.SoundManager;
import app.mainscene.MainMenuScene;
import app.screen.ScreenScale;
import app.screen.StoreUtils;

import android.view.MotionEvent;

import buttons.ButtonItem;

import action.instant.CallFunc;

import ui.OptionItem;

import action.interval.DelayTime;
import action.interval.Sequence;

import layers.Layer;

import app.engine.GameDirector;

import app.engine.geom.Rect;
import app.engine.geom.Point;

import utils.PoolManager;

import pool.ObjectPool;

public class OptionsLayer extends Layer
{
    /**
     * Share of the difficulty item's width added to the column X outside Korean locales; a
     * 320-wide item moves the column right by 20.
     */
    private static final float PADDING_MODIFIER = 1.0f / 16.0f;

    /**
     * Values stored in both toggles; a toggle reading onValue means enabled.
     */
    private final int offValue = 0;
    private final int onValue = 1;

    private final SoundManager audioPlayer;
    private final SettingsStore gameSettings;

    private OptionItem bgmOption = null;
    private OptionItem soundOption = null;
    private OptionItem difficultyOption = null;
    private ButtonItem backButton = null;

    /**
     * startY is where rows start and lineHeight the extra gap between rows.
     */
    public OptionsLayer(float startY, float lineHeight)
    {
        super.setIsAccelerometerEnabled(false);
        super.setPosition(0, 0);

        audioPlayer = SoundManager.getInstance();
        gameSettings = SettingsStore.getInstance();

        layoutItems(startY, lineHeight);
    }

    public boolean onProcessingTouchEvent(final int action, final Point point)
    {
        // Options are only tried on a release; down, move and cancel events go straight to the
        // back-button check.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
        {
            if (bgmOption.onProcessingTouchEvent(action, point))
            {
                gameSettings.enableBGM(bgmOption.getValue() == onValue);
                audioPlayer.playPauseBgm(true);
                audioPlayer.playButtonClickSound();
                return true;
            }

            if (soundOption.onProcessingTouchEvent(action, point))
            {
                gameSettings.enableSFX(soundOption.getValue() == onValue);
                audioPlayer.playButtonClickSound();
                return true;
            }

            if (difficultyOption.onProcessingTouchEvent(action, point))
            {
                // Stored as the item's raw value, 0 easy, 1 normal, 2 hard, as added in
                // layoutItems.
                gameSettings.setDifficulty(difficultyOption.getValue());
                audioPlayer.playButtonClickSound();
                return true;
            }
        }

        // Also reached after a release no option claimed, so the back button can fire on that
        // release.
        return handleBackButtonTouch(action, point);
    }

    private void layoutItems(final float startY, final float lineHeight)
    {
        bgmOption = new OptionItem();
        bgmOption.setLabel("option_bgm.png");
        bgmOption.addValue("option_value_off.png", offValue);
        bgmOption.addValue("option_value_on.png", onValue);
        bgmOption.init();
        bgmOption.setAnchorPoint(0.5f, 1.0f);
        super.addChild(bgmOption);

        soundOption = new OptionItem();
        soundOption.setLabel("option_sound.png");
        soundOption.addValue("option_value_off.png", offValue);
        soundOption.addValue("option_value_on.png", onValue);
        soundOption.init();
        soundOption.setAnchorPoint(0.5f, 1.0f);
        super.addChild(soundOption);

        difficultyOption = new OptionItem();
        difficultyOption.setLabel("option_difficulty.png");
        difficultyOption.addValue("option_value_easy.png", 0);
        difficultyOption.addValue("option_value_normal.png", 1);
        difficultyOption.addValue("option_value_hard.png", 2);
        difficultyOption.init();
        difficultyOption.setAnchorPoint(0.5f, 1.0f);
        super.addChild(difficultyOption);

        // Built with this layer and the method name onBack as its callback; tag 0 means not
        // pressed and 1 pressed.
        backButton = ButtonItem.item("button_back", this, "onBack");
        backButton.setTag(0);
        backButton.setAnchorPoint(0.5f, 1.0f);
        super.addChild(backButton);

        float optionX = ScreenScale.getDeviceHalfWidth();
        // First row sits half of the bgm item's height below startY.
        final float firstY = startY - bgmOption.getContentScaledHeight() / 2.f;

        if (!StoreUtils.isKorean())
        {
            optionX += difficultyOption.getContentScaledWidth() * PADDING_MODIFIER;
        }

        bgmOption.setPosition(optionX, firstY);
        // Every row steps down by the bgm item's height plus lineHeight; height 40, lineHeight 10
        // and startY 300 put rows at 280, 230 and 180 and the back button at 180 - 75 = 105.
        final float rowStep = bgmOption.getContentScaledHeight() + lineHeight;
        final float soundY = firstY - rowStep;
        soundOption.setPosition(optionX, soundY);
        final float difficultyY = soundY - rowStep;
        difficultyOption.setPosition(optionX, difficultyY);
        // Back button stays at screen centre, without the padding shift, one and a half row steps
        // below difficulty.
        backButton.setPosition(ScreenScale.getDeviceHalfWidth(), difficultyY - rowStep * 1.5f);
    }

    private boolean handleBackButtonTouch(final int action, final Point point) {
        boolean isHit = Rect.containsPoint(backButton.getBoundingBox(), point);

        if (isHit)
        {
            // On a hit, a press marks the button pressed, a release while pressed clears it and
            // activates, a cancel only clears it; every hit returns true so the touch is consumed.
            switch (action)
            {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    if (backButton.getTag() == 0)
                    {
                        backButton.setTag(1);
                        backButton.selected();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (backButton.getTag() == 1)
                    {
                        backButton.setTag(0);
                        backButton.unselected();
                        backButton.activate();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (backButton.getTag() == 1)
                    {
                        backButton.setTag(0);
                        backButton.unselected();
                    }
                    return true;
                default:
                    return true;
            }
        }
        else
        {
            // Moving off the button while pressed drops the pressed state, so lifting elsewhere
            // won't activate it.
            if (backButton.getTag() == 1)
            {
                backButton.setTag(0);
                backButton.unselected();
            }
        }

        return false;
    }

    /**
     * Began, moved, ended and cancelled share one path; dispatchTouch reads the action from the
     * event itself.
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        return dispatchTouch(event);
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event)
    {
        return dispatchTouch(event);
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event)
    {
        return dispatchTouch(event);
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event)
    {
        return dispatchTouch(event);
    }

    public void initValues()
    {
        // Shows stored settings, so the screen reflects what was saved.
        bgmOption.setValue(gameSettings.isBGMEnabled() ? onValue: offValue);
        soundOption.setValue(gameSettings.isSFXEnabled() ? onValue: offValue);
        difficultyOption.setValue(gameSettings.getDifficulty());
    }

    public void lazyHide()
    {
        // Hides after a 0.1 delay through CallFunc, which names onHide by string, so that method
        // must keep its name.
        super.runAction(Sequence.actions(DelayTime.action(0.1f), CallFunc.action(this, "onHide")));
    }

    /**
     * Assumes the parent is a MainMenuScene; any other parent throws ClassCastException.
     */
    public void onBack(Object obj)
    {
        ((MainMenuScene)super.getParent()).onBack(obj);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        initValues();
    }

    /**
     * Marked unused because it is reached only through the name string in lazyHide.
     */
    @SuppressWarnings("unused")
    public void onHide()
    {
        setVisible(false);
    }

    protected  boolean dispatchTouch(final MotionEvent event)
    {
        boolean isHit = false;
        // A hidden layer claims no touches.
        if (super.getVisible())
        {
            // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP compare
            // equal for any finger.
            final int action = (event.getAction() & MotionEvent.ACTION_MASK);

            int pointerIndex = 0;
            // Only pointer down/up name a specific finger; every other action reads pointer 0, so
            // a move is taken from the first finger even in multi-touch.
            if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN)
            {
                pointerIndex = event.getActionIndex();
            }

            // An index outside the pointer count drops the event and returns false.
            if (pointerIndex >= 0 && pointerIndex < event.getPointerCount())
            {
                // The Point is borrowed from a shared pool and freed right after processing, so
                // onProcessingTouchEvent and its callees must not keep it.
                final ObjectPool cgPointPool = PoolManager.getInstance().getCGPointPool();
                final Point pointLoc = (Point)cgPointPool.get();

                GameDirector.sharedDirector().convertToGL(event.getX(pointerIndex), event.getY(pointerIndex), pointLoc);

                isHit = onProcessingTouchEvent(action, pointLoc);
                cgPointPool.free(pointLoc);
            }
        }

        return isHit;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Making the layer visible reloads values, so a layer shown again after lazyHide reflects
        // current settings.
        super.setVisible(visible);
        if (visible)
        {
            initValues();
        }
    }
}
