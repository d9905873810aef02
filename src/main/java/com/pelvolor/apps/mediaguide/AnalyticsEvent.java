package com.pelvolor.apps.mediaguide;

/**
 * An analytics event posted on the bus for the hosting activity to report.
 */
public class AnalyticsEvent {

    private String category;
    private String action;
    private String label;

    public AnalyticsEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }
}
