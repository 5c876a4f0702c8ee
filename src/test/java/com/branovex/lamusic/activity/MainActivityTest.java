/*
 * Checks MainActivity's search box and promotion dialog under Robolectric. An empty submit must
 * start nothing, and a query must start ResultActivity with its text in "query". promotion()
 * stores every promotion setting before the activity is built, because onCreate does the check,
 * and returns the dialog that is showing. The other tests press its buttons and read the intents
 * the app records as started.
 */
package com.branovex.lamusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.branovex.lamusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    AppSettings settings = new AppSettings();

    @Test
    public void submittedQueryOpensResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no promotion stored, onCreate shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        SearchView searchView = main.findViewById(R.id.searchView);
        // An empty submit must leave the started-activity queue empty.
        searchView.setQuery("", true);
        assertNull(shadowOf(main).getNextStartedActivity());
        searchView.setQuery("night train", true);
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("night train", results.getStringExtra("query"));
    }

    @Test
    public void promotionShowsStoredTextsAndYesOpensUrl() {
        AlertDialog dialog = promotion();
        assertEquals("Radio", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Free stations", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.radio", view.getDataString());
    }

    @Test
    public void yesWithoutStoreAppOpensStoreWebPage() {
        AlertDialog dialog = promotion();
        // Only this web intent gets a resolver. With checkActivities(true), starting an intent
        // nothing resolves throws, so the market link fails. The test then expects the store web
        // page to be started instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.radio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void noClosesPromotion() {
        AlertDialog dialog = promotion();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Pressing the negative button dismisses the dialog and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Fills in every promotion text and the link, then builds MainActivity. The latest dialog is
     * taken to be the promotion.
     */
    AlertDialog promotion() {
        settings.setHasPromotion(app, true);
        settings.setPromoTitle(app, "Radio");
        settings.setPromoMessage(app, "Free stations");
        settings.setPromoYes(app, "Open");
        settings.setPromoNo(app, "Later");
        settings.setPromoURL(app, "market://details?id=com.example.radio");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
