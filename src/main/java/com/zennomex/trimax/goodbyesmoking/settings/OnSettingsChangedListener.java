/*
 * Declares a single no-argument callback, settingsChanged, for listeners to implement.
 */
package com.zennomex.trimax.goodbyesmoking.settings;

public interface OnSettingsChangedListener {
    void settingsChanged();
}
