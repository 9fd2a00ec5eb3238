// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig):
// the "server" is the Java system properties firebase.remoteconfig.<key>. A fetch reads them all,
// activate makes the fetched values the ones getBoolean answers from (unset keys read false), and
// a fetch that brings changed values tells the update listeners on the main thread.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseRemoteConfig {
    /** Prefix of the system properties that hold the remote values. */
    private static final String PROPERTY_PREFIX = "firebase.remoteconfig.";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final List<ConfigUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    /** Fetches the current values, then activates them; true when this call changed the active values. */
    public Task<Boolean> fetchAndActivate() {
        fetch();
        return activate();
    }

    /** Makes the last fetched values active; true when they differ from the active ones. */
    public Task<Boolean> activate() {
        synchronized (this) {
            if (fetched == null || fetched.equals(active)) return Tasks.forResult(false);
            active = new HashMap<>(fetched);
            return Tasks.forResult(true);
        }
    }

    public boolean getBoolean(String key) {
        String value;
        synchronized (this) {
            value = active.get(key);
        }
        if (value == null) return false;
        switch (value.trim().toLowerCase()) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }

    public ConfigUpdateListenerRegistration addOnConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    private void fetch() {
        Map<String, String> now = new HashMap<>();
        Properties props = System.getProperties();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX) && name.length() > PROPERTY_PREFIX.length()) {
                now.put(name.substring(PROPERTY_PREFIX.length()), props.getProperty(name));
            }
        }
        Set<String> changed = new HashSet<>();
        synchronized (this) {
            if (fetched != null) {
                Set<String> keys = new HashSet<>(fetched.keySet());
                keys.addAll(now.keySet());
                for (String k : keys) {
                    if (!String.valueOf(fetched.get(k)).equals(String.valueOf(now.get(k)))) changed.add(k);
                }
            }
            fetched = now;
        }
        if (!changed.isEmpty() && !listeners.isEmpty()) {
            ConfigUpdate update = new ConfigUpdate(changed);
            List<ConfigUpdateListener> targets = new ArrayList<>(listeners);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ConfigUpdateListener l : targets) l.onUpdate(update);
            });
        }
    }
}
