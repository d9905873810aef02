/*
 * Carries an array of toolbar toggles; each ToggleItem names a toolbar item by an int identifier
 * and says whether to show it, optionally tagged with the screen sending it.
 */
package com.pelvolor.apps.mediaguide.events;

public class ToolbarToggleEvent {

	private ToggleItem[]	itemsToToggle;

	/**
	 * The array reference is stored as passed, so later changes the caller makes to its elements
	 * show through this event.
	 */
	public ToolbarToggleEvent(ToggleItem[] itemsToToggle) {
		this.itemsToToggle = itemsToToggle;
	}

	public ToggleItem[] getItemsToToggle() {
		return itemsToToggle;
	}

	public void setItemsToToggle(ToggleItem[] itemsToToggle) {
		this.itemsToToggle = itemsToToggle;
	}

	/**
	 * MyMoviesFragment builds one with MediaGuideUtils.SEARCH_BAR and its visibility hint, tagged
	 * "my_movies".
	 */
	public static class ToggleItem {

		private int		identifier;
		private boolean	shouldShow;
		private String	screenName;	// this is the present screen that is toggling the items

		/**
		 * Without the screen name argument, screenName stays null.
		 */
		public ToggleItem(int identifier, boolean shouldShow) {
			this.identifier = identifier;
			this.shouldShow = shouldShow;
		}

		public ToggleItem(int identifier, boolean shouldShow, String screenName) {
			this.identifier = identifier;
			this.shouldShow = shouldShow;
			this.screenName = screenName;
		}

		public int getIdentifier() {
			return identifier;
		}

		public String getScreenName() {
			return screenName;
		}

		public boolean isShouldShow() {
			return shouldShow;
		}

		public void setIdentifier(int identifier) {
			this.identifier = identifier;
		}

		public void setScreenName(String screenName) {
			this.screenName = screenName;
		}

		public void setShouldShow(boolean shouldShow) {
			this.shouldShow = shouldShow;
		}
	}
}
