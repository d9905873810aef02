package com.pelvolor.apps.mediaguide;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

/**
 * A section title that stays on top of the list while its section scrolls.
 */
public class ListHeader implements StickyHeader {

    private String text;

    public ListHeader(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
