/*
 * Calls SearchEngine directly, outside ResultActivity. The context is a MainActivity and the
 * target is a ListView that never joins a window. finished runs the looper until the engine sets
 * an adapter on that list, and checks it is the adapter getAdapter returns. The tests cover
 * runFMAOnly on one archive search page, run with two flag settings, and getSearchUrlSC asking the
 * server for a stream URL.
 */
package com.branovex.lamusic.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.branovex.lamusic.Phone;
import com.branovex.lamusic.adapter.ListviewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

    Activity screen;
    ListView list;
    SearchEngine engine = new SearchEngine();

    @Before
    public void servers() throws Exception {
        ResultActivityTest.connect();
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the list's adapter is checked, so it is never laid out or attached.
        list = new ListView(screen);
    }

    ListviewAdapter finished() throws InterruptedException {
        Phone.runUntil(() -> list.getAdapter() != null);
        assertEquals(engine.getAdapter(), list.getAdapter());
        return engine.getAdapter();
    }

    @Test
    public void runFMAOnlyListsArchivePage() throws Exception {
        engine.runFMAOnly(screen, list, "http://freemusicarchive.org/search/?quicksearch=night");
        ListviewAdapter adapter = finished();
        assertEquals(2, adapter.getCount());
        assertEquals("Juniper Row - Night Walk", adapter.getTitle(1));
        // Archive rows carry "artist - title", a direct mp3 link and an empty image.
        assertEquals("http://freemusicarchive.org/track/4/Night%20Walk.mp3", adapter.getUrl(1));
        assertEquals("", adapter.getImage(1));
    }

    @Test
    public void onStartScrapesArchiveWhateverCloud() throws Exception {
        engine.run(screen, list, "sunny", true, true);
        ListviewAdapter adapter = finished();
        assertEquals(1, adapter.getCount());
        assertEquals("Delta Nine - Sunny Days", adapter.getTitle(0));
        // Here the same archive gives "default" as the image, where runFMAOnly gave "".
        assertEquals("default", adapter.getImage(0));
    }

    @Test
    public void getSearchUrlSCAsksServer() throws Exception {
        engine.run(screen, list, "sunny", true, false);
        // Waiting for the first run to finish means no background search is still going when the
        // new loadMusic calls the server.
        finished();
        SearchEngine.loadMusic task = engine.new loadMusic();
        assertEquals("http://localhost:8089/stream/3.m3u8", task.getSearchUrlSC("night train"));
        // An unmatched query yields an empty string, not null.
        assertEquals("", task.getSearchUrlSC("thunder"));
        assertEquals("http://localhost:8089/stream/6.m3u8", task.getSearchUrlSC("holt & vale"));
    }
}
