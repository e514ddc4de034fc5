/*
 * Pairs an int type with an optional View; the one-argument constructor leaves view null.
 */
package com.quaviro.privacy.model;

import android.view.View;

public class TipItem {

    public int type;

    public View view;


    public TipItem(int type) {
        this.type = type;
    }


    public TipItem(int type, View view) {
        this.type = type;
        this.view = view;
    }
}
