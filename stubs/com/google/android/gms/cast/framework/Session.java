// Stand-in for the Google Cast SDK, which is not available here: plain, one stand-in device that plays nothing.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
