/*
 * Home screen with a search box and an optional promotion. A submitted query goes to
 * ResultActivity in the "query" extra. If the stored settings hold the promotion flag,
 * CrossPromotion shows its dialog over this screen.
 */
package com.branovex.lamusic.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.branovex.lamusic.R;

public class MainActivity extends AppCompatActivity {

    SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        searchView = findViewById(R.id.searchView);
        // SearchView submits no empty query, so every query that arrives here opens the results.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
                // Returning true marks the submit as handled, so SearchView skips its own default
                // search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling, so a search
                // starts only on submit.
                return false;
            }
        });

        // The flag is read on every onCreate, so the promotion shows again each time the activity
        // is recreated.
        if (new AppSettings().getHasPromotion(this)) {
            CrossPromotion.showPromotion(this);
        }
    }
}
