/*
 * Collects TipItem entries for display. Each add method except addViews returns at once when the
 * list already holds any item, so at most one of them ever adds, and only while the list is still
 * empty. Each then checks its own conditions from MainApp, AppConfig, PasswordStore,
 * AppLockManager or PermissionUtils and adds an item with a fixed type number. addViews adds a
 * type 1 item per View without that guard, and containsViewItem reports whether any type 1 item
 * exists.
 */
package com.quaviro.privacy.model;

import android.text.TextUtils;
import android.view.View;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.applock.db.AppLockManager;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class TipList {


    public int level = 1;

    public List<TipItem> items = new ArrayList<>();

    public TipList(int level) {
        this.level = level;
    }

    /**
     * Adds type 0 only when MainApp.enabled is true, tip 0 is enabled and canAddStatusTip allows
     * it.
     */
    public void addStatusItem() {
        if (items.size() >= 1) {
            return;
        }
        if (!MainApp.enabled) {
            return;
        }
        if (!AppConfig.getInstance().isTipEnabled(0)) {
            return;
        }
        if (AppConfig.getInstance().canAddStatusTip()) {
            items.add(new TipItem(0));
        }
    }


    public void addViews(List<View> views) {
        for (View view : views) {
            items.add(new TipItem(1, view));
        }
    }

    /**
     * Adds type 3 only when the stored email is empty and tip 3 is enabled.
     */
    public void addEmailItem() {
        if (items.size() >= 1) {
            return;
        }
        if (!TextUtils.isEmpty(PasswordStore.getInstance().getEmail())) {
            return;
        }
        if (!AppConfig.getInstance().isTipEnabled(3)) {
            return;
        }
        items.add(new TipItem(3));
    }

    /**
     * Adds type 6 only when tip 6 is enabled and canAddLockTip allows it.
     */
    public void addLockItem() {
        if (items.size() >= 1) {
            return;
        }
        if (!AppConfig.getInstance().isTipEnabled(6)) {
            return;
        }
        if (!AppConfig.getInstance().canAddLockTip()) {
            return;
        }
        items.add(new TipItem(6));
    }

    /**
     * Adds the same type 6 as addLockItem but skips the AppConfig checks.
     */
    public void addDefaultLockItem() {
        if (items.size() >= 1) {
            return;
        }
        items.add(new TipItem(6));
    }

    /**
     * Adds type 2 only when AppLockManager is not empty, tip 2 is enabled and the notification
     * listener is not enabled.
     */
    public void addSecurityItem() {
        if (items.size() >= 1) {
            return;
        }
        if (AppLockManager.getInstance().isEmpty()) {
            return;
        }
        if (!AppConfig.getInstance().isTipEnabled(2)) {
            return;
        }
        if (PermissionUtils.isNotificationListenerEnabled()) {
            return;
        }
        items.add(new TipItem(2));
    }

    /**
     * Adds type 4 only when getPasswordProblem returns an empty value and tip 4 is enabled.
     */
    public void addQuestionItem() {
        if (items.size() >= 1) {
            return;
        }
        if (!TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem())) {
            return;
        }
        if (!AppConfig.getInstance().isTipEnabled(4)) {
            return;
        }

        items.add(new TipItem(4));

    }


    public boolean containsViewItem() {
        for (TipItem item : items) {
            if (item.type == 1) {
                return true;
            }
        }
        return false;
    }
}
