/*
 * Pairs an int message code with a Bundle payload; MyMoviesFragment compares the code against
 * RUN_CREATE_TRAKT_MOVIES to decide whether to reload.
 */
package com.pelvolor.apps.mediaguide.events;

import android.os.Bundle;

public class MessageEvent {

	private int		msgSent;
	private Bundle	bundle;

	public MessageEvent(int msgSent, Bundle bundle) {
		this.msgSent = msgSent;
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public int getMsgSent() {
		return msgSent;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public void setMsgSent(int msgSent) {
		this.msgSent = msgSent;
	}
}
