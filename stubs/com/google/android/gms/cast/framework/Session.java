// Stand-in for the Google Cast SDK, which is not available here: plain, no Cast device is ever found.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
