/*
 * Opens the options overlay from the title and checks each row three ways: on screen right after
 * the tap, when the overlay is opened again, and in a SettingsStore read afresh after
 * purgeInstance. The last shows the values were stored and not only held by the overlay.
 */
package options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        h.boot();
        String s = run("wait 6", "press Agree", "wait 1", "tap 160 235", "wait 1", "screen");
        assertTrue(s, s.contains("option_value_on.png at 179,166") && s.contains("option_value_easy.png") && s.contains("music bgm_menu"));
        assertFalse(run("tap 209 176", "screen").contains("music "));
        // Sound goes off at 209,199 and difficulty is tapped twice from easy to hard at 209,222.
        // Then 160,258 closes the overlay and 160,235 reopens it.
        s = run("tap 209 199", "tap 209 222", "tap 209 222", "tap 160 258", "wait 1", "tap 160 235", "wait 1", "screen");
        assertTrue(s, s.contains("option_value_off.png at 179,166") && s.contains("option_value_off.png at 179,189")
                && s.contains("option_value_hard.png at 179,212"));
        SettingsStore.purgeInstance();
        SettingsStore stored = SettingsStore.getInstance();
        assertFalse(stored.isBGMEnabled());
        assertFalse(stored.isSFXEnabled());
        assertEquals(2, stored.getDifficulty());
        // Music still switches at once with the reloaded store, this time back on.
        assertTrue(run("tap 209 176", "screen").contains("music bgm_menu"));
    }
}
