// Stand-in for the Google Cast SDK, which is not available here: plain, one stand-in device that plays nothing.
package com.google.android.gms.cast.framework;

import android.content.Context;

/** One per application, as the real one is one per process. */
public class CastContext {
    private static CastContext shared;

    private final Context appContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || shared.appContext != app) shared = new CastContext(app);
        return shared;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
