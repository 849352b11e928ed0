package com.zaldatix.ksudrawer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import fragments.welcome.WelcomeServicesFragment;

import mt.org.ksu.ksu.R;

/**
 * Shown on the first launch only (see MainActivity). Its Done button returns to MainActivity.
 */
public class WelcomeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.welcome_container, new WelcomeServicesFragment())
                    .commit();
        }
    }
}
