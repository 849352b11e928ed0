package com.zaldatix.ksudrawer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.TestBackend;

/**
 * The app's Application for tests (robolectric.properties): Parse keeps static state across the
 * tests of one JVM, so it is reset before the app initializes it again. The manifest's
 * permissions, which a device grants at install, are granted first.
 */
public class TestKsuApplication extends KsuApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TestBackend.resetParse();
        super.onCreate();
    }
}
