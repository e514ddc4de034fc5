/*
 * Lists the permissions that were missing when refresh last ran (usage access, background start,
 * notification listener and overlay), one row each, with a button that opens the matching settings
 * screen. refresh decides which rows exist. updateAndCheckGranted rechecks only those rows,
 * redraws them with a green or red icon and reports whether all are now granted. Each row is
 * identified by an int type: 0 is usage access, 1 the notification listener, 2 overlay and 3
 * background start.
 */
package com.quaviro.privacy.applock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.AppSettingsHelper;
import com.quaviro.privacy.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLockPermissionView extends FrameLayout {

    private LinearLayout container;
    /**
     * Rows in display order. refresh rebuilds them, while updateAndCheckGranted keeps them, so a
     * permission granted later keeps its row and only changes its icon.
     */
    private List<PermissionItem> items = new ArrayList<>();

    public AppLockPermissionView(Context context) {
        this(context, null);
    }

    public AppLockPermissionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.app_lock_permision_view, this);
        container = findViewById(R.id.container);
        // Builds the rows once at creation; the inflated layout must contain a view with the id
        // container.
        refresh();

    }

    /**
     * granted starts false and only updateAndCheckGranted changes it.
     */
    class PermissionItem {
        public int type;
        public boolean granted = false;

        public PermissionItem(int type) {
            this.type = type;
        }
    }

    /**
     * Appends one inflated row per item to container without clearing it first, so every caller
     * removes the old views before calling. Each title fills its format string with either the
     * allowed text or the need-allow text.
     */
    private void renderItems() {
        for (PermissionItem permissionItem : items) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.app_lock_permission_item, null);
            TextView textView = view.findViewById(R.id.app_lock_permission_title);
            ImageView iconView = view.findViewById(R.id.finger_icon);
            container.addView(view);
            iconView.setImageResource(permissionItem.granted ? R.mipmap.i_green_right : R.mipmap.i_red_right);
            TextView actionView = view.findViewById(R.id.action);
            // The settings button is shown only while its permission is not granted.
            actionView.setVisibility(permissionItem.granted ? GONE : VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is read at tap time. Types 0, 1 and 2 open the usage access,
                    // notification listener and overlay screens through PermissionUtils, type 3
                    // opens the background settings through AppSettingsHelper, and any other type
                    // does nothing.
                    switch (permissionItem.type) {
                        case 0:
                            PermissionUtils.openUsageAccessSettings(getContext());
                            break;
                        case 1:
                            PermissionUtils.openNotificationListenerSettings(getContext());
                            break;
                        case 2:
                            PermissionUtils.openOverlaySettings(getContext());
                            break;
                        case 3:
                            AppSettingsHelper.openBackgroundSettings(getContext());
                            break;
                    }
                }
            });
            switch (permissionItem.type) {
                case 0:
                    textView.setText(getResources().getString(R.string.permission_need_usage_stats_format, getResources().getString(permissionItem.granted ? R.string.app_lock_permission_allowed : R.string.app_lock_permission_need_allow)));
                    break;
                case 1:
                    textView.setText(getResources().getString(R.string.permission_need_notification_format, getResources().getString(permissionItem.granted ? R.string.app_lock_permission_allowed : R.string.app_lock_permission_need_allow)));
                    break;
                case 2:
                    textView.setText(getResources().getString(R.string.permission_need_overlay_format, getResources().getString(permissionItem.granted ? R.string.app_lock_permission_allowed : R.string.app_lock_permission_need_allow)));
                    break;
                case 3:
                    textView.setText(getResources().getString(R.string.permission_need_background_format, getResources().getString(permissionItem.granted ? R.string.app_lock_permission_allowed : R.string.app_lock_permission_need_allow)));
                    break;

            }
        }
    }

    /**
     * Only missing permissions get an item, each starting as not granted, so a device with all
     * permissions granted shows an empty list. The order here sets the row order, with background
     * start second. The rows drawn before are removed first.
     */
    public void refresh() {
        items.clear();
        container.removeAllViews();
        if (!PermissionUtils.hasUsageStatsPermission(getContext())) {
            items.add(new PermissionItem(0));
        }
        if (!PermissionUtils.isBackgroundStartAllowed(getContext())) {
            items.add(new PermissionItem(3));
        }
        if (!PermissionUtils.isNotificationListenerEnabled()) {
            items.add(new PermissionItem(1));
        }
        if (!PermissionUtils.canDrawOverlays(getContext())) {
            items.add(new PermissionItem(2));
        }
        renderItems();
    }

    /**
     * Rechecks the permission of each existing row, stores the result and redraws. Returns true
     * only when every row is granted, so it also returns true when there are no rows. Permissions
     * that have no row are not checked.
     */
    public boolean updateAndCheckGranted() {
        for (PermissionItem item : items) {
            boolean isGranted = false;
            switch (item.type) {
                case 0:
                    isGranted = PermissionUtils.hasUsageStatsPermission(getContext());
                    break;
                case 1:
                    isGranted = PermissionUtils.isNotificationListenerEnabled();
                    break;

                case 2:
                    isGranted = PermissionUtils.canDrawOverlays(getContext());
                    break;
                case 3:
                    isGranted = PermissionUtils.isBackgroundStartAllowed(getContext());
                    break;
                // Unknown types are skipped, so their granted flag stays as it was.
                default:
                    continue;

            }
            item.granted = isGranted;
        }
        container.removeAllViews();
        renderItems();
        for (PermissionItem item : items) {
            if (!item.granted) {
                return false;
            }
        }
        return true;

    }

}
