/*
 * Checks Play Core update and review calls through the PlayCore log tag. The first boot, which
 * only agrees to the notice, logs neither. Each later boot logs one more review request, the
 * update listener is registered once across both, and the stored day equals today's day of the
 * month.
 */
package com.quavatia.babara.manager;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import host.Host;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {Host.Adapter.class, Host.Device.class})
public class UpdateCheckTest {
    final Host h = new Host();

    @After
    public void quit() {
        h.quit();
    }

    // Counts matching log lines since the test began, so the counts add up across boots.
    static long playCore(String what) {
        return ShadowLog.getLogsForTag("PlayCore").stream().filter(l -> l.msg.contains(what)).count();
    }

    @Test
    public void updateCheckOnceADayReviewOnEachStartAfterTheNotice() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_update", 0);
        h.boot();
        h.exec("wait 5");
        h.exec("press Agree");
        assertEquals(0, playCore("AppUpdate") + playCore("Review"));
        for (int i = 0; i < 2; i++) {
            h.boot();
            h.exec("wait 5");
            assertEquals(1, playCore("registerListener"));
            assertEquals(i + 1, playCore("requestInAppReview"));
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), prefs.getInt("day", 0));
        }
    }
}
