package com.pelvolor.apps.mediaguide.events;

/**
 * Carries the text typed into the toolbar search field.
 */
public class SearchEvent {

	private String	s;

	public SearchEvent(String s) {
		this.s = s;
	}

	public String getS() {
		return s;
	}
}
