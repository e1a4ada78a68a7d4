// Stand-in for Firebase Remote Config (firebase-config), which is not available here: answers from
// its defaults.
package com.google.firebase.remoteconfig;

/**
 * Fetch settings. Nothing reads them here, as nothing is fetched.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
