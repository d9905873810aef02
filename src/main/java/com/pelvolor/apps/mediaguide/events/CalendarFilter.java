/*
 * Carries a calendar filter choice: two region checkboxes (America, Europe) plus a premiere type
 * and a day value, both kept as strings.
 */
package com.pelvolor.apps.mediaguide.events;

public class CalendarFilter {

	private boolean	americaChecked;
	private boolean	europeChecked;
	private String	premierType;
	private String	days;

	/**
	 * All four values are required here; there is no no-arg constructor, so callers must supply
	 * every field when creating the filter.
	 */
	public CalendarFilter(boolean americaChecked, boolean europeChecked, String premierType, String days) {
		this.americaChecked = americaChecked;
		this.europeChecked = europeChecked;
		this.premierType = premierType;
		this.days = days;
	}

	public String getDays() {
		return days;
	}

	public String getPremierType() {
		return premierType;
	}

	public boolean isAmericaChecked() {
		return americaChecked;
	}

	public boolean isEuropeChecked() {
		return europeChecked;
	}

	public void setAmericaChecked(boolean americaChecked) {
		this.americaChecked = americaChecked;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setEuropeChecked(boolean europeChecked) {
		this.europeChecked = europeChecked;
	}

	public void setPremierType(String premierType) {
		this.premierType = premierType;
	}

}
