package com.zaldatix.ksudrawer;

import com.parse.TestBackend;

/**
 * The app's Application for tests (robolectric.properties): Parse keeps static state across the
 * tests of one JVM, so it is reset before the app initializes it again.
 */
public class TestKsuApplication extends KsuApplication {

    @Override
    public void onCreate() {
        TestBackend.resetParse();
        super.onCreate();
    }
}
