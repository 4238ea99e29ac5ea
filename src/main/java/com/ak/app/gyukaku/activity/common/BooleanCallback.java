/*
 * Callback interface through which a listener receives a new boolean state.
 */
package com.ak.app.gyukaku.activity.common;

public interface BooleanCallback {
    void onStateChanged(boolean newSate);
}
