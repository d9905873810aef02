/*
 * Bundles a media item with three int-valued options for hiding it and for adding it to a watch
 * list or a collection.
 */
package com.pelvolor.apps.mediaguide.events;

public class MediaActionOptions {

	/**
	 * The three options are ints rather than booleans; the default constructor leaves each at 0
	 * and the item null.
	 */
	private int		shouldHide;
	private int		shouldAddToWatchList;
	private int		shouldAddToCollection;
	/**
	 * Typed as Object, so readers must cast it to the concrete media type they expect.
	 */
	private Object	mediaItem;

	public MediaActionOptions() {

	}

	public MediaActionOptions(int shouldHide, int shouldAddToWatchList, int shouldAddToCollection, Object mediaItem) {
		this.shouldHide = shouldHide;
		this.shouldAddToWatchList = shouldAddToWatchList;
		this.shouldAddToCollection = shouldAddToCollection;
		this.mediaItem = mediaItem;
	}

	public Object getMediaItem() {
		return mediaItem;
	}

	public int getShouldAddToCollection() {
		return shouldAddToCollection;
	}

	public int getShouldAddToWatchList() {
		return shouldAddToWatchList;
	}

	public int getShouldHide() {
		return shouldHide;
	}

	public void setMediaItem(Object mediaItem) {
		this.mediaItem = mediaItem;
	}

	public void setShouldAddToCollection(int shouldAddToCollection) {
		this.shouldAddToCollection = shouldAddToCollection;
	}

	public void setShouldAddToWatchList(int shouldAddToWatchList) {
		this.shouldAddToWatchList = shouldAddToWatchList;
	}

	public void setShouldHide(int shouldHide) {
		this.shouldHide = shouldHide;
	}

}
