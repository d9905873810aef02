/*
 * Describes one media item for display: title, overview text, image URL, release date, two
 * checkbox flags and the underlying media object as an untyped Object.
 */
package com.pelvolor.apps.mediaguide.events;

public class MediaDetails {

	private String	title;
	private String	overviewText;
	private String	imageUrl;
	private String	releasedDate;
	/**
	 * The full constructor sets showCheckBox; hideShowCheckBox can only be set through its setter
	 * and starts false.
	 */
	private boolean	showCheckBox;
	private boolean	hideShowCheckBox;
	private Object	mediaObject;

	/**
	 * Leaves all strings and the media object null and both flags false.
	 */
	public MediaDetails() {

	}

	/**
	 * Argument order differs from field order: the boolean comes third, between the overview text
	 * and the image URL, so positional calls must match this signature.
	 */
	public MediaDetails(String title, String overviewText, boolean showCheckBox, String imageUrl, String releasedDate, Object mediaObject) {
		this.title = title;
		this.overviewText = overviewText;
		this.showCheckBox = showCheckBox;
		this.imageUrl = imageUrl;
		this.releasedDate = releasedDate;
		this.mediaObject = mediaObject;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Object getMediaObject() {
		return mediaObject;
	}

	public String getOverviewText() {
		return overviewText;
	}

	public String getReleasedDate() {
		return releasedDate;
	}

	public String getTitle() {
		return title;
	}

	public boolean isHideShowCheckBox() {
		return hideShowCheckBox;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setHideShowCheckBox(boolean hideShowCheckBox) {
		this.hideShowCheckBox = hideShowCheckBox;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setMediaObject(Object mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
