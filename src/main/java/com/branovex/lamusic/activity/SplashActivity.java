/*
 * Shows a splash layout, waits one second, then checks for a network connection. When online it
 * runs two background tasks. One fetches a server list and stores a randomly chosen entry. The
 * other fetches a settings object, stores each value through AppSettings, then opens MainActivity
 * and closes the splash. When offline it shows a toast and finishes a second later, and two static
 * decoders rebuild a string from paged tables given an index.
 */
package com.branovex.lamusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.branovex.lamusic.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Tables read by decodeAndLog; each array is indexed by page number, so it must hold a page
	 * for every offset the decoder computes.
	 */
	private static final String[] decodeCharPages = {""};
	private static final String[] decodeIndexPages = {""};
	private static final String[] decodePackedStrings = {""};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);


		// The check is posted to the main thread's looper and runs one second after onCreate, so
		// the splash layout stays on screen meanwhile.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkConnection();

			}
		}, 1000);
	}


/**
 * Tables read by decodeString: packed pages hold two chars per entry and 4096 entries per page,
 * while index and character pages hold 8192 chars each.
 */
public static final String[] charPages = {""};
public static final String[] charIndexPages = {""};
public static final String[] packedStrings = {""};




/**
 * Each packed entry holds a start offset split into two chars; the next entry's
 * offset marks the end. Chars in between are looked up through the index pages.
 */
