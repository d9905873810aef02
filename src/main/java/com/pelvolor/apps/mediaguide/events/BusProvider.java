package com.pelvolor.apps.mediaguide.events;

public class BusProvider {

	private static com.g.b.b_2	instance;

	/**
	 * Created on the first call. Every later call returns that same instance.
	 */
	public static com.g.b.b_2 getInstance() {
		if (instance == null) {
			instance = new com.g.b.b_2(com.g.b.i.a);
		}
		return instance;
	}
}
