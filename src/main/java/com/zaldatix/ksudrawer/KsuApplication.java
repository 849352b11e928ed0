package com.zaldatix.ksudrawer;

import android.app.Application;

import com.parse.Parse;

import mt.org.ksu.ksu.R;

/**
 * Connects Parse to the backend named by the parse_* settings before any screen starts.
 */
public class KsuApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
