package com.quaviro.privacy.model;

public class TipText {

    public String title;

    public String summary;

    public int position;

    /**
     * Arguments come as title, position, summary, which is not the field order.
     */
    public TipText(String title, int position, String summary) {
        this.position = position;
        this.title = title;
        this.summary = summary;
    }
}
