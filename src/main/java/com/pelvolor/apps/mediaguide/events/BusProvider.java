/*
 * Lazily builds one shared Otto Bus and returns it on every call; ThreadEnforcer.ANY accepts any
 * thread.
 */
package com.pelvolor.apps.mediaguide.events;

public class BusProvider {

	private static com.squareup.otto.Bus	instance;

	public static com.squareup.otto.Bus getInstance() {
		if (instance == null) {
			instance = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY);
		}
		return instance;
	}
}
