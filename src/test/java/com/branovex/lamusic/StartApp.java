/*
 * start launches the launcher intent and hands the first screen to show. Phone.next then waits for
 * the next started screen and launches it. That second screen goes to show too, along with any
 * dialog still showing over it. show prints the visible non-empty texts, depth-first through
 * print, and renders the decor view to a PNG through save.
 */
package com.branovex.lamusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubs.StubServers;

/**
 * The app's start, outside the test suite (mvn test -Dtest=StartApp): launches the app as the
 * launcher does, with the stand-in servers running, and shows each screen it reaches as text and
 * as target/screen-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the first screen is whichever
        // activity the manifest declares as launcher.
        Activity screen = Phone.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
        show(1, screen, null);
        screen = Phone.next(screen).get();
        // Only the latest dialog is reported, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        show(2, screen, dialog != null && dialog.isShowing() ? dialog : null);
    }

    static void show(int number, Activity screen, Dialog dialog) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("Screen " + number + ": " + name);
        print(screen.getWindow().getDecorView());
        save(screen.getWindow().getDecorView(), "target/screen-" + number + "-" + name + ".png");
        if (dialog != null) {
            System.out.println("Dialog over " + name + ":");
            print(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), "target/screen-" + number + "-" + name + "-dialog.png");
        }
    }

    static void print(View view) {
        // Returning here skips the whole subtree, since a hidden view hides its children as well.
        if (!view.isShown()) return;
        // TextView and subclasses such as Button print their class and text, indented two spaces.
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    static void save(View view, String file) throws Exception {
        // The bitmap uses the view's laid-out size. A view with width or height 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The stream closes even when compress fails. The path is relative to the working
        // directory, so a missing target folder makes the constructor throw.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
