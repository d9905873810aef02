package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One price format of a StreamingLink, such as type "rent", format "hd" and price "3.99".
 */
public class StreamingServiceFormats extends RealmObject {
    @PrimaryKey
    private String id;
    private String price;
    private String format;
    private String type;

    public StreamingServiceFormats() {
    }

    public String getPrice() {
        return price;
    }

    public String getFormat() {
        return format;
    }

    public String getType() {
        return type;
    }
}
