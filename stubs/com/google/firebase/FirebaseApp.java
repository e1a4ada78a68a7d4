// Stand-in for Firebase's FirebaseApp (firebase-common), which is not used here: it only keeps the
// application Context for the Remote Config stand-in. FirebaseInitProvider sets it at start-up.
package com.google.firebase;

import android.content.Context;

/**
 * The default app: the application Context, given once by initializeApp.
 */
public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new FirebaseApp(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException until initializeApp has run, as the real one does.
     */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Declare com.google.firebase.provider.FirebaseInitProvider in the manifest or"
                    + " call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
