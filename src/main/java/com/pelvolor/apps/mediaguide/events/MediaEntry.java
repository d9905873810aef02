/*
 * Wraps a media object with flags that describe how to handle it: whether to create or remove a
 * history item, whether it is a movie, a checked state, a Facebook flag, and optional app and
 * download link strings. Five constructors set different subsets of these fields; every field not
 * passed keeps its default of false or null.
 */
package com.pelvolor.apps.mediaguide.events;

public class MediaEntry {

	private boolean	shouldCreateHistoryItem;
	private boolean	removeHistoryItem;
	private boolean	isMovie;
	private boolean	isChecked;
	private boolean	isFacebook;
	private Object	mediaObject;
	private String	downloadLink;
	private String	appLink;

	/**
	 * Leaves isMovie false, so a caller passing a movie must use a longer overload or call
	 * setMovie.
	 */
	public MediaEntry(Object mediaObject, boolean shouldCreateHistoryItem) {
		this.mediaObject = mediaObject;
		this.shouldCreateHistoryItem = shouldCreateHistoryItem;
	}

	public MediaEntry(Object mediaObject, boolean shouldCreateHistoryItem, boolean isMovie) {
		this.mediaObject = mediaObject;
		this.shouldCreateHistoryItem = shouldCreateHistoryItem;
		this.isMovie = isMovie;
	}

	/**
	 * The only overload that sets removeHistoryItem.
	 */
	public MediaEntry(Object mediaObject, boolean shouldCreateHistoryItem, boolean isMovie, boolean removeHistoryItem) {
		this.mediaObject = mediaObject;
		this.shouldCreateHistoryItem = shouldCreateHistoryItem;
		this.isMovie = isMovie;
		this.removeHistoryItem = removeHistoryItem;
	}

	/**
	 * The leading boolean is the Facebook flag, which tells this overload apart from the
	 * two-argument (Object, boolean) form; isMovie stays false.
	 */
	public MediaEntry(boolean isFacebook, Object mediaObject, boolean shouldCreateHistoryItem) {
		this.isFacebook = isFacebook;
		this.mediaObject = mediaObject;
		this.shouldCreateHistoryItem = shouldCreateHistoryItem;
	}

	/**
	 * The app argument is stored as appLink and the download argument as downloadLink.
	 */
	public MediaEntry(boolean isFacebook, Object mediaObject, boolean shouldCreateHistoryItem, String app, String download) {
		this.isFacebook = isFacebook;
		this.mediaObject = mediaObject;
		this.shouldCreateHistoryItem = shouldCreateHistoryItem;
		this.appLink = app;
		this.downloadLink = download;
	}

	public String getAppLink() {
		return appLink;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public Object getMediaObject() {
		return mediaObject;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isFacebook() {
		return isFacebook;
	}

	public boolean isMovie() {
		return isMovie;
	}

	public boolean isRemoveHistoryItem() {
		return removeHistoryItem;
	}

	public boolean isShouldCreateHistoryItem() {
		return shouldCreateHistoryItem;
	}

	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public void setFacebook(boolean isFacebook) {
		this.isFacebook = isFacebook;
	}

	/**
	 * isChecked has no constructor parameter, so this setter is the only way to set it.
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setMediaObject(Object mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setMovie(boolean isMovie) {
		this.isMovie = isMovie;
	}

	public void setRemoveHistoryItem(boolean removeHistoryItem) {
		this.removeHistoryItem = removeHistoryItem;
	}

	public void setShouldCreateHistoryItem(boolean shouldCreateHistoryItem) {
		this.shouldCreateHistoryItem = shouldCreateHistoryItem;
	}

}
