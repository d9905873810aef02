/*
 * Holds one row of the quick-watch list. The dialog creates season rows with hasChildren true,
 * seasonNum counting from 1 and episodeNum -1, and episode rows with hasChildren false, seasonNum
 * -1 and their episode number. The dialog keeps isChecked in step with watchedItemsMap, and sets
 * isShowingChildren while a season's episode rows are inserted beneath it. The same type is posted
 * on the bus to toggle an item's watched state.
 */
package com.pelvolor.apps.mediaguide.quickwatch;

public class QuickWatchItem {

    private int traktId;
    private String title;
    private boolean hasChildren;
    private boolean isChecked;
    private int seasonNum;
    private int episodeNum;
    /**
     * Not set by either constructor, so every new row starts collapsed.
     */
    private boolean isShowingChildren;

    public QuickWatchItem() {

    }

    public QuickWatchItem(int traktId, String title, boolean hasChildren, boolean isChecked, int seasonNum, int episodeNum) {
        this.traktId = traktId;
        this.title = title;
        this.hasChildren = hasChildren;
        this.isChecked = isChecked;
        this.seasonNum = seasonNum;
        this.episodeNum = episodeNum;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public String getTitle() {
        return title;
    }

    public int getTraktId() {
        return traktId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isShowingChildren() {
        return isShowingChildren;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public void setShowingChildren(boolean showingChildren) {
        isShowingChildren = showingChildren;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTraktId(int traktId) {
        this.traktId = traktId;
    }
}
