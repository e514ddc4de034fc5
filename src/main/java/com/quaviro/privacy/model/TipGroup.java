package com.quaviro.privacy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of TipText children. name, path and type are stored as given.
 */
public class TipGroup {


    public String name;

    public String path;

    public int type;

    public List<TipText> children = new ArrayList<>();


    public TipGroup(String name, String path, int type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }


    public void addChild(TipText child) {
        children.add(child);
    }

}
