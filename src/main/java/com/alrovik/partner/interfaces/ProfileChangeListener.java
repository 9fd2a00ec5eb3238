/*
 * No-argument callback fired when profile data changes.
 */
package com.alrovik.partner.interfaces;

public interface ProfileChangeListener {
    void onChange();
}
