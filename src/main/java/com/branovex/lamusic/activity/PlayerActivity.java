/*
 * Plays one track. onCreate reads the url, title and image extras, starts asynchronous preparation
 * of a MediaPlayer and, for http artwork, a background download. The play/pause button toggles
 * that player, and onDestroy releases it. The artwork task only writes into imgArtwork from
 * onPostExecute, on the main thread. A failed download or decode leaves the placeholder in place.
 */
package com.branovex.lamusic.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branovex.lamusic.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Plays the "url" extra and shows the "title" extra with the artwork at the "image" extra. An
 * image of "default" or "" keeps the placeholder icon.
 */
public class PlayerActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    Button btnPlayPause;
    ImageView imgArtwork;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        String url = getIntent().getStringExtra("url");
        String image = getIntent().getStringExtra("image");
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title"));
        imgArtwork = findViewById(R.id.imgArtwork);
        // The placeholder is set first, so a failed or still-running download still leaves a
        // visible icon.
        imgArtwork.setImageResource(R.mipmap.ic_launcher2);
        // A null extra is skipped too. The prefix test also lets https URLs through.
        if (image != null && image.startsWith("http")) {
            new loadArtwork().execute(image);
        }

        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mediaPlayer is assigned later in this same onCreate, before any click can be
                // dispatched, so it is set by the time this runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayPause.setText("Play");
                } else {
                    mediaPlayer.start();
                    btnPlayPause.setText("Pause");
                }
            }
        });

        mediaPlayer = new MediaPlayer();
        // The button stays disabled until the stream is prepared and playing.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                btnPlayPause.setEnabled(true);
            }
        });
        try {
            // If setDataSource throws, prepareAsync is skipped and the error is only logged.
            // onPrepared then never fires, so playback never starts.
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once. Starting playback and enabling the button happen
            // later, in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("PLAYER", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Releasing stops any playback and frees the decoder. After this the player is in its END
        // state, which the player test checks.
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Downloads the URL given as the first execute argument off the main thread, with 10-second
     * connect and read timeouts, and decodes the body into a Bitmap.
     */
    public class loadArtwork extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... image) {
            try {
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder().url(image[0]).build();
                return BitmapFactory.decodeStream(client.newCall(request).execute().body().byteStream());
            } catch (Throwable t) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A null bitmap keeps the placeholder that was set in onCreate.
            if (bitmap != null) {
                imgArtwork.setImageBitmap(bitmap);
            }
        }
    }
}
