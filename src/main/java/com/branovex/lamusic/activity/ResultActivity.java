/*
 * Shows search results for the query passed in the starting intent, plays a result on tap and
 * downloads it on long press. onCreate reads the query and hands it to searchOnAction, which
 * starts a new SearchEngine and wires the list's click handlers to that engine's adapter. The
 * toolbar SearchView sends new queries through the same method. A tap sends url, title and image
 * to PlayerActivity. A long press runs DownloadNoProgress, which asks the server for a download
 * URL on a background thread, reads that URL's redirect target, and enqueues it with the system
 * DownloadManager on the UI thread.
 */
package com.branovex.lamusic.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.branovex.lamusic.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity {

    ListView listview;
    private SearchView searchView;
    /**
     * Written by play and by DownloadNoProgress.doInBackground, and read by
     * DownloadNoProgress.onPostExecute for the download title and saved name, so it holds
     * whichever value was written last.
     */
    public String fileName = "";
    public String fileURL = "";
    TextView txtHint;
    ImageView imgBack;
    DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue for the latest download; each new download overwrites
     * it.
     */
    public long refid;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this call comes before
        // setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is hidden; imgBack below provides back navigation instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        //inner content layout
        View incMain = findViewById(R.id.contentresult);
        //Get listview
        listview = incMain.findViewById(R.id.listview_result);
        // The starting intent must carry extras holding "query"; with no extras getExtras()
        // returns null and this line throws.
        String query = getIntent().getExtras().getString("query");
        txtHint = findViewById(R.id.txtHint);
        txtHint.setText(query);
        // Results arrive asynchronously; the list stays empty until the search task completes.
        searchOnAction(query);

        AdView adView = incMain.findViewById(R.id.adView);
        // The ad is requested only when the setting is on; otherwise GONE also removes the space
        // the AdView would take.
        if (new AppSettings().getEnableAdmob(this)){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }else{
           adView.setVisibility(View.GONE);
        }

        //Check Back Arrow
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }


    public void searchOnAction(String query){
        // A new engine is made for every query, and the listeners below capture this instance, so
        // after a second search, taps read the newest engine's adapter.
        final SearchEngine searchEngine = new SearchEngine();
        // Clears the old rows at once; the list stays empty until the engine's onPostExecute sets
        // a new adapter.
        listview.setAdapter(null);
        // onStart is false here, so the engine chooses between the server search and the page
        // scrape by the cloud setting alone.
        searchEngine.run(this,listview,query,false,new AppSettings().getIsCloudEnabled(getApplicationContext()));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only once the engine has set its adapter, so position always indexes
                // into that adapter's items.
                play(searchEngine.getAdapter().getUrl(position),
                        searchEngine.getAdapter().getTitle(position),
                        searchEngine.getAdapter().getImage(position));
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Arguments are url then file name; a title "Song" gives "Song.mp3". Returning
                // true consumes the long press so the tap listener does not also fire.
                new DownloadNoProgress().execute(searchEngine.getAdapter().getUrl(position),
                        searchEngine.getAdapter().getTitle(position) + ".mp3");
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        // The menu must hold an action_search item whose action view is the appcompat SearchView,
        // or this cast fails.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Updates the hint and reruns the search in this activity; returning true marks
                // the submit as handled.
                txtHint.setText(query);
                searchOnAction(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default behaviour, so a search
                // runs only on submit.
                return false;
            }
        });
        return true;
    }

    public void play(String url,String title,String image){
        Intent intent = new Intent(getApplicationContext(),PlayerActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        intent.putExtra("image",image);
        // Same naming rule as the long-press download, so a later download reads a matching name
        // from fileName.
        fileName = title + ".mp3";
        fileURL = url;
        Log.e("file", "play: SEARCH FILE NAME===> " + fileName);
        Log.e("file", "play: SEARCH FILE URL===> " + fileURL);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Takes f_url[0] as the track url sent to the server and f_url[1] as the file name used for
     * both the download title and the saved file. It yields the redirect target URL, or "" when
     * any step fails.
     */
    class DownloadNoProgress extends AsyncTask<String, Integer, String> {

        //Check for proper json
        public boolean isJSONValid(String jsonInString ) {
            // Returns true for either JSON object or JSON array text, so a true result does not
            // guarantee that new JSONObject will succeed.
            try {
                final JSONObject obj = new JSONObject(jsonInString);
            } catch(final JSONException ex) {
                try {
                    final JSONArray obj = new JSONArray(jsonInString);
                } catch(final JSONException ee) { return false; }
            }
            return true;
        }

        //Get Download URL from server
        public String queryFileDownloadUrl(String trackUrl) {
            // The "&q=" parameter is appended directly after DOWNLOAD_PATH, with no separator
            // added here.
            String downloadApiUrl = new AppSettings().getServerURL(getApplicationContext()) +
                    Constant.DOWNLOAD_PATH;

            OkHttpClient client = new OkHttpClient();
            // Both timeouts are 10 s; a stalled server ends in the catch below and yields "".
            client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
            Request.Builder builder = new Request.Builder();

            //The final url
            String apiUrlString = downloadApiUrl +
                    "&q="
                    + Uri.encode(trackUrl);
            Log.d("DOWNLOAD",apiUrlString);
            String apiOutput;
            try {
                // Blocking network call, valid here only because this method runs from
                // doInBackground.
                apiOutput = client.newCall(builder.url(apiUrlString).build()).execute().body().string();
                // If the reply is a JSON array, or an object without "url", new JSONObject or
                // getString throws JSONException and the catch returns "".
                if(isJSONValid(apiOutput)) {
                    JSONObject json = new JSONObject(apiOutput);
                    return json.getString("url");
                } else {
                    return "";
                }
            } catch (Exception e) {
                Log.e("DOWNLOAD",e.toString());
                for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                    Log.e("DOWNLOAD",stackTraceElement.toString());
                }
                return "";
            }

        }

        @Override
        public String doInBackground(String... f_url) {


            Log.d("PlayerActivity", "DownloadNoProgress:doInBackground");
            fileName = f_url[1];

            // Get file download URL from server, then resolve its redirect target
            try {
                Log.e("DOWNLOAD", "ResultActivity:doInBackground:queryFileDownloadUrl");
                // On failure this returns "", then new URL("") throws and the outer catch returns
                // "" as well.
                String downloadUrl = queryFileDownloadUrl(f_url[0]);
                URL url = new URL(downloadUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // With redirects not followed, the Location header of the redirect response itself
                // can be read. getHeaderField sends the request, and returns null when no such
                // header is present.
                urlConnection.setInstanceFollowRedirects(false);
                String location = urlConnection.getHeaderField("Location");
                urlConnection.disconnect();
                return location;

            } catch (Exception e) {
                e.printStackTrace();
                return "";

            }

        }

        @Override
        public void onPostExecute(String file_url) {
            // Shown before the attempt, so a failed enqueue shows this toast followed by the error
            // toast.
            Toast.makeText(ResultActivity.this, "Downloading..", Toast.LENGTH_SHORT).show();
            try {
                // A null, empty or non-HTTP(S) file_url makes Uri.parse or this constructor throw,
                // and the catch shows the error toast.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The flags form a bitmask allowing Wi-Fi and mobile data; with roaming
                // disallowed, a download started while roaming waits.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle(fileName);
                request.setVisibleInDownloadsUi(true);
                // Both branches save under the public Download folder of external storage; the
                // flag only picks a literal path or the platform constant.
                if (Constant.CUSTOM_DOWNLOAD_FOLDER){
                    request.setDestinationInExternalPublicDir("/Download", fileName);
                }else{
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                }
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // enqueue returns at once with the id; the transfer itself runs in the system
                // download service.
                refid = downloadManager.enqueue(request);
                // A new receiver is registered for each download. It fires on the next completed
                // download, not only the one with refid, and then unregisters itself.
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        //Put code for on complete here
                        unregisterReceiver(this);
                    }
                }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } catch (Exception e) {
                Toast.makeText(ResultActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
