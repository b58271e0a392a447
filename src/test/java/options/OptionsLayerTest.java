package options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import app.game.core.SettingsStore;
import host.Host;

// The options overlay: each row stores its setting, the overlay shows the stored values again, music follows at once.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OptionsLayerTest {
    private final Host h = new Host();

    @After
    public void quit() {
        h.quit();
    }

    String run(String... commands) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String c : commands) {
            out.append(h.exec(c));
        }
        return out.toString();
    }

    @Test
    public void rowsStoreSettingsShownAgainAndSwitchMusicAtOnce() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        h.boot();
        String s = run("wait 6", "press Agree", "wait 1", "tap 160 235", "wait 1", "screen");
        assertTrue(s, s.contains("option_value_on.png at 179,166") && s.contains("option_value_easy.png"));
        ShadowMediaPlayer music = players.get(players.size() - 1);
        assertEquals(State.STARTED, music.getState());
        h.exec("tap 209 176");
        assertEquals(State.PAUSED, music.getState());
        s = run("tap 209 199", "tap 209 222", "tap 209 222", "tap 160 258", "wait 1", "tap 160 235", "wait 1", "screen");
        assertTrue(s, s.contains("option_value_off.png at 179,166") && s.contains("option_value_off.png at 179,189")
                && s.contains("option_value_hard.png at 179,212"));
        SettingsStore.purgeInstance();
        SettingsStore stored = SettingsStore.getInstance();
        assertFalse(stored.isBGMEnabled());
        assertFalse(stored.isSFXEnabled());
        assertEquals(2, stored.getDifficulty());
        h.exec("tap 209 176");
        assertEquals(State.STARTED, music.getState());
    }
}
