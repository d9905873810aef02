package com.pelvolor.apps.mediaguide.events;

/**
 * Tells listeners that the watched state of a season changed; num is the season number.
 */
public class SeasonEvent {

	private int	num;

	public SeasonEvent(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
}
