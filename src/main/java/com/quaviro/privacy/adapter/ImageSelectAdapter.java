/*
 * Shows TipText images in a grid and tracks selection in selectedPaths. Each bind loads the image
 * with Glide, adding a source disk cache for type 0, and shows the overlay when the item's path is
 * selected. A tap toggles the path, and selecting a path that StoragePaths reports as uncovered
 * opens a dialog leading to storage settings. After each tap, the hosting MediaActivity is told
 * whether everything is selected, so the context must be a MediaActivity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.quaviro.privacy.R;
import com.quaviro.privacy.model.TipText;
import com.quaviro.privacy.ui.MediaActivity;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of TipText images whose selection is tracked by path. Two items with the same path
 * therefore select and deselect together.
 */
public class ImageSelectAdapter extends BaseAdapter {

    List<TipText> items = new ArrayList<>();
    /**
     * A plain list, so contains and remove are linear scans, and remove(Object) drops only the
     * first equal path.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();

    private Context context;

    public ImageSelectAdapter(Context context) {
        this.context = context;
    }

    public void clearSelection() {
        selectedPaths.clear();
    }

    /**
     * Keeps the last dialog from showSettingsDialog so that the close button in its custom view
     * can dismiss it.
     */
    private Dialog dialog;

    /**
     * The close button records the closing in AppConfig before dismissing. The positive button
     * opens internal storage settings with request code 1, which needs the given context to be an
     * Activity.
     */
    public void showSettingsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_show_file_detail_info, null);

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.getInstance().markDialogClosed();
                // The field is assigned only once builder.show returns, so the null check covers a
                // close arriving before that assignment.
                if (dialog != null) dialog.dismiss();
            }
        });

        builder.setView(view);
        builder.setPositiveButton(R.string.clean_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Activity activity = (Activity) context;
                String action = Settings.ACTION_INTERNAL_STORAGE_SETTINGS;
                activity.startActivityForResult(new Intent(action), 1);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog = builder.show();
    }


    public void setItems(List<TipText> items) {
        // The list is kept by reference, so the adapter reflects later edits made by the caller.
        this.items = items;
        // Selection is cleared because paths from the old list may not exist in the new one.
        selectedPaths.clear();
    }

    /**
     * Returns true for an empty list, because no item fails the check.
     */
    public boolean isAllSelected() {
        for (TipText item : items) {
            if (!selectedPaths.contains(item.path)) return false;
        }
        return true;
    }

    public void selectAll() {
        // Clearing first keeps repeated calls from adding duplicate paths.
        selectedPaths.clear();
        for (TipText item : items) {
            selectedPaths.add(item.path);
        }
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_card_image_view, null);
        }

        final TipText item = (TipText) getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.appLogoView);
        final FrameLayout overlay = (FrameLayout) convertView.findViewById(R.id.customIcon);

        try {
            DrawableTypeRequest<String> builder;
            if (item.type == 0) {
                builder = Glide.with(context)
                        .load(item.path);
                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            } else {
                builder = Glide.with(context)
                        .load(item.path);
            }

            builder.into(imageView);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        // The overlay is set on every bind because a recycled view still shows the previous item's
        // selection.
        overlay.setVisibility(selectedPaths.contains(item.path) ? View.VISIBLE : View.GONE);

        View view = convertView.findViewById(R.id.backgroundView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPaths.contains(item.path)) {
                    overlay.setVisibility(View.GONE);
                    selectedPaths.remove(item.path);
                } else {
                    overlay.setVisibility(View.VISIBLE);
                    selectedPaths.add(item.path);
                    if (StoragePaths.getInstance().isUncovered(item.path)) {
                        // The dialog opens only when a path is selected, never on deselection.
                        showSettingsDialog(context);
                    }
                }
                // This cast fails if the adapter was built with any context other than a
                // MediaActivity.
                MediaActivity activity = (MediaActivity) context;
                activity.updateSelectButton(isAllSelected());
            }
        });

        return convertView;
    }
}