public static String decodeString(int decodeIndex) {
	// Entry decodeIndex sits on page decodeIndex / 4096 at chars 2*(decodeIndex % 4096) and the
	// one after; for 4097 that is page 1, chars 2 and 3.
	int pageInd1 = decodeIndex / 4096;
	int charInd1 = decodeIndex % 4096;
	// The following entry supplies the end offset and may sit on the next page: for decodeIndex
	// 4095, idx is 4096, read from page 1 at chars 0 and 1.
	int idx=decodeIndex + 1;
	int pageInd2 = idx / 4096;

	String iPage1 = packedStrings[pageInd1];
	String iPage2 = packedStrings[pageInd2];

	char j = iPage1.charAt(2*charInd1);
	char k = iPage1.charAt(2*charInd1+1);
	char start = (char) ((int)j | ((int)k<<16));

	char n =iPage2.charAt(2*(idx%4096));
	char m = iPage2.charAt(2*(idx%4096)+1);
	// The second char is shifted left 16 bits and OR-ed with the first to rebuild an int offset.
	int end = (int)n | ((int)m<<16);

	// Entries must be in ascending order, since end below start gives a negative array size and
	// the allocation throws.
	int length = end - start;

	char[] ch = new char[length];

	// Each position start+i is looked up in the index pages to get a code c, and c then picks the
	// output char from the character pages; position 8200 reads index page 1 at char 8.
	for (int i = 0; i < length; i++) {
		int idx_final=i+start;
		char c = charIndexPages[idx_final  / 8192]
				.charAt(idx_final % 8192);
		char cc = charPages[c / 8192].charAt(c % 8192);
		ch[i] = cc;
	}

	return new String(ch);
}

	/**
	 * Decodes the same way as decodeString but over the decode* tables, and also writes the result
	 * to the error log under tag TAG before returning it.
	 */
	public static String decodeAndLog(int decodeIndex) {
		int pageInd1 = decodeIndex / 4096;
		int charInd1 = decodeIndex % 4096;
		int idx = decodeIndex + 1;
		int pageInd2 = idx / 4096;

		String iPage1 = decodePackedStrings[pageInd1];
		String iPage2 = decodePackedStrings[pageInd2];

		char j = iPage1.charAt(2 * charInd1);
		char k = iPage1.charAt(2 * charInd1 + 1);
		char start = (char) ((int) j | ((int) k << 16));

		char n = iPage2.charAt(2 * (idx % 4096));
		char m = iPage2.charAt(2 * (idx % 4096) + 1);
		int end = (int) n | ((int) m << 16);

		int length = end - start;

		char[] ch = new char[length];

		for (int i = 0; i < length; i++) {
			int idx_final = i + start;
			char c = decodeIndexPages[idx_final / 8192]
					.charAt(idx_final % 8192);
			char cc = decodeCharPages[c / 8192].charAt(c % 8192);
			ch[i] = cc;
		}
		Log.e("TAG", ""+new String(ch));
		return new String(ch);

	}



	/**
	 * Only the active network is checked; with none, the null result gives false, and a network
	 * that is still connecting counts as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
	public void checkConnection() {
		if (isOnline()) {
			// The tasks run one after the other, so the server is stored before the settings
			// task opens the main screen.
			new getServerList().execute();

			new getSettings().execute();

		} else {
			/*
			 * user is not connected to the internet
			 */
			Toast.makeText(getApplicationContext(),
					"You are not connected to Internet\nApp will Close.\nPlease Restart",
					Toast.LENGTH_LONG).show();
			// No retry is offered: finishing a second after the toast lets the message appear
			// before the activity closes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// close this activity
					finish();
				}
			}, 1000);
		}
	}


	/**
	 * Its only output is the server URL written to AppSettings, and its onPreExecute and
	 * onPostExecute add nothing beyond the base class.
	 */
	public class getServerList extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public Void doInBackground(Void... params) {
			String JSON_STRING = null;

			// Any failure while building the client, making the call or reading the body is
			// swallowed and leaves JSON_STRING null, so no server is stored.
			try {
				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(120, TimeUnit.SECONDS);
				client.setReadTimeout(120, TimeUnit.SECONDS);
				Request request = new Request.Builder()
						.url(Constant.SERVER_LIST_JSON).build();
				Response response = client.newCall(request).execute();
				JSON_STRING = response.body().string();

			} catch (Throwable e) {

			}

			if (JSON_STRING != null) {
				try {

					// The body must be an object holding a servers array of strings; a parse
					// failure is printed and nothing is stored.
					JSONObject jsonObject = new JSONObject(JSON_STRING);
					JSONArray JA = jsonObject.getJSONArray("servers");
					int min = 0;
					int max = JA.length();
					Random r = new Random();
					// Because min is 0, the index is uniform over the array; with three servers it
					// is 0, 1 or 2.
					int i1 = r.nextInt((max - min)) + min;
					String serverName = JA.getString(i1); // CHOOSING A RANDOM SERVER AND SAVING IT.

					new AppSettings().setServerURL(getApplicationContext(),serverName);
					Log.e("SERVER_LIST_JSON","ServerURL: "+serverName);
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}
	/**
	 * Writes each settings value to AppSettings in the background, then hands over to MainActivity
	 * on the main thread.
	 */
	public class getSettings extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public Void doInBackground(Void... params) {
			String JSON_STRING = null;

			try {
				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(120, TimeUnit.SECONDS);
				client.setReadTimeout(120, TimeUnit.SECONDS);
				Request request = new Request.Builder()
					.url(Constant.SERVER_JSON).build();
				Response response = client.newCall(request).execute();
				JSON_STRING = response.body().string();

			} catch (Throwable e) {

			}

			if (JSON_STRING != null) {
				try {

					// Keys are read in a fixed order and each value is stored as soon as it is
					// read, so a missing or mistyped key throws, stores nothing after it, and
					// keeps what was already saved.
					JSONObject jsonObject = new JSONObject(JSON_STRING);

					JSONArray JA = jsonObject.getJSONArray("cloudid");
					int min = 0;
					int max = JA.length();
					Random r = new Random();
					// The cloud id is drawn at random from its array the same way as the server.
					int i1 = r.nextInt((max - min)) + min;
					String jsonCloudId = JA.getString(i1); // CHOOSING A RANDOM CLOUDID AND SAVING IT.
					new AppSettings().setCloudId(getApplicationContext(),jsonCloudId);
					Log.d("SERVER_JSON","FINAL_cloudid: "+jsonCloudId);
					Boolean jsonCloudOnly = jsonObject.getBoolean("cloudonly");
					new AppSettings().setIsCloudOnly(getApplicationContext(), jsonCloudOnly);
					Log.d("SERVER_JSON","isCloudOnly: "+jsonCloudOnly);
					Boolean jsonEnableCloud = jsonObject.getBoolean("enablecloud");
					new AppSettings().setIsCloudEnabled(getApplicationContext(), jsonEnableCloud);
					Log.d("SERVER_JSON","isCloudEnabled: "+jsonEnableCloud);
					Boolean jsonForceDisableCloud = jsonObject
							.getBoolean("forcedisablecloud");
					new AppSettings().setForceDisable(getApplicationContext(), jsonForceDisableCloud);
					Log.d("SERVER_JSON","isforceDisableCloud: "+jsonForceDisableCloud);
					Boolean regular_rate = jsonObject.getBoolean("regular_rate");
					new AppSettings().setIsShowRateDialog(getApplicationContext(), regular_rate);
					Log.d("SERVER_JSON","regular_rate: "+regular_rate);
					Boolean rate_download = jsonObject.getBoolean("rate_on_download");
					new AppSettings().setRateOnDownload(getApplicationContext(), rate_download);
					Log.d("SERVER_JSON","isShowRateOnDownload: "+rate_download);
					Boolean rate_search = jsonObject.getBoolean("rate_on_search");
					new AppSettings().setRateOnSearch(getApplicationContext(), rate_search);
					Log.d("SERVER_JSON","isShowRateOnSearch: "+rate_search);

					Boolean hasPromotionBoolean = jsonObject.getBoolean("haspromotion");
					new AppSettings().setHasPromotion(getApplicationContext(), hasPromotionBoolean);
					Log.d("SERVER_JSON","hasPromotionBoolean: "+hasPromotionBoolean);

					String PromotionURL = jsonObject.getString("promotion_url");
					new AppSettings().setPromoURL(getApplicationContext(), PromotionURL);
					Log.d("SERVER_JSON","PromotionURL: "+PromotionURL);
					
					String PromotionTitle = jsonObject.getString("promotion_title");
					new AppSettings().setPromoTitle(getApplicationContext(), PromotionTitle);
					Log.d("SERVER_JSON","PromotionTitle: "+PromotionTitle);

					String PromotionMessage = jsonObject.getString("promotion_message");
					new AppSettings().setPromoMessage(getApplicationContext(), PromotionMessage);
					Log.d("SERVER_JSON","PromotionMessage: "+PromotionMessage);

					String PromotionYes = jsonObject.getString("promotion_yes");
					new AppSettings().setPromoYes(getApplicationContext(), PromotionYes);
					Log.d("SERVER_JSON","PromotionYes: "+PromotionYes);

					String PromotionNo = jsonObject.getString("promotion_no");
					new AppSettings().setPromoNo(getApplicationContext(), PromotionNo);
					Log.d("SERVER_JSON","PromotionNo: "+PromotionNo);

					Boolean isEnableAdmob = jsonObject.getBoolean("enable_admob");
					new AppSettings().setEnableAdmob(getApplicationContext(), isEnableAdmob);
					Log.d("SERVER_JSON","isEnableAdmob: "+isEnableAdmob);

				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// settings loaded, continue to the main screen
			Intent i = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(i);

			// Finishing drops the splash from the back stack, so going back from MainActivity does
			// not return here.
			finish();
		}

	}





}
