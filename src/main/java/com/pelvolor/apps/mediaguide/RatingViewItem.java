package com.pelvolor.apps.mediaguide;

/**
 * Marks the place of the ask-for-a-rating card in a list.
 */
public class RatingViewItem {

    private String text;

    public RatingViewItem(String text) {
        this.text = text;
    }
}
