package br.com.solvovia.ilocate.app.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.solvovia.ilocate.app.util.Constants;

/**
 * The launcher: goes on to login (which skips to home when a login is saved), handing on what a
 * push brought; a pushed link is opened too.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent login = new Intent(this, LoginActivity.class);
        if (getIntent().getExtras() != null) {
            login.putExtras(getIntent().getExtras());
        }
        startActivity(login);
        String url = getIntent().getStringExtra(Constants.EXTRA_URL_TO_OPEN);
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        finish();
    }
}
