/*
 * Plays one game through the app's own screens. newGame() agrees to the notice and taps into a new
 * game, and game() finds the GameScene among the running scene's children so the tests can read
 * its score, level, board and blocks directly. drop() fixes the block after the next one before
 * tapping a lane, which makes the stacks predictable. state() flattens the game into one string
 * for comparing a continued game with the saved one.
 */
package app.eldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.engine.GameDirector;
import app.game.core.SettingsStore;
import app.game.core.SoundManager;
import app.engine.OverlayView;
import host.Host;

// The single game driven like a user: lane taps, pops and labels, level up, pause, save and continue, game over.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GameSceneTest {
    private final Host h = new Host();
    private GameScene g;
    private Activity activity;

    @Before
    public void newGame() throws Exception {
        activity = h.boot();
        // The first tap at 160,184 opens the menu with New Game and the second starts the game, as
        // the startup test's menu checks show.
        run("wait 6", "press Agree", "wait 1", "tap 160 184", "wait 1", "tap 160 184", "wait 3");
        g = game();
    }

    @After
    public void quit() {
        h.quit();
    }

    /**
     * Searched afresh on each call, so after Continue the restored scene is read from the running
     * scene. Gives null when no GameScene is showing.
     */
    static GameScene game() {
        for (OverlayView c : GameDirector.sharedDirector().getRunningScene().getChildren()) {
            if (c instanceof GameScene) {
                return (GameScene) c;
            }
        }
        return null;
    }

    String run(String... commands) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String c : commands) {
            out.append(h.exec(c));
        }
        return out.toString();
    }

    // Sends the falling block down lane 1-3; the block after the next one is of type next.
    String drop(int lane, int next) throws Exception {
        g.sidePanel.setNextBlock(next);
        return run("tap " + (32 + 64 * lane) + " 450", "wait 0.4", "screen");
    }

    // Alternating blocks down lane 2 until the board is full.
    void stack() throws Exception {
        for (int i = 0; i < 20 && !g.gameOver; i++) {
            drop(2, i % 2);
        }
    }

    static String state(GameScene s) {
        // Holds score, level, dropSpeed, the next block, the falling block as type@column,row,
        // then every cell column by column and the three hold slots. Two games with equal strings
        // agree in all of these.
        StringBuilder b = new StringBuilder(s.score + " " + s.level + " " + s.dropSpeed + " " + s.sidePanel.getNextBlock() + " "
                + s.currentBlock.blockType + "@" + s.currentBlock.column + "," + s.currentBlock.row + " |");
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < s.board.getHorizontalCount(); r++) {
                b.append(' ').append(s.board.getCubeBlock(c, r));
            }
        }
        for (int i = 0; i < 3; i++) {
            b.append(" h").append(s.itemHoldPane.getHoldItem(i));
        }
        return b.toString();
    }

    @Test
    public void lanePopsScoreWithComboAndClearBonusThenLevelUp() throws Exception {
        // (r + 1) % 4 always differs from r (for example r = 3 gives 0), so the drops below mix
        // two types.
        int r = g.currentBlock.blockType, b = (r + 1) % 4;
        drop(1, r);
        drop(1, b);
        String s = drop(3, b);
        assertTrue(s, s.contains(" at 115,368") && s.contains(" at 175,398"));
        drop(3, r);
        drop(1, b);
        // An earlier pop left the score at 3; the last drop adds 103, shown with the combo and
        // clear-bonus labels and the total as text.
        assertEquals(3, g.score);
        s = drop(3, r);
        assertEquals(106, g.score);
        assertTrue(s, s.contains("label_combo.png") && s.contains("label_clear_bonus.png") && s.contains("text 106 "));
        for (int i = 0; i < 9; i++) {
            s = drop(1, r);
            assertTrue(s, s.contains("block_" + (g.sidePanel.getNextBlock() + 1) + ".png at 218,58"));
        }
        // After nine more drops in lane 1 the game is at level 2 with dropSpeed 0.47, compared as
        // a float within 1e-4.
        assertEquals(2, g.level);
        assertEquals(0.47f, g.dropSpeed, 1e-4f);
        assertTrue(s, s.contains("label_level_up.png") && s.contains("text 265 "));
        assertTrue(drop(2, r).contains(" at 145,398"));
    }

    @Test
    public void speakerButtonsSwitchMusicAndSoundOff() throws Exception {
        assertTrue(h.exec("screen").contains("music bgm_game"));
        assertFalse(run("tap 79 332", "screen").contains("music "));
        assertTrue(run("tap 79 374", "screen").contains("button_speaker_effect_off.png"));
        assertFalse(SettingsStore.getInstance().isSFXEnabled());
        SoundManager.getInstance().releaseBgm();
        assertTrue(run("tap 79 332", "screen").contains("music bgm_game"));
    }

    @Test
    public void pauseByButtonOrBackStopsTheBlockUntilResumed() throws Exception {
        // A pause is detected by the falling block's row staying the same through a second of
        // waiting. Back resumes from the button's pause, a second back pauses, and 160,284 resumes
        // from the overlay.
        h.exec("tap 79 415");
        int row = g.currentBlock.row;
        assertTrue(run("wait 1", "screen").contains("label_paused.png"));
        assertEquals(row, g.currentBlock.row);
        assertFalse(run("back", "wait 1", "screen").contains("label_paused.png"));
        assertTrue(g.currentBlock.row > row);
        h.exec("back");
        row = g.currentBlock.row;
        assertTrue(run("wait 1", "screen").contains("label_paused.png"));
        assertEquals(row, g.currentBlock.row);
        assertFalse(run("tap 160 284", "wait 1", "screen").contains("label_paused.png"));
        assertTrue(g.currentBlock.row > row);
    }

    @Test
    public void saveAndExitThenContinueRestoresTheGame() throws Exception {
        // Three drops (one setting 14 as a coming block), the tap at 237,320 and a direct pop of
        // 15 give a positive score and 14 in a hold slot, which the check before saving requires.
        int r = g.currentBlock.blockType;
        drop(1, r);
        drop(1, r);
        drop(1, 14);
        run("tap 237 320", "wait 0.4");
        drop(2, 3);
        g.onBoardBlockPops(0, null, false, 15);
        h.exec("back");
        String before = state(g);
        assertTrue(before, g.score > 0 && before.contains("h14"));
        // 160,214 saves from the pause overlay and returns to a menu whose Continue is enabled.
        // 160,209 then continues, and the state string must equal the one taken before saving.
        String s = run("tap 160 214", "wait 1", "screen");
        assertTrue(s, s.contains("toast Game saved.") && s.contains("button_continue.png at"));
        s = run("tap 160 209", "wait 1", "screen");
        assertEquals(before, state(game()));
        assertTrue(s, s.contains("hold_item_1.png") && s.contains("text " + g.score + " "));
        run("back", "tap 160 214", "wait 1");
        // The save file is looked for in external files first, then internal. Halving its length
        // must make Continue fail with a toast.
        File saved = new File(activity.getExternalFilesDir(null), "data.cgd");
        if (!saved.exists()) {
            saved = new File(activity.getFilesDir(), "data.cgd");
        }
        try (RandomAccessFile f = new RandomAccessFile(saved, "rw")) {
            f.setLength(f.length() / 2);
        }
        s = run("tap 160 209", "wait 1", "screen");
        assertTrue(s, s.contains("toast The saved game could not be loaded."));
    }

    @Test
    public void gameOverOffersSubmitOnlyForPositiveScore() throws Exception {
        // The first game over has score 0, so Submit is disabled. 160,244 starts again, three
        // drops earn points, and the second game over enables Submit.
        stack();
        String s = run("wait 1", "screen");
        assertTrue(s, s.contains("label_game_over.png") && s.contains("button_submit_score.png disabled"));
        run("tap 160 244", "wait 3");
        assertFalse(g.gameOver);
        int r = g.currentBlock.blockType;
        drop(1, r);
        drop(1, r);
        drop(1, 0);
        assertTrue(g.score > 0);
        stack();
        s = run("wait 1", "screen");
        assertTrue(s, s.contains("label_game_over.png") && s.contains("button_submit_score.png at"));
        assertTrue(run("tap 160 284", "wait 1", "screen").contains("button_new_game.png"));
    }
}
