/*
 * Callback receiving one string: a path, a JSON message or a key note.
 */
package io.dcloud;

/**
 * Observer that the web pages hand in; NjsHello and SignatureActivity notify it with one string.
 */
public interface NjsHelloEvent {
	public void onEventInvoked(String data);
}
