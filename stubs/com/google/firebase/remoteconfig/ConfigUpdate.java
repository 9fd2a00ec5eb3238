// Stand-in for Firebase Remote Config's ConfigUpdate: the keys whose fetched values changed.
package com.google.firebase.remoteconfig;

import java.util.Collections;
import java.util.Set;

public final class ConfigUpdate {
    private final Set<String> updatedKeys;

    ConfigUpdate(Set<String> updatedKeys) {
        this.updatedKeys = Collections.unmodifiableSet(updatedKeys);
    }

    public Set<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
