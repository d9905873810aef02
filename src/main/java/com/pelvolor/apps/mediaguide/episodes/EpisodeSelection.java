/*
 * Bundles the state for one chosen episode: the episode record, a time zone string, the streaming
 * links that qualify for it and the turnOffGuidboxSpinners flag. Values are stored exactly as
 * given and exposed through getters and setters; nothing here reads or reacts to them.
 */
package com.pelvolor.apps.mediaguide.episodes;

import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.StreamingLink;

import java.util.List;

public class EpisodeSelection {

    private EpisodeInfo episode;

    private String timeZone;

    /**
     * The list reference is kept, not copied, so later changes the caller makes to it show through
     * getEligibleItems.
     */
    private List<StreamingLink> eligibleItems;

    private boolean turnOffGuidboxSpinners;

    public EpisodeSelection(EpisodeInfo episode, String timeZone,
                            List<StreamingLink> eligibleItems, boolean turnOffGuidboxSpinners) {
        this.episode = episode;
        this.timeZone = timeZone;
        this.eligibleItems = eligibleItems;
        this.turnOffGuidboxSpinners = turnOffGuidboxSpinners;
    }

    public List<StreamingLink> getEligibleItems() {
        return eligibleItems;
    }

    public EpisodeInfo getEpisode() {
        return episode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isTurnOffGuidboxSpinners() {
        return turnOffGuidboxSpinners;
    }

    public void setEligibleItems(List<StreamingLink> eligibleItems) {
        this.eligibleItems = eligibleItems;
    }

    public void setEpisode(EpisodeInfo episode) {
        this.episode = episode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTurnOffGuidboxSpinners(boolean turnOffGuidboxSpinners) {
        this.turnOffGuidboxSpinners = turnOffGuidboxSpinners;
    }
}
