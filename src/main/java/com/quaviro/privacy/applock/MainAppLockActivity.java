/*
 * Shows an expandable list with locked apps from AppLockManager in one group and the other
 * launcher apps in another, under an AppLockHeaderView header and above a spacer footer. onCreate
 * builds the header and footer, wires the menu button and group clicks, then loads both lists on a
 * background thread and requests feed ads. The adapter is attached on the UI thread only once that
 * data has arrived. Each onResume rechecks four permissions, sets the header's access row from the
 * result, and opens AppLockDialog when any permission is missing.
 */
package com.quaviro.privacy.applock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quaviro.money_base.AdItem;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.db.AppLockInfo;
import com.quaviro.privacy.applock.db.AppLockManager;
import com.quaviro.privacy.applock.util.InstalledAppUtils;
import com.quaviro.privacy.applock.ui.AppLockListAdapter;
import com.quaviro.privacy.dialog.AppLockDialog;
import com.quaviro.privacy.ui.SettingActivity;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class MainAppLockActivity extends BaseActivity {

    private ExpandableListView appListView;
    private AppLockHeaderView headerView;

    private AppLockListAdapter adapter;
    private AppLockDialog lockDialog;

    private FeedAdManager adLoader;
    private FrameLayout adContainer;

    PopupWindow popupWindow;

    /**
     * Builds the unlocked group: it skips this app's own package and every package already in
     * lockedList, so no app shows in both groups. With a null or empty lockedList, every launcher
     * package except this app is kept.
     */
    private List<AppLockInfo> filterPackages(List<PackageInfo> packageInfos, List<AppLockInfo> lockedList) {
        List<AppLockInfo> list = new ArrayList<>();
        for (PackageInfo pInfo : packageInfos) {
            if (pInfo.packageName.equals(getPackageName())) {
                continue;
            }
            if (containsPackage(pInfo.packageName, lockedList)) {
                continue;
            }
            list.add(new AppLockInfo(pInfo.packageName, pInfo));
        }
        return list;
    }

    /**
     * Measuring with UNSPECIFIED specs gives the content its natural size before the popup is
     * created at exactly that width and height.
     */
    private void showPopupMenu(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popup_menu, null);
        contentView.findViewById(R.id.tv_setting).setOnClickListener(clickListener);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = contentView.getMeasuredHeight();
        popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), measuredHeight, true);
        // A non-null background lets touches outside the popup dismiss it on older Android
        // releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The x offset puts the popup's right edge at the anchor's horizontal middle. For a 300 px
        // popup and a 96 px anchor, x is -300 + 48 = -252. The popup then spans from 252 px left
        // of the anchor's left edge to 48 px right of it, 5 dp below the anchor.
        popupWindow.showAsDropDown(view, -contentView.getMeasuredWidth() + view.getWidth() / 2, DensityUtils.dpToPx(this, 5));
    }

    /**
     * A linear scan by package name; pkg must be non-null because equals is called on it.
     */
    private boolean containsPackage(String pkg, List<AppLockInfo> lockedList) {
        if (lockedList == null || lockedList.isEmpty()) {
            return false;
        }
        for (AppLockInfo lock : lockedList) {
            if (pkg.equals(lock.pkg)) {
                return true;
            }
        }
        return false;
    }

    private void addHeaderAndFooter() {
        headerView = new AppLockHeaderView(this);
        // A tap on the header's "grant permissions" row opens the permission dialog.
        headerView.setOperateListener(new AppLockHeaderView.OperateListener() {
            @Override
            public void onOperate() {
                showLockDialog();
            }
        });
        appListView.addHeaderView(headerView);
        View v = new View(this);
        // The blank footer adds space below the last row, with a height taken from the
        // app_lock_list_bottom_margin dimension.
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.app_lock_list_bottom_margin)));
        appListView.addFooterView(v);
    }

    private void checkPermissions() {
        // The checks run in a fixed order and stop at the first missing permission. The "grant
        // permissions" row shows while any is missing.
        boolean granted = PermissionUtils.hasUsageStatsPermission(this) && PermissionUtils.canDrawOverlays(this)
                && PermissionUtils.isBackgroundStartAllowed(this) && PermissionUtils.isNotificationListenerEnabled();
        // The access row is GONE when all four checks pass and VISIBLE otherwise.
        headerView.setAccessViewVisiable(granted ? View.GONE : View.VISIBLE);
        // If a dialog from an earlier resume is still open, it gets showToastAndDismiss and no new
        // dialog opens on this resume, even when a permission is still missing.
        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.showToastAndDismiss();
            return;
        }
        if (!granted) {
            showLockDialog();
        }
    }
    /**
     * Both queries run off the main thread; the adapter is filled, attached and fully expanded
     * inside runOnUiThread.
     */
    private void loadAppsInBackground() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<AppLockInfo> lockedList = AppLockManager.getInstance().getLockedApps();
                List<PackageInfo> packageInfos = InstalledAppUtils.getLauncherPackages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Locked apps form the first group and the filtered remaining apps form
                        // the second.
                        adapter.setFirstGroupItems(lockedList);
                        adapter.setSecondGroupItems(filterPackages(packageInfos, lockedList));
                        appListView.setAdapter(adapter);
                        // Every group in adapter.groups starts expanded.
                        for (int i = 0; i < adapter.groups.size(); i++) {
                            appListView.expandGroup(i);
                        }
                    }
                });
            }
        }.start();
    }

    private void loadAds() {
        if (adLoader == null) {
            adLoader = new FeedAdManager(adListener);
        }
        adLoader.loadFeedAds(this, 0);
    }

    AdItem.AdViewsListener adListener = new AdItem.AdViewsListener() {
        @Override
        public void onViews(List<View> views) {
            // A null or empty result leaves the container unchanged; only the first view is added.
            if (views == null || views.isEmpty()) {
                return;
            }
            adContainer.addView(views.get(0));
            adLoader.onViewDetached(views.get(0));
        }
    };

    /**
     * Each call creates a new dialog and replaces the field, so checkPermissions sees only the
     * most recent one.
     */
    private void showLockDialog() {
        lockDialog = new AppLockDialog(this);
        lockDialog.show();
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);

        // addHeaderAndFooter must run before loadAppsInBackground sets the adapter.
        appListView = (ExpandableListView) findViewById(R.id.lv_app);
        adContainer = (FrameLayout) findViewById(R.id.fl_ad);

        addHeaderAndFooter();

        findViewById(R.id.iv_more).setOnClickListener(clickListener);
        // The adapter is created here but attached only when loadAppsInBackground has set its
        // items.
        adapter = new AppLockListAdapter(this);
        appListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // only group 2 may be collapsed by a click
                return groupPosition != 2;
            }
        });
        loadAppsInBackground();
        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adLoader is null only if loadAds never ran.
        if (adLoader != null) {
            adLoader.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecking on every resume updates the access row after the user returns from granting a
        // permission elsewhere.
        checkPermissions();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_more) {
                showPopupMenu(v);

            } else if (id == R.id.tv_setting) {
                // The popup is dismissed before SettingActivity starts; the field is null only if
                // the menu was never shown.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(MainAppLockActivity.this, SettingActivity.class));
            }
        }
    };
}
