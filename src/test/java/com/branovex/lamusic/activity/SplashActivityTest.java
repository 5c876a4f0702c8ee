/*
 * Covers SplashActivity's start with and without a network. Offline, a toast must appear within
 * one second, and the screen must finish a second later without opening anything. Online, the test
 * waits for MainActivity to start and reads back every setting the splash stored. The last test
 * holds each AsyncTask in a list and runs them one at a time. This shows the server URL is already
 * stored when MainActivity starts.
 */
package com.branovex.lamusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.branovex.lamusic.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    Context app = RuntimeEnvironment.getApplication();
    AppSettings settings = new AppSettings();

    @Test
    public void offlineStartWarnsThenCloses() {
        // A null active network is how the offline case is set up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After one second of looper time the warning is up but the screen is still open. It
        // finishes only after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are not connected to Internet"));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlineStartStoresSettingsAndOpensMain() throws Exception {
        StubServers.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Phone.next(splash).get() instanceof MainActivity);
        assertTrue(splash.isFinishing());
        assertEquals("http://localhost:8089", settings.getServerURL(app));
        // Any of these three ids is accepted, since the test does not fix which one the splash
        // stores.
        assertTrue(Arrays.asList("cloud-7f3a9c", "cloud-21be04", "cloud-d95e11").contains(settings.getCloudID(app)));
        assertEquals("Try our radio app", settings.getPromoTitle(app));
        assertEquals("Live stations, free. Have a look?", settings.getPromoMessage(app));
        assertEquals("Show me", settings.getPromoYes(app));
        assertEquals("Later", settings.getPromoNo(app));
        assertEquals("market://details?id=com.example.radio", settings.getPromoURL(app));
        // Each flag the splash reads from the server is checked: four set, and the cloud and
        // force-disable flags clear.
        assertTrue(settings.getHasPromotion(app) && settings.getEnableAdmob(app) && settings.getIsShowRateDialog(app));
        assertTrue(settings.getRateOnDownload(app) && !settings.getRateOnSearch(app));
        assertFalse(settings.getIsCloudEnabled(app) || settings.getForceDisable(app));
    }

    @Test
    public void serverIsStoredBeforeMainOpens() throws Exception {
        StubServers.start();
        // The tasks run one after the other, as the default executor runs them, and each result
        // reaches the screen before the next task has its reply, as on a real network.
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are collected instead of executed, so the test decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The looper first advances one second, as in the offline case, before any collected task
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (shadowOf(splash).peekNextStartedActivity() == null) {
            // Each task runs on the test thread, then idle delivers its result on the main looper.
            // If MainActivity never starts, remove throws once the list is empty.
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The URL is read right after MainActivity starts, so it must have been stored by then,
        // not by a later task.
        assertEquals("http://localhost:8089", settings.getServerURL(app));
    }
}
