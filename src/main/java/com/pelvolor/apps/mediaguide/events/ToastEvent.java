package com.pelvolor.apps.mediaguide.events;

/**
 * Asks the hosting activity to show message as a toast.
 */
public class ToastEvent {

	private String	message;

	public ToastEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
