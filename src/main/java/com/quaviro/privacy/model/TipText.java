package com.quaviro.privacy.model;

public class TipText {

    public String path;

    public String name;

    public int type;

    /**
     * Arguments come as path, type, name, which is not the field order.
     */
    public TipText(String path, int type, String name) {
        this.type = type;
        this.path = path;
        this.name = name;
    }
}
