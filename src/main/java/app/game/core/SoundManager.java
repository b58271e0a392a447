package app.game.core;

import android.content.Context;
import android.media.MediaPlayer;

import app.engine.SoundEngine;
import com.quavatia.babara.block.R;

/**
 * Sound manager
 */
public class SoundManager {

    /**
     * Volatile with double-checked locking in getInstance, so other threads see a fully built
     * instance.
     */
    private static volatile SoundManager instance = null;

    private Context context = null;

    private SoundEngine engine = null;

    private MediaPlayer bgmPlayer = null;

    private SettingsStore settings = null;

    private int currentBgmId = -1;

    /**
     * No-op when the requested track is already current, so playback keeps its position.
     */
    private void switchBgm(int resId) {
        if (currentBgmId != resId) {
            currentBgmId = resId;
            try {
                if (bgmPlayer != null) {
                    // The old player is freed before a new one is created.
                    bgmPlayer.reset();
                    bgmPlayer.release();
                    bgmPlayer = null;
                }
                // Any failure here is swallowed and leaves bgmPlayer null, so playBgm then does
                // nothing.
                bgmPlayer = MediaPlayer.create(context, currentBgmId);
                bgmPlayer.setLooping(true);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Requires init first, since settings and engine are set there.
     */
    private void playSound(int resId) {
        if (settings.isSFXEnabled())
            engine.playEffect(context, resId);
    }

    private SoundManager() {
    }

    /**
     * Method to get unique instance of sound manager
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null)
                    instance = new SoundManager();
            }
        }
        return instance;
    }

    /**
     * Frees players and effects before dropping the instance.
     */
    public static void purgeInstance() {
        synchronized (SoundManager.class) {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        }
    }

    /**
     * Method to initialize the sound manager
     *
     * @param context Context
     */
    public void init(Context context) {
        // Must run before any play method; stores the application context and preloads effects.
        this.context = context.getApplicationContext();
        settings = SettingsStore.getInstance();
        loadSFX();
    }

    /**
     * Method to load sound effects for later use
     */
    public void loadSFX() {
        // Preloads only once; release clears engine so a later init loads them again.
        if (engine == null) {
            engine = SoundEngine.sharedEngine();
            // the raw resources played by the play*Sound methods
            engine.preloadEffect(context, R.raw.block_drop);
            engine.preloadEffect(context, R.raw.block_pop);
            engine.preloadEffect(context, R.raw.bonus);
            engine.preloadEffect(context, R.raw.block_up);
            engine.preloadEffect(context, R.raw.game_ready);
            engine.preloadEffect(context, R.raw.game_go);
            engine.preloadEffect(context, R.raw.game_over);
            engine.preloadEffect(context, R.raw.button_click);
        }
    }

    /**
     * Method to pause the background music
     */
    public void pauseBgm() {
        if (bgmPlayer != null && bgmPlayer.isPlaying())
            bgmPlayer.pause();
    }

    /**
     * Method to play background music
     *
     * @param isMenu {@code true} for the menu music, {@code false} for the in-game music
     */
    public void playBgm(boolean isMenu) {
        // Switching mode swaps the track; the same mode resumes a paused player where it stopped.
        switchBgm(isMenu ? R.raw.bgm_menu : R.raw.bgm_game);
        if (bgmPlayer != null && !bgmPlayer.isPlaying())
            bgmPlayer.start();
    }

    /**
     * Method to play block drop sound effect
     */
    public void playBlockDropSound() {
        playSound(R.raw.block_drop);
    }

    /**
     * Method to play block pop sound effect
     */
    public void playEldeTecSound() {
        playSound(R.raw.block_pop);
    }

    /**
     * Method to play block up sound effect
     */
    public void playBlockUpSound() {
        playSound(R.raw.block_up);
    }

    /**
     * Method to play bonus sound effect
     */
    public void playBonusSound() {
        playSound(R.raw.bonus);
    }

    /**
     * Method to play button clic sound effect
     */
    public void playButtonClickSound() {
        playSound(R.raw.button_click);
    }

    /**
     * Method to play game over sound effect
     */
    public void playGameOverSound() {
        playSound(R.raw.game_over);
    }

    /**
     * Method to play game go sound effect
     */
    public void playGoSound() {
        playSound(R.raw.game_go);
    }

    /**
     * Method to play background music previously paused
     *
     * @param isMenu {@code true} for the menu music, {@code false} for the in-game music
     */
    public void playPauseBgm(boolean isMenu) {
        // The setting is read on each call, so toggling it takes effect here.
        if (settings.isBGMEnabled())
            playBgm(isMenu);
        else
            pauseBgm();
    }

    /**
     * Method to play game ready sound effect
     */
    public void playReadySound() {
        playSound(R.raw.game_ready);
    }

    /**
     * Method to release the sound manager
     */
    public void release() {
        if (engine != null) {
            // Effects are freed before the shared engine is purged.
            engine.releaseAllEffects();
            SoundEngine.purgeSharedEngine();
            engine = null;
        }
        releaseBgm();
        // After release, init is needed again before playing anything.
        context = null;
    }

    /**
     * Method to release the music resources previously loaded
     */
    public void releaseBgm() {
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
            currentBgmId = -1;
        }
    }

    /**
     * Method to play button clic sound effect
     *
     * @param enabled Sound effects should be played or not
     */
    public void playButtonClickSound(boolean enabled) {
        // Skips the SFX setting; the caller decides whether to play.
        if (enabled)
            engine.playEffect(context, R.raw.button_click);
    }

}
