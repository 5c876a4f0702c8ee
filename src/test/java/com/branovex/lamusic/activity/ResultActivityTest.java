/*
 * Robolectric tests of ResultActivity's search list, run against stub servers. connect stores the
 * server URL and cloud id, open starts the screen with a "query" extra and waits for the adapter,
 * and rows reads back each row's text. PlayerActivityTest reuses these static helpers. The tests
 * cover archive mode ("artist - title" rows), cloud mode (titles only), a refused cloud id,
 * searching again from the toolbar, long-press and failing downloads, the ad banner, and the back
 * arrow.
 */
package com.branovex.lamusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.branovex.lamusic.Phone;
import com.branovex.lamusic.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    Context app = RuntimeEnvironment.getApplication();
    AppSettings settings = new AppSettings();

    @Before
    public void servers() throws Exception {
        connect();
    }

    /** Starts the servers and stores what the splash would: the listed server and a cloud id. */
    static void connect() throws Exception {
        StubServers.start();
        new AppSettings().setServerURL(RuntimeEnvironment.getApplication(), "http://localhost:8089");
        new AppSettings().setCloudId(RuntimeEnvironment.getApplication(), "cloud-21be04");
    }

    /** Opens the results for a query as MainActivity does, and waits for the search to finish. */
    static ResultActivity open(String query) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("query", query);
        ResultActivity results = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // The adapter is set only once the search result arrives, so a non-null adapter marks the
        // search as finished.
        Phone.runUntil(() -> results.listview.getAdapter() != null);
        // The progress dialog must be dismissed by then, even when the result is empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return results;
    }

    static List<String> rows(ResultActivity results) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results.listview.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, so rows that are not laid out
            // are read too; each row is taken to be a TextView.
            rows.add(((TextView) results.listview.getAdapter().getView(i, null, results.listview)).getText().toString());
        }
        return rows;
    }

    @Test
    public void archiveResultsListArtistAndTitle() throws Exception {
        ResultActivity results = open("RAIN");
        // "RAIN" matches titles spelled "Rain", so matching ignores case, and the hint keeps the
        // query exactly as typed.
        assertEquals(Arrays.asList("Mira Holt - Morning Rain", "The Lanterns - Rain on the Harbour"), rows(results));
        assertEquals("RAIN", results.txtHint.getText().toString());
        // No match still sets an adapter, just an empty one; otherwise open would wait forever.
        assertEquals(0, rows(open("thunder")).size());
        // The "&" reaches the search intact, for example "holt & vale" finds the one joint track.
        assertEquals(Arrays.asList("Holt & Vale - Evening Light"), rows(open("holt & vale")));
    }

    @Test
    public void serverResultsListTitles() throws Exception {
        settings.setIsCloudEnabled(app, true);
        // With cloud on, the same kind of search lists bare titles from the stub server.
        assertEquals(Arrays.asList("Night Train", "Night Walk"), rows(open("night")));
        assertEquals(Arrays.asList("Evening Light"), rows(open("holt & vale")));
    }

    @Test
    public void serverRefusesUnknownCloudId() throws Exception {
        settings.setIsCloudEnabled(app, true);
        settings.setCloudId(app, "cloud-unknown");
        // An unknown cloud id gives an empty list, not a hang or a crash: the adapter is still set
        // and the dialog closed.
        assertEquals(0, rows(open("night")).size());
    }

    @Test
    public void searchAgainReplacesListAndHint() throws Exception {
        ResultActivity results = open("rain");
        Toolbar toolbar = results.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("sunny days", true);
        Phone.runUntil(() -> results.listview.getAdapter() != null);
        assertEquals(Arrays.asList("Delta Nine - Sunny Days"), rows(results));
        assertEquals("sunny days", results.txtHint.getText().toString());
    }

    @Test
    public void longPressDownloadsRowAsTitleMp3() throws Exception {
        ResultActivity results = open("night train");
        // getChildAt(0) is the laid-out view of the first row, which the long press is performed
        // on.
        results.listview.getChildAt(0).performLongClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is queued asynchronously, so the test waits until the shadow manager counts
        // exactly one.
        Phone.runUntil(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("Downloading..", ShadowToast.getTextOfLatestToast());
        // results.refid holds the id the activity got back when it queued the request.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(results.refid));
        // The download uses the server's /files path for track 3, not the stream path that
        // playback uses.
        assertEquals("http://localhost:8089/files/3.mp3", request.getUri().toString());
        assertEquals("Oskar Vale - Night Train.mp3", request.getTitle().toString());
        // The file name is "artist - title.mp3", and it is saved under the public Download folder.
        assertTrue(request.getDestination().getPath().endsWith("/Download/Oskar Vale - Night Train.mp3"));
    }

    @Test
    public void downloadOfUnknownTrackFails() throws Exception {
        ResultActivity results = open("night train");
        // The inner task is run directly with a URL and a file name; the server does not know
        // track 99.
        results.new DownloadNoProgress().execute("http://localhost:8089/stream/99.mp3", "Unknown.mp3");
        Phone.runUntil(() -> "Something went wrong..".equals(ShadowToast.getTextOfLatestToast()));
        // On failure, only a toast is shown and nothing is queued.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void adBannerFollowsEnableAdmob() throws Exception {
        AdView banner = open("rain").findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
        settings.setEnableAdmob(app, false);
        // The banner is shown or hidden as the screen is created, so the test opens a new screen
        // after turning Admob off, and the banner is then GONE.
        assertEquals(View.GONE, open("rain").findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void backArrowCloses() throws Exception {
        ResultActivity results = open("rain");
        results.imgBack.performClick();
        // The back arrow finishes the activity instead of starting another screen.
        assertTrue(results.isFinishing());
    }
}
