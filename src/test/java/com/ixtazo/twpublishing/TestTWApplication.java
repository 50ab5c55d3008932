package com.ixtazo.twpublishing;

import com.google.firebase.FirebaseApp;

/**
 * TWApplication as a device starts it. There FirebaseInitProvider starts the default FirebaseApp
 * before the application's onCreate; Robolectric runs no content provider, so this does it.
 */
public class TestTWApplication extends TWApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
