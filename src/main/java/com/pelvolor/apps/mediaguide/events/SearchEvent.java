package com.pelvolor.apps.mediaguide.events;

/**
 * Carries the text typed into the toolbar search field.
 */
public class SearchEvent {

	private String	query;

	public SearchEvent(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
}
