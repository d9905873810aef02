package com.pelvolor.apps.mediaguide;

/**
 * Posted when the top bars are moved from outside a list, so the lists take over the new scrolled
 * distance.
 */
public class ScrollState {

    private int updateScrollTo;

    public ScrollState(int updateScrollTo) {
        this.updateScrollTo = updateScrollTo;
    }

    public int getUpdateScrollTo() {
        return updateScrollTo;
    }
}
