package com.branovex.lamusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone's part in a run: the main looper's clock and the starting of the next screen. */
public class Phone {

    /** Runs the main looper, 50 ms of its clock at a time, while background tasks work, until done. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Waits until the activity starts another, and launches that one as the phone would. */
    public static ActivityController<? extends Activity> next(Activity from) throws Exception {
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return launch(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
