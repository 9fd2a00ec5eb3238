// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder (callers
// only build the default settings; this stand-in's fetch is never throttled).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
