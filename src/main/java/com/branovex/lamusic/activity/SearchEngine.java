/*
 * Runs a music search on an AsyncTask and shows the results in a given ListView. run stores its
 * arguments in fields and starts loadMusic, which picks a source: a scrape of a fixed search page
 * when onStart is true or the cloud setting is off, or the app server's JSON search otherwise.
 * runFMAOnly starts loadFMAOnly, which scrapes whatever page the query names. Both tasks share one
 * pattern: onPreExecute clears arrayItems and shows a modal dialog, doInBackground fills the list,
 * and onPostExecute wraps it in a new ListviewAdapter, sets it on the list view and dismisses the
 * dialog.
 */
package com.branovex.lamusic.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;

import com.branovex.lamusic.adapter.ListviewAdapter;
import com.branovex.lamusic.model.DataItem;
import com.branovex.lamusic.model.getSCToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngine {

    ListView listview;
    ListviewAdapter adapter;
    /**
     * Reused across runs of this engine: cleared in onPreExecute, filled in doInBackground, handed
     * to the adapter in onPostExecute.
     */
    ArrayList<DataItem> arrayItems = new ArrayList<>();
    Context context;
    ProgressDialog dialog;
    String query;
    /**
     * When true, loadMusic always scrapes the fixed page, even if cloudEnabled is true.
     */
    Boolean onStart;
    String apiServerURL;

    String cloudId = "";
    Boolean cloudEnabled;

    /**
     * Null until a task's onPostExecute runs, and again after clearList.
     */
    public ListviewAdapter getAdapter(){
        return adapter;
    }

    public void clearList(){

        adapter = null;
    }

    /**
     * Stores the fields the background task reads; must run on the UI thread because
     * AsyncTask.execute requires it. The dialog is built here and shown in onPreExecute.
     */
    public void run(Context context, ListView listview, String query, Boolean onStart,Boolean cloudEnabled){
        this.listview = listview;
        this.context = context;
        this.query = query;
        this.onStart = onStart;
        this.cloudEnabled = cloudEnabled;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading..");
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        cloudId = new AppSettings().getCloudID(context);
        apiServerURL = new AppSettings().getServerURL(context);
        new loadMusic().execute();
    }
    /**
     * Sets only listview, context, query and dialog; the query is later fetched as a full URL, not
     * as search text.
     */
    public void runFMAOnly(Context context, ListView listview, String query){
        this.listview = listview;
        this.context = context;
        this.query = query;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading..");
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        new loadFMAOnly().execute();
    }

    public class loadFMAOnly extends AsyncTask<Void,Void,Void>{

        @Override
        public Void doInBackground(Void... params) {
            getDataFMA(query);
            return null;
        }

        public void getDataFMA(String theURL){

            String theReply = "";
            try{

                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder()
                        .url(theURL)
                        .build();
                // Any failure is swallowed and theReply stays "".
                theReply = client.newCall(request).execute().body().string();
            }catch(Throwable t){}

            if(theReply != "Failed") {
                // An empty reply splits to [""], so the loop never runs and the list stays empty.
                // "headplaytxtAplaytxtB" splits to ["head","A","B"], and i takes 1 and 2.
                String[] FMA_array = theReply.split("playtxt"); //Split the html to seperate tracks
                for (int i = 1;i<FMA_array.length; i++){//Start at 1 since first instance does not have meaninfull data
                    try{
                        String theTrack = FMA_array[i];
                        // A missing marker gives indexOf -1 and makes substring throw. The catch
                        // then skips that track and the parse goes on with the next.
                        String artist_clean1 = theTrack.substring(theTrack.indexOf("<a href=\""));
                        String artist_clean2 = artist_clean1.substring(0,artist_clean1.indexOf("</span>"));
                        String artist_clean3 = artist_clean2.substring(artist_clean2.indexOf("\">"));
                        String artist_clean4 = artist_clean3.substring(0,artist_clean3.indexOf("</a>"));
                        // Trace: <a href="/x">Foo, Bar</a></span> is cut to ">Foo, Bar, then
                        // commas, quotes and > are removed, leaving Foo Bar.
                        final String theArtist = artist_clean4.replace(",","")
                                .replace("\",\"","").replace(",","").replace("\"","").replace(">","").trim();//Artist

                        String title_clean1 = theTrack.substring(theTrack.indexOf("</span>"));
                        String title_clean2 = title_clean1.substring(title_clean1.indexOf("<span class=\"ptxt-track\">"));
                        String title_clean3 = title_clean2.substring(0,title_clean2.indexOf("</span>"));
                        String title_clean4 = title_clean3.substring(title_clean3.indexOf("<a href="));
                        String title_clean5 = title_clean4.substring(title_clean4.indexOf("\">"));
                        // Trace: title_clean5 ">Song</a>... has everything from </a> on removed,
                        // then the "> prefix, leaving Song.
                        final String theTitle = title_clean5.replace(title_clean5.substring(title_clean5.indexOf("</a>")),"").replace("\">","").trim();

                        String url_clean1 = theTrack.substring(theTrack.indexOf("playicn"));
                        String url_clean2 = url_clean1.substring(url_clean1.indexOf("<a href=\""));
                        String url_clean3 = url_clean2.substring(0,url_clean2.indexOf("class"));
                        final String trackURL = url_clean3.replace("<a href=\"", "")
                                .replace("\"", "").trim();

                        // The image is "" here, while getDataFMD stores "default".
                        arrayItems.add(new DataItem(theArtist + " - " + theTitle,
                                "",trackURL));

                        Log.i("FMA:",theArtist);

                    }catch (Throwable t){
                        continue;
                    }
                }
            }


        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread; each run replaces the adapter, so getAdapter returns the
            // newest one.
            adapter = new ListviewAdapter(context,arrayItems);
            listview.setAdapter(adapter);
            dialog.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        public void onPreExecute() {
            // Cleared on the UI thread before doInBackground starts, so old results never mix with
            // new ones.
            arrayItems.clear();
            dialog.show();
            super.onPreExecute();
        }
    }

    public class loadMusic extends AsyncTask<Void,Void,Void>{

        @Override
        public Void doInBackground(Void... params) {
            // onStart is checked first, so cloudEnabled matters only when onStart is false.
            if (onStart){
                getDataFMD(query);
            }  else if (cloudEnabled){
                try {
                    // Items added before an exception stay in arrayItems and are still shown by
                    // onPostExecute.
                    getDataSC(query);
                } catch (JSONException e) {
                    Log.e("json error",e.toString());
                    e.printStackTrace();
                } catch ( Exception e){
                    Log.e("doInBackground",e.toString());
                }
            } else {
                getDataFMD(query);
            }
            return null;

        }

        /**
         * Reloads apiServerURL from settings, then returns the reply's "url" value, or "" when the
         * reply is not JSON.
         */
        public String getSearchUrlSC(String query) throws JSONException,IOException{
            Log.e("SEARCH",apiServerURL);
            Log.e("SEARCH",Constant.SEARCH_PATH);
            Log.e("SEARCH",context.toString());
            apiServerURL = new AppSettings().getServerURL(context);
            Log.e("SEARCH",apiServerURL);
            String searchUrl = apiServerURL +
                    Constant.SEARCH_PATH;
            Log.e("SEARCH",searchUrl);
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
            Request.Builder builder = new Request.Builder();
            //The final url
            String apiUrlString = searchUrl +
                    "&q="
                    + Uri.encode(query);
            Log.d("SEARCH",apiUrlString);
            String apiOutput = client.newCall(builder.url(apiUrlString).build()).execute().body().string();
            if(isJSONValid(apiOutput)) {
                JSONObject json = new JSONObject(apiOutput);
                return json.getString("url");
            } else {
                return "";
            }
        }
        //Check for proper json
        public boolean isJSONValid(String jsonInString ) {
            try {
                final JSONObject obj = new JSONObject(jsonInString);
            } catch(final JSONException ex) {
                try {
                    final JSONArray obj = new JSONArray(jsonInString);
                } catch(final JSONException ee) { return false; }
            }
            return true;
        }
        /**
         * Builds items from "collection", using permalink_url as each item's URL, unlike
         * getDataSC, which uses a transcoding URL.
         */
        public ArrayList<DataItem> getDataItems(JSONObject json) throws JSONException {
            JSONArray collection = json.getJSONArray("collection");
            ArrayList<DataItem> theDataItems = new ArrayList<DataItem>();
            for (int i = 0; i < collection.length(); i++) {
                JSONObject element = collection.getJSONObject(i);
                String title = element.getString("title");
                String url = element.getString("permalink_url");
                String duration = element.getString("duration");
                String image = onStart ? "default" : element.getString("artwork_url");
                theDataItems.add(new DataItem(title, image, url, duration));
            }
            return theDataItems;
        }
        /**
         * Scans every transcoding and keeps the last whose protocol is hls and MIME type
         * audio/mpeg, matched case-insensitively. For [hls/audio/mpeg A, progressive/audio/mpeg B,
         * hls/audio/mpeg C] it returns C; no match or a JSON error returns "".
         */
        public String getMediaURL(JSONObject element) {
            JSONObject media;
            JSONArray transcoding;
            String returnUrl = "";
            try {
                media = element.getJSONObject("media");
                transcoding = media.getJSONArray("transcodings");
                for (int i = 0; i < transcoding.length(); i++) {

                    JSONObject streamInfo = transcoding.getJSONObject(i);
                    JSONObject format = streamInfo.getJSONObject("format");
                    String protocol = format.getString("protocol");
                    String mimeType = format.getString("mime_type");
                    // Check if stream is an HLS mp3 stream
                    if (protocol.equalsIgnoreCase("hls") && mimeType.equalsIgnoreCase("audio/mpeg")) {
                        returnUrl = streamInfo.getString("url");
                    }
                }
            } catch (JSONException e) {
                Log.e("SEARCH",e.toString());
            }
            return returnUrl;
        }
        /**
         * The query is escaped into the URL. When the request fails, theReply stays "" and
         * new JSONObject("") throws, so the exception reaches loadMusic.
         */
        public void getDataSC(String query) throws JSONException {
            String theReply = "";
            Log.d("SEARCH","Search attempt begun SearchEngine.java:getDataSC");
            try{
                String searchUrl = new AppSettings().getServerURL(context) +
                        "/search/tracks?q=" +
                        Uri.encode(query);
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request.Builder builder = new Request.Builder();
                // Every search request carries an "auth" header whose value comes from
                // getSCToken.getToken.
                builder.addHeader("auth",getSCToken.getToken(context));
                theReply = client.newCall(builder.url(searchUrl).build()).execute().body().string();
                Log.d("SEARCH",theReply);

            }catch (Throwable t){
                Log.e("SEARCH",t.toString());
            }

            JSONObject responseJson = new JSONObject(theReply);
            // "collection" is read as text and that text is parsed again as a JSONArray.
            String theCollection = responseJson.getString("collection");
            JSONArray trackArray = new JSONArray(theCollection);

            // A missing key in any element throws JSONException and ends the loop; elements
            // already added stay in the list.
            for (int i = 0; i<trackArray.length();i++)
            {
                JSONObject element = trackArray.getJSONObject(i);
                String title = element.getString("title");
                String media = element.getJSONObject("media").getString("transcodings");
                JSONArray mediaArray = new JSONArray(media);
                final String url = getMediaURL(element);
                final String dur = element.getString("duration");
                // doInBackground calls getDataSC only when onStart is false, so artwork_url is
                // always read here.
                final String image = onStart ? "default" : element.getString("artwork_url");

                arrayItems.add(new DataItem(title, image, url, dur));
            }

        }

        public void getDataFMD(String query){

            String theReply = "";
            try{

                //Fetch the search results page
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                // The query is escaped into the fixed search page URL, e.g. "a b" becomes a%20b.
                Request request = new Request.Builder()
                        .url("http://freemusicarchive.org/search/?quicksearch="+Uri.encode(query))
                        .build();
                theReply = client.newCall(request).execute().body().string();
            }catch(Throwable t){}

            // After a failed fetch theReply is "", which splits to one element, so no items are
            // added.
            if(theReply != "Failed") {
                String[] FMA_array = theReply.split("playtxt"); //Split the html to seperate tracks
                for (int i = 1;i<FMA_array.length; i++){//Start at 1 since first instance does not have meaningful data
                    try{
                        String theTrack = FMA_array[i];
                        String artist_clean1 = theTrack.substring(theTrack.indexOf("<a href=\""));
                        String artist_clean2 = artist_clean1.substring(0,artist_clean1.indexOf("</span>"));
                        String artist_clean3 = artist_clean2.substring(artist_clean2.indexOf("\">"));
                        String artist_clean4 = artist_clean3.substring(0,artist_clean3.indexOf("</a>"));
                        final String theArtist = artist_clean4.replace(",","")
                                .replace("\",\"","").replace(",","").replace("\"","").replace(">","").trim();//Artist

                        String title_clean1 = theTrack.substring(theTrack.indexOf("</span>"));
                        String title_clean2 = title_clean1.substring(title_clean1.indexOf("<span class=\"ptxt-track\">"));
                        String title_clean3 = title_clean2.substring(0,title_clean2.indexOf("</span>"));
                        String title_clean4 = title_clean3.substring(title_clean3.indexOf("<a href="));
                        String title_clean5 = title_clean4.substring(title_clean4.indexOf("\">"));
                        final String theTitle = title_clean5.replace(title_clean5.substring(title_clean5.indexOf("</a>")),"").replace("\">","").trim();

                        String url_clean1 = theTrack.substring(theTrack.indexOf("playicn"));
                        String url_clean2 = url_clean1.substring(url_clean1.indexOf("<a href=\""));
                        String url_clean3 = url_clean2.substring(0,url_clean2.indexOf("class"));
                        final String trackURL = url_clean3.replace("<a href=\"", "")
                                .replace("\"", "").trim();
                        // "default" is stored as the image for every scraped track.
                        arrayItems.add(new DataItem(theArtist + " - " + theTitle,
                                "default",trackURL));

                    }catch (Throwable t){
                       continue;
                    }
                }
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {

            // Same completion step as loadFMAOnly: a new adapter over arrayItems replaces the old
            // one, then the dialog closes.
            adapter = new ListviewAdapter(context,arrayItems);
            listview.setAdapter(adapter);
            dialog.dismiss();
            super.onPostExecute(aVoid);
        }
        @Override
        public void onPreExecute() {
            // Clearing here, before doInBackground runs, keeps results from an earlier run of this
            // engine out of the new list.
            arrayItems.clear();
            dialog.show();
            super.onPreExecute();
        }

    }
}
