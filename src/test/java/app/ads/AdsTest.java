/*
 * Robolectric tests of the ad flow from boot through consent. The Host driver boots SceneActivity
 * and runs text commands such as wait, press, tap, back and screen. Assertions read the Ads log
 * tag, the banner container's gravity and the activity's interstitial flag. Before each step that
 * draws a random number, roll moves the shadow clock to a millisecond whose seeded roll passes.
 * quit shuts the host down after every test.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import app.Ids;
import app.bluetooth.SceneActivity;
import com.google.android.gms.ads.AdView;
import host.Host;
import java.time.Duration;
import java.util.function.IntPredicate;
import kotlin.random.RandomKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

// app.bluetooth is instrumented so SceneActivity's dice (Random seeded with System.currentTimeMillis) read the host clock.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {Host.Adapter.class, Host.Device.class}, instrumentedPackages = "app.bluetooth")
public class AdsTest {
    final Host h = new Host();
    SceneActivity a;

    @After
    public void quit() {
        h.quit();
    }

    // Moves the clock to the next millisecond whose roll of 1..10 passes.
    static void roll(IntPredicate ok) {
        // Tries seeds t, t+1, … until a Kotlin Random seeded with that value gives a passing first
        // nextInt(1, 11), a number from 1 to 10. d counts the milliseconds needed.
        long t = ShadowSystem.currentTimeMillis(), d = 0;
        while (!ok.test(RandomKt.Random(t + d).nextInt(1, 11))) {
            d++;
        }
        // idleFor advances the shadow clock by d milliseconds and runs the main-looper tasks that
        // fall due, so the activity's next seed is t+d.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d));
    }

    void start(IntPredicate fetch) throws Exception {
        roll(fetch);
        a = (SceneActivity) h.boot();
        h.exec("wait 5");
        h.exec("press Agree");
    }

    static int shown(String what) {
        // Counts Ads log lines containing the phrase; an ad shown twice counts 2.
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.contains(what)).count();
    }

    int banner() {
        View c = a.findViewById(Ids.bannerContainer);
        // Masks off the horizontal bits, so the result is TOP or BOTTOM whatever horizontal
        // gravity is set; 0 means the banner is hidden.
        return c.getVisibility() == View.VISIBLE ? ((FrameLayout.LayoutParams) c.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK : 0;
    }

    @Test
    public void startRunsThroughConsentAndAdSdkToTheMenu() throws Exception {
        // An odd roll leads to no app-open ad, leaving the banner AdView shown and the title menu
        // on screen.
        start(r -> r % 2 == 1);
        View ad = ((ViewGroup) a.findViewById(Ids.bannerPlaceholder)).getChildAt(0);
        assertTrue(ad instanceof AdView && ad.isShown());
        assertEquals(0, shown("app open"));
        assertTrue(h.exec("screen").contains("button_single_play"));
    }

    @Test
    public void bannerAtBottomOnMenuAtTopInGame() throws Exception {
        start(r -> true);
        // From the title menu, one tap at this point and then another at the same point start a
        // game; GamesTest uses the same sequence.
        h.exec("tap 160 184");
        h.exec("wait 1");
        assertEquals(Gravity.BOTTOM, banner());
        h.exec("tap 160 184");
        // In a game the banner moves to the top. Back opens the pause screen, and its button at
        // 160,244 returns to the menu, where the banner goes back to the bottom.
        assertEquals(Gravity.TOP, banner());
        h.exec("wait 3");
        h.exec("back");
        h.exec("tap 160 244");
        assertEquals(Gravity.BOTTOM, banner());
    }

    @Test
    public void interstitialLoadedOnPauseShowsOnExit() throws Exception {
        start(r -> true);
        h.exec("tap 160 184");
        h.exec("wait 1");
        h.exec("tap 160 184");
        h.exec("wait 3");
        // A roll below 9 makes pausing load no interstitial; the second back resumes the game.
        roll(r -> r < 9);
        h.exec("back");
        assertFalse(a.isInterstitialAdLoaded());
        h.exec("back");
        // Only a roll of 9 or 10 loads the interstitial on this pause. It stays unshown until the
        // exit button is tapped, which shows it once, clears the flag and lands on the screen with
        // button_new_game.
        roll(r -> r >= 9);
        h.exec("back");
        assertTrue(a.isInterstitialAdLoaded());
        assertEquals(0, shown("interstitial"));
        h.exec("tap 160 244");
        assertEquals(1, shown("interstitial"));
        assertFalse(a.isInterstitialAdLoaded());
        assertTrue(h.exec("screen").contains("button_new_game"));
    }

    @Test
    public void loadedFullScreenAdShowsBeforeTheScene() throws Exception {
        // An even roll leads to an app-open ad shown once before the title menu.
        start(r -> r % 2 == 0);
        assertEquals(1, shown("app open"));
        assertTrue(h.exec("screen").contains("button_single_play"));
    }

    @Test
    public void restartFetchesThenShowsFullScreenAd() throws Exception {
        start(r -> r % 2 == 1);
        for (int i = 0; i < 2; i++) {
            // With rolls of 3 or less, two restarts give exactly one app-open ad, and the banner
            // stays at the bottom.
            roll(r -> r <= 3);
            InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
        }
        assertEquals(1, shown("app open"));
        assertEquals(Gravity.BOTTOM, banner());
    }
}
