/*
 * Carries one string value, checkNetwork, which is set at construction and can be changed through
 * its setter.
 */
package com.pelvolor.apps.mediaguide.events;

public class NetworkEvent {

	public NetworkEvent(String checkNetwork) {
		this.checkNetwork = checkNetwork;
	}

	private String	checkNetwork;

	public String getCheckNetwork() {
		return checkNetwork;
	}

	public void setCheckNetwork(String checkNetwork) {
		this.checkNetwork = checkNetwork;
	}
}
