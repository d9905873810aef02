/*
 * Holds a single callTransform flag; the no-arg constructor leaves it false.
 */
package com.pelvolor.apps.mediaguide.events;

public class TransformConfig {

	public TransformConfig(boolean callTransform) {
		this.callTransform = callTransform;
	}

	public TransformConfig() {

	}

	private boolean	callTransform;

	public boolean isCallTransform() {
		return callTransform;
	}

	public void setCallTransform(boolean callTransform) {
		this.callTransform = callTransform;
	}
}
