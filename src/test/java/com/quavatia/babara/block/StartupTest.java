/*
 * Drives the app from a cold start as a user would and checks what the screen command reports: the
 * permissions notice, the title with menu music, ad consent, the exit dialog, the game menus,
 * help, about, the app list and sharing. start() boots and keeps the notice screen, title() agrees
 * to it, and restart() starts the app again within the same test. stop() also resets the static
 * ConsentInformation switches, so one test's consent setup cannot reach the next.
 */
package com.quavatia.babara.block;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import host.AppListServer;
import host.Host;

// Start-up, the menus, the exit dialog, help, about, the app list and share, driven like a user.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartupTest {
    private final Host h = new Host();
    private final AppListServer server = new AppListServer();
    private String notice;

    @Before
    public void start() throws Exception {
        h.boot();
        notice = run("wait 6", "screen");
    }

    @After
    public void stop() {
        h.quit();
        server.stop();
        ConsentInformation.adsAllowed = true;
        ConsentInformation.failure = null;
    }

    private String run(String... commands) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String c : commands) {
            out.append(h.exec(c));
        }
        return out.toString();
    }

    private String title() throws Exception {
        return run("press Agree", "wait 2", "screen");
    }

    // Frames until the screen shows text (the app list loads on a thread of its own).
    private String until(String text) throws Exception {
        String s = h.exec("screen");
        // 300 frames bound the wait; if the text never shows, the last screen is returned and the
        // assertion prints it.
        for (int i = 0; i < 300 && !s.contains(text); i++) {
            h.frame();
            s = h.exec("screen");
        }
        return s;
    }

    private String restart() throws Exception {
        return run("restart", "wait 6", "screen");
    }

    @Test
    public void startsThroughNoticeToTitleWithMenuMusic() throws Exception {
        assertTrue(notice, notice.contains("text Permissions") && notice.contains("button Agree"));
        String s = title();
        assertTrue(s, s.contains("image images/bg_middle.png at 0,0 size 320x470") && s.contains("images/title_main.png")
                && s.contains("images/button_single_play.png") && s.contains("images/button_share.png"));
        assertTrue(s, !s.contains("dialog") && s.contains("music bgm_menu"));
        s = restart();
        // After a restart the title comes straight up with no dialog, so an agreed notice is
        // remembered.
        assertTrue(s, !s.contains("dialog") && s.contains("images/button_single_play.png"));
    }

    @Test
    public void declinedOrFailedConsentStartsWithoutAds() throws Exception {
        title();
        // Refused consent, and then a FormError, must both still reach the title and show no
        // banner.
        ConsentInformation.adsAllowed = false;
        String s = restart();
        assertTrue(s, s.contains("images/button_single_play.png") && !s.contains("banner at"));
        ConsentInformation.failure = new FormError(2, "offline");
        s = restart();
        assertTrue(s, s.contains("images/button_single_play.png") && !s.contains("banner at"));
    }

    @Test
    public void declinedNoticeFinishesAndIsNotRemembered() throws Exception {
        assertTrue(run("press Quit", "screen").contains("activity finished"));
        // Quit finishes the activity without remembering the choice, so the next start shows the
        // notice again.
        assertTrue(restart().contains("text Permissions"));
    }

    @Test
    public void backOnTitleAsksToExitAndYesFinishes() throws Exception {
        title();
        String s = run("back", "screen");
        assertTrue(s, s.contains("Quit Block Drop?"));
        assertTrue(run("press Quit", "screen").contains("activity finished"));
    }

    @Test
    public void menusAndBackKeyReturnToTitle() throws Exception {
        title();
        // Continue starts disabled. The last chain starts a game, backs into the pause overlay and
        // saves with 160,214, after which Continue is enabled.
        String s = run("tap 160 184", "wait 1", "screen");
        assertTrue(s, s.contains("button_new_game.png") && s.contains("button_continue.png disabled")
                && s.contains("button_leaderboard.png") && s.contains("button_sign_in.png"));
        assertTrue(run("back", "wait 1", "screen").contains("button_single_play.png"));
        s = run("tap 160 210", "wait 1", "screen");
        assertTrue(s, s.contains("button_create_game.png") && s.contains("button_join_game.png"));
        assertTrue(run("back", "wait 1", "screen").contains("button_single_play.png"));
        s = run("tap 160 184", "wait 1", "tap 160 184", "wait 4", "back", "wait 1", "tap 160 214", "wait 1", "screen");
        assertTrue(s, s.contains("button_continue.png at"));
    }

    @Test
    public void helpOpensAndBackCloses() throws Exception {
        title();
        String s = run("tap 160 261", "wait 1", "screen");
        assertTrue(s, s.contains("text Help") && s.contains("Three equal blocks"));
        assertTrue(run("press Back", "screen").contains("button_single_play.png"));
    }

    @Test
    public void aboutBackReturnsToSamePanel() throws Exception {
        title();
        // About is opened at 20,20 from the create/join panel; its button at 160,376 must go back
        // to that panel, not to the title.
        String s = run("tap 160 210", "wait 1", "tap 20 20", "wait 1", "screen");
        assertTrue(s, s.contains("text Block Drop 1.0") && !s.contains("button_create_game.png"));
        assertTrue(run("tap 160 376", "wait 1", "screen").contains("button_create_game.png"));
    }

    @Test
    public void appListShowsServerRowsAndOpensStore() throws Exception {
        // The server must run before the list opens. Its two rows come from AppListServer, and
        // pressing one opens the store page of that row's package.
        server.start();
        title();
        h.exec("tap 300 20");
        String s = until("row Example App Two");
        assertTrue(s, s.contains("text More games") && s.contains("row Example App One"));
        s = run("press Example App One", "screen");
        assertTrue(s, s.contains("activity market://details?id=com.example.blocks.one"));
    }

    @Test
    public void appListUnreachableShowsError() throws Exception {
        // No server is started here, so the list fetch fails and the error text must appear.
        title();
        h.exec("tap 300 20");
        String s = until("The app list could not be loaded.");
        assertTrue(s, s.contains("text Error"));
    }

    @Test
    public void shareOpensChooser() throws Exception {
        title();
        String s = run("tap 160 20", "wait 1", "screen");
        // The package id sits URL-encoded in the shared text, where %3D stands for '='.
        assertTrue(s, s.contains("action=android.intent.action.CHOOSER") && s.contains("action=android.intent.action.SEND")
                && s.contains("id%3Dcom.quavatia.babara.block"));
    }
}
