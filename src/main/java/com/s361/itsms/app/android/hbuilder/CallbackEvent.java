/*
 * Single-method listener interface that receives a string; Callback keeps one statically.
 */
package com.s361.itsms.app.android.hbuilder;

public interface CallbackEvent {
    public void onEventInvoked(String data);
}
