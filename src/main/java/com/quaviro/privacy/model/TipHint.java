/*
 * Holds a name, icon resource and priority set at construction, with subtitle and enabled set
 * afterwards; setSubtitle returns this so calls can be chained.
 */
package com.quaviro.privacy.model;

public class TipHint {

    public String name;

    public String subtitle = "";

    public int iconRes;

    public boolean enabled;

    public int priority;

    public TipHint(String name, int iconRes, int priority) {
        this.name = name;
        this.iconRes = iconRes;
        this.priority = priority;
    }


    public TipHint setSubtitle(String subTitle) {
        this.subtitle = subTitle;
        return this;
    }
}
