/*
 * Robolectric tests of the cloud flag in AppSettings. Turning it on latches it, so a later false
 * still reads true, even through a fresh instance, until force-disable turns it off. Turning it on
 * while force-disabled leaves no latch behind.
 */
package com.branovex.lamusic.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    Context app = RuntimeEnvironment.getApplication();
    AppSettings settings = new AppSettings();

    @Test
    public void enablingLatchesCloudUntilForceDisable() {
        assertFalse(settings.getIsCloudEnabled(app));
        settings.setIsCloudEnabled(app, true);
        settings.setIsCloudEnabled(app, false);
        // A new AppSettings also reads true, so the latch lives in state reached through the
        // Context, not in the instance.
        assertTrue(new AppSettings().getIsCloudEnabled(app));
        settings.setForceDisable(app, true);
        assertFalse(settings.getIsCloudEnabled(app));
    }

    @Test
    public void enablingUnderForceDisableSetsNoLatch() {
        settings.setForceDisable(app, true);
        settings.setIsCloudEnabled(app, true);
        // While force-disabled, the value that was set is still read back.
        assertTrue(settings.getIsCloudEnabled(app));
        settings.setForceDisable(app, false);
        settings.setIsCloudEnabled(app, false);
        // The latch check: with force-disable cleared, false now reads false.
        assertFalse(settings.getIsCloudEnabled(app));
    }
}
