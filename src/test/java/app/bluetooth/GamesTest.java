/*
 * Robolectric tests of leaderboard and achievement calls. Each test boots through consent to the
 * main menu. Leaderboard launches are read as started-for-result intents, and submissions and
 * unlocks are read from the Games log tag. playToGameOver reaches the private game scene by
 * reflection to report block pops, then drops blocks in one lane until the game-over label
 * appears.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.eldetec.GameScene;
import host.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {Host.Adapter.class, Host.Device.class})
public class GamesTest {
    // The expected launch: the intent action, a space, then the leaderboardId extra, as
    // leaderboardOpened joins them.
    static final String BOARD = "com.google.android.gms.games.SHOW_LEADERBOARD leaderboard_best_score";
    final Host h = new Host();
    Activity a;

    @Before
    public void mainMenu() throws Exception {
        // Five seconds covers startup before the consent dialog; after Agree, the tap at 160,184
        // leaves the title menu.
        a = h.boot();
        h.exec("wait 5");
        h.exec("press Agree");
        h.exec("tap 160 184");
        h.exec("wait 1");
    }

    @After
    public void quit() {
        h.quit();
    }

    String leaderboardOpened() {
        // Takes the next recorded launch off the shadow activity's list, so each call sees a
        // launch only once; null when nothing was started.
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        return i == null ? null : i.intent.getAction() + " " + i.intent.getStringExtra("leaderboardId");
    }

    static String games() {
        StringBuilder s = new StringBuilder();
        // Joins every Games log line with a trailing newline, so the assertions can match the
        // whole log exactly.
        ShadowLog.getLogsForTag("Games").forEach(l -> s.append(l.msg).append('\n'));
        return s.toString();
    }

    // New game; each reported pop of 15 blocks scores and raises the level by one; then lane 2 until game over.
    void playToGameOver(int pops) throws Exception {
        h.exec("tap 160 184");
        h.exec("wait 3");
        // Reads the activity's private gameScene field, so the pops below reach the running game
        // without touch input.
        GameScene scene = ReflectionHelpers.getField(a, "gameScene");
        for (int i = 0; i < pops; i++) {
            // Each call reports one pop of 15 blocks; the flags and null are passed as they stand.
            scene.onBoardBlockPops(0, null, false, 15);
        }
        // The cap of 100 taps keeps the loop finite if the game-over label never appears; each
        // pass checks the screen before tapping lane 2 at 160,445.
        for (int i = 0; i < 100 && !h.exec("screen").contains("label_game_over"); i++) {
            h.exec("tap 160 445");
        }
        h.exec("wait 1");
    }

    @Test
    public void leaderboardAsksForSignInThenOpens() throws Exception {
        // The first tap asks for sign-in and still opens the board; afterwards the sign-in button
        // is gone.
        h.exec("tap 160 236");
        h.exec("wait 1");
        assertEquals(BOARD, leaderboardOpened());
        assertFalse(h.exec("screen").contains("button_sign_in"));
        // Tapping again opens the board a second time, which shows the launch does not depend on
        // the first request.
        h.exec("tap 160 236");
        h.exec("wait 1");
        assertEquals(BOARD, leaderboardOpened());
    }

    @Test
    public void gameOverSubmitsPositiveScoreAndOpensLeaderboard() throws Exception {
        playToGameOver(1);
        h.exec("tap 160 214");
        h.exec("wait 1");
        // The whole Games log must be exactly one line, with a score that starts with a non-zero
        // digit, so a zero score or an extra log line fails.
        assertTrue(games(), games().matches("score [1-9]\\d* submitted to leaderboard_best_score\n"));
        assertEquals(BOARD, leaderboardOpened());
        assertFalse(h.exec("screen").startsWith("dialog"));
    }

    @Test
    public void signInTurnsSignInIntoBackAndLevelTenUnlocksAchievements() throws Exception {
        // Tapping sign-in replaces that button: back is drawn at 110,249, and nothing is left at
        // 110,275.
        h.exec("tap 160 262");
        h.exec("wait 1");
        String s = h.exec("screen");
        assertTrue(s, !s.contains("button_sign_in") && s.contains("button_back.png at 110,249") && !s.contains("at 110,275"));
        // Nine pops take the level up to ten, and the Games log must then hold only the
        // achievement unlock, with no score line, because no board is opened.
        playToGameOver(9);
        assertEquals("achievement unlocked achievement_10_lines\n", games());
    }
}
