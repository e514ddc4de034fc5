/*
 * Shows apps in an expandable list of three groups: locked apps in group 0, other apps in group 1,
 * and an empty placeholder row as group 2. The caller fills the first two groups through the
 * setters, and each of the first two group headers shows its title with that group's item count.
 * Tapping a row's toggle flips its selected state at once and plays the moving animation on the
 * row. Only when that animation ends does the item move to the other group, have the change
 * recorded through AppLockManager, and the list refresh.
 */
package com.quaviro.privacy.applock.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.db.AppLockInfo;
import com.quaviro.privacy.applock.db.AppLockManager;
import com.quaviro.privacy.applock.util.AppIconLoader;
import com.quaviro.privacy.applock.model.AppLockList;

import java.util.ArrayList;
import java.util.List;

public class AppLockListAdapter extends BaseExpandableListAdapter {

    /**
     * Filled with three groups by the constructor; positions 0 and 1 are indexed directly by every
     * bind and move, and group 2 never shows children because getChildrenCount returns 0 for it.
     */
    public List<AppLockList> groups = new ArrayList<AppLockList>();
    private Context context;

    public AppLockListAdapter(Context context) {
        this.context = context;
        // All three groups exist from the start, so the group getters can index positions 0 to 2
        // before any data has been set.
        groups.add(new AppLockList());
        groups.add(new AppLockList());
        groups.add(new AppLockList());
    }

    /**
     * Only positions 0 and 1 get a title and count; the count is the group's current items.size()
     * formatted into app_lock_add_number, so a group holding 5 apps shows that string with 5.
     */
    private View bindGroupView(int groupPosition, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_lock_item_expand_group, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView desc = (TextView) convertView.findViewById(R.id.number_desc);
        String text;
        if (groupPosition == 0) {
            title.setText(R.string.label_enabled_apps);
            text = context.getString(R.string.app_lock_add_number, groups.get(groupPosition).items.size());
            desc.setText(text);
        } else if (groupPosition == 1) {
            title.setText(R.string.label_other_apps);
            text = context.getString(R.string.app_lock_add_number, groups.get(groupPosition).items.size());
            desc.setText(text);
        }
        return convertView;
    }

    /**
     * A bare View is returned for group 2; whatever convertView arrives is reused as is, which
     * relies on getGroupType giving group 2 a type of its own.
     */
    private View placeholderView(View convertView) {
        convertView = convertView == null? new View(context) : convertView;
        return convertView;
    }

    private void bindEnabledItem(final AppLockInfo info, final ChildViewHolder childViewHolder) {
        // The label is loaded once and cached in info.name, so later binds skip loadLabel. It
        // stays empty when packageInfo is null.
        if (TextUtils.isEmpty(info.name)) {
            if (info.packageInfo != null)
                info.name = info.packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
        childViewHolder.label.setText(info.name);
        // Selected marks the row as locked, and bindDisabledItem sets it false, so a reused row
        // never keeps the other group's toggle state.
        childViewHolder.toggle.setSelected(true);
        // If the package is not found, the exception is printed and the row's icon is cleared, so
        // a recycled row shows no other app's icon.
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(info.pkg);
            childViewHolder.icon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            childViewHolder.icon.setImageDrawable(null);
        }
        // The listener is replaced on every bind, so a reused row acts on the item it now shows
        // rather than the one it showed before.
        childViewHolder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips at once as feedback, while the item stays in group 0 until the
                // animation has finished.
                childViewHolder.toggle.setSelected(false);
                animateItem(childViewHolder, info, false);
            }
        });
    }

    /**
     * toFirst picks the destination: true moves the item into the locked group 0, false into group
     * 1.
     */
    private void animateItem(final ChildViewHolder childViewHolder, final AppLockInfo info, final boolean toFirst) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.app_lock_item_moving);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The data changes only in onAnimationEnd, so the row keeps its place in the old
                // group while the animation plays.
                if (toFirst) {
                    moveItemToFirst(info);
                } else {
                    moveItemToSecond(info);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        childViewHolder.row.startAnimation(anim);
    }

    /**
     * The item is added to group 0, removed from group 1 by List.remove(Object), persisted through
     * AppLockManager, and then notifyDataSetChanged rebuilds the rows and both header counts.
     */
    private void moveItemToFirst(AppLockInfo item) {
        groups.get(0).addItem(item);
        groups.get(1).items.remove(item);
        AppLockManager.getInstance().addApp(context, item);
        notifyDataSetChanged();
    }

    private void bindDisabledItem(final AppLockInfo info, final ChildViewHolder childViewHolder) {
        if (TextUtils.isEmpty(info.name)) {
            if (info.packageInfo != null)
                info.name = info.packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
        childViewHolder.label.setText(info.name);
        childViewHolder.toggle.setSelected(false);
        // Unlike enabled rows, which look up the icon from PackageManager directly, these rows get
        // their icon from AppIconLoader.
        AppIconLoader.getInstance().loadIcon(childViewHolder.icon, info.pkg);
        childViewHolder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childViewHolder.toggle.setSelected(true);
                animateItem(childViewHolder, info, true);
            }
        });
    }

    /**
     * The mirror of moveItemToFirst: the item is added to group 1, removed from group 0, removed
     * from the lock store, and the list is refreshed.
     */
    public void moveItemToSecond(AppLockInfo item) {
        groups.get(1).addItem(item);
        groups.get(0).items.remove(item);
        AppLockManager.getInstance().removeApp(context, item);
        notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored, so this cannot clear a group; a list that is set is stored
     * as given, so later moves remove items from the caller's own list, and no refresh happens
     * here.
     */
    public void setFirstGroupItems(List<AppLockInfo> list) {
        if (list == null || list.isEmpty())
            return;
        groups.get(0).items = list;
    }

    public void setSecondGroupItems(List<AppLockInfo> list) {
        if (list == null || list.isEmpty())
            return;
        groups.get(1).items = list;
    }

    /**
     * Binding reads groups directly instead of going through getChild or getGroup, which return
     * null here.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        // A fresh row is inflated when there is none to reuse or when the reused view's tag is not
        // a ChildViewHolder.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ChildViewHolder)) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.app_lock_item_expand_child, null);
            childViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            childViewHolder.label = (TextView) convertView.findViewById(R.id.app_name);
            childViewHolder.toggle = (ImageView) convertView.findViewById(R.id.toggle);
            childViewHolder.row = convertView.findViewById(R.id.row);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Group 0 rows are bound as locked and group 1 rows as unlocked; group 2 reaches neither
        // branch because it reports no children.
        if (groupPosition == 0) {
            AppLockInfo info = groups.get(groupPosition).getItem(childPosition);
            bindEnabledItem(info, childViewHolder);
        } else if (groupPosition == 1) {
            AppLockInfo info = groups.get(groupPosition).getItem(childPosition);
            bindDisabledItem(info, childViewHolder);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0 || groupPosition == 1) {
            return groups.get(groupPosition).items.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Group 2 gets type 2 and the headers type 1, so a recycled header is never handed to the
     * placeholder or the other way round; the values returned here must stay below
     * getGroupTypeCount.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (groupPosition == 2)
            return 2;
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 4;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (groupPosition == 2) {
            return placeholderView(convertView);
        } else {
            return bindGroupView(groupPosition, convertView);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids cannot tell rows apart and are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows do not take selection; the only tap handling on a row is the toggle's listener.
        return false;
    }

    /**
     * Kept as the row's tag so reused rows skip findViewById; row is the view the moving animation
     * plays on.
     */
    class ChildViewHolder {
        ImageView icon;
        TextView label;
        ImageView toggle;
        View row;
    }
}
