package com.pelvolor.apps.mediaguide;

/**
 * A header row of a list. Without a text it stands for the blank filler cell at the top.
 */
public class HeaderItem {

    private String text = "";

    public HeaderItem() {
    }

    public HeaderItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
