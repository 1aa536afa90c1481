// Stand-in for Firebase: the app's Firebase instance, which only holds the application context (the push service
// can't be had here; FirebaseMessaging uses the context to keep the device's token).
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** The instances initialized for this application: the default one, or none. */
    public static List<FirebaseApp> getApps(Context context) {
        FirebaseApp app = defaultApp;
        return app != null && app.context == context.getApplicationContext()
                ? Collections.singletonList(app) : Collections.<FirebaseApp>emptyList();
    }

    public static FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    /** The default instance (FirebaseMessaging's). */
    public static FirebaseApp getInstance() {
        if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
