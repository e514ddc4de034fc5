/*
 * Wraps a plain list of AppLockInfo entries; getItem throws for an index outside the list.
 */
package com.quaviro.privacy.applock.model;

import com.quaviro.privacy.applock.db.AppLockInfo;

import java.util.ArrayList;
import java.util.List;

public class AppLockList {

    public List<AppLockInfo> items = new ArrayList<>();

    public AppLockInfo getItem(int i) {
        return items.get(i);
    }

    public void addItem(AppLockInfo appLockInfo) {
        items.add(appLockInfo);
    }
}
