package com.quaviro.privacy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of TipText children. path, name and type are stored as given.
 */
public class TipGroup {


    public String path;

    public String name;

    public int type;

    public List<TipText> children = new ArrayList<>();


    public TipGroup(String path, String name, int type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }


    public void addChild(TipText child) {
        children.add(child);
    }

}
