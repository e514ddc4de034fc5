/*
 * Lists mixed files for picking, with the behavior of each row chosen by TipText.type. Kind 2 rows
 * show an action icon and pass their tap to an OnItemClickListener, while all other rows toggle
 * their path in selectedIds. Rows keep their child views in a ListItemHolder stored as the view's
 * tag, so recycled views skip the lookups. A toggle of either kind on a path that StoragePaths
 * reports as uncovered opens a storage settings guide dialog. The caller reads the chosen paths
 * through getSelectedIds.
 */
package com.quaviro.privacy.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.quaviro.privacy.R;
import com.quaviro.privacy.model.TipText;
import com.quaviro.privacy.util.FileIcons;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for mixed file rows. TipText.type selects the row kind, and selection is
 * tracked by path.
 */
public class MediaListAdapter extends BaseAdapter {

    private List<TipText> items = new ArrayList<>();
    /**
     * Stored as paths, so check state follows the path even when the item objects are replaced
     * with new ones for the same files.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private Context context;

    public void clearSelection() {
        selectedIds.clear();
    }

    /**
     * Kept so the close button inside the custom view can dismiss the dialog the builder showed.
     */
    private Dialog dialog;

    /**
     * Besides dismissing, the close button records the close with AppConfig. The settings button
     * opens the internal storage settings with request code 1, so context must be an Activity.
     */
    public void showStoragePermissionDialog(final Context context) {
        //创建一个AlertDialog即警告提示框
        AlertDialog.Builder storage_permision_dialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_storage_permission_guide, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance().onStorageGuideClosed();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        storage_permision_dialog.setView(view);
        storage_permision_dialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });
        storage_permision_dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = storage_permision_dialog.show();
    }

    public MediaListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Receives taps on kind 2 rows only, and it must be set before such a row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(TipText tipText);
    }

    private OnItemClickListener listener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here. A null argument
     * instead empties whatever list is held at the time.
     */
    public void setItems(List<TipText> items) {
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
    }

    /**
     * Returns the live list, so the caller sees later toggles and can edit the selection.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ListItemHolder holder;
        // A recycled view is reused only when its tag is a ListItemHolder. Anything else gets a
        // fresh inflate, so the holder fields are always filled.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ListItemHolder) {
            holder = (ListItemHolder) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_media_chooser_image_list_item, null);
            holder = new ListItemHolder();
            holder.actionView = (ImageView) view.findViewById(R.id.imageAction);
            holder.checkView = (ImageView) view.findViewById(R.id.imageCheck);
            holder.thumbView = (ImageView) view.findViewById(R.id.imageThumb);
            holder.titleView = (TextView) view.findViewById(R.id.textViewTitle);
            holder.typeIconView = (ImageView) view.findViewById(R.id.fileTypeIcon);
            view.setTag(holder);
        }
        final TipText item = (TipText) getItem(position);
        holder.titleView.setText(item.name);
        // Kind 2 shows the apk icon. Kind 3 shows an icon chosen from the name. Any other kind
        // shows thumbView and passes path to the call below, whose failures are only logged.
        if (item.type == 2) {
            holder.typeIconView.setVisibility(View.VISIBLE);
            holder.thumbView.setVisibility(View.GONE);
            holder.typeIconView.setImageResource(R.drawable.file_icon_apk);
        } else if (item.type != 3) {
            holder.typeIconView.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.VISIBLE);
            try {
                Glide.with(context).load(item.path).into(holder.thumbView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            holder.typeIconView.setVisibility(View.VISIBLE);
            holder.thumbView.setVisibility(View.GONE);
            holder.typeIconView.setImageResource(FileIcons.getFileIconRes(item.name));
        }
        // Kind 2 rows cannot be selected, so their check view is hidden and the action view is
        // shown instead.
        if (item.type == 2) {
            holder.checkView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.VISIBLE);
        } else {
            holder.actionView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.VISIBLE);
            // Check state comes from selectedIds on each bind, because views are recycled across
            // positions.
            holder.checkView.setSelected(selectedIds.contains(item.path));
        }
        // Replaced on every bind so the listener captures this position's item and holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.type == 2) {
                    listener.onItemClick(item);
                    return;
                }
                if (selectedIds.contains(item.path)) {
                    selectedIds.remove(item.path);
                    holder.checkView.setSelected(false);
                } else {
                    holder.checkView.setSelected(true);
                    selectedIds.add(item.path);

                }
                // Runs after both selecting and clearing. Kind 2 taps return before this point and
                // never reach it.
                if (StoragePaths.getInstance().isUncovered(item.path)) {
                    showStoragePermissionDialog(context);
                }
            }
        });
        return view;
    }

    class ListItemHolder {
        ImageView actionView;
        ImageView checkView;
        ImageView thumbView;
        TextView titleView;
        ImageView typeIconView;
    }
}
