// Stand-in for Firebase Remote Config's ConfigUpdateListener: told (on the main thread) when a
// fetch brings changed values.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
