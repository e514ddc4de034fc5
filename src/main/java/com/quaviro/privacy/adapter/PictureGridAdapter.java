/*
 * Shows a folder's PrivacyFile items as a RecyclerView grid of Glide thumbnails with a fixed row
 * height. Each bind restores a missing decrypted copy before loading it. The public selectionMode
 * flag, set from outside, decides taps. In selection mode a tap flips the item's selected flag and
 * notifies the SelectionListener. Otherwise a tap opens PictureViewActivity at the item's index,
 * and a long press reports the holder to the listener. None of the list mutators call notify
 * methods.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.picture.PictureViewActivity;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.FileManager;
import com.quaviro.privacy.util.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends RecyclerView.Adapter<MediaHolder> {
    private Context context;
    /**
     * Read on every bind and click, so a change takes effect for a row only once it is rebound or
     * clicked.
     */
    public boolean selectionMode = false;
    private String folderKey;

    private SelectionListener selectionListener;
    private List<PrivacyFile> items = new ArrayList<>();

    private int itemHeight;

    public PictureGridAdapter(Context context, String folderKey) {
        this.context = context;
        this.folderKey = folderKey;
        computeItemHeight();
    }

    // three columns across the screen width
    private void computeItemHeight() {
        int screenWidth = DensityUtils.getScreenWidth(context);
        int horizontalMargin = DensityUtils.dpToPx(context, 20.0F);
        // Integer division truncates. For example, a 1080 px wide screen with a 60 px margin gives
        // (1080 - 60) / 3 = 340 px.
        itemHeight = (screenWidth - horizontalMargin) / 3;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        PrivacyFile item = items.get(position);
        holder.bind(item);
    }

    public void addItems(List<PrivacyFile> files) {
        // Null or empty input is ignored, and the files are appended after the existing items.
        if (files == null || files.isEmpty()) return;
        items.addAll(files);
    }

    public void setSelectAll(boolean flag) {
        for (PrivacyFile item : items) {
            // Only the flags change, so visible check marks update only after the rows are
            // rebound.
            item.selected = flag;
        }
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_list_view_item, parent, false);
        // Every row uses ThumbnailHolder, whatever the viewType.
        return new ThumbnailHolder(view);
    }

    public void removeItems(List<PrivacyFile> selectedItems) {
        // removeAll matches through PrivacyFile.equals and removes every equal item.
        items.removeAll(selectedItems);
    }

    public List<PrivacyFile> getSelectedItems() {
        List<PrivacyFile> results = new ArrayList<>();
        for (PrivacyFile file : items) {
            if (file.selected) results.add(file);
        }
        return results;
    }

    public List<PrivacyFile> getItems() {
        return items;
    }

    public boolean isAllSelected() {
        for (PrivacyFile file : items) {
            if (!file.selected) return false;
        }
        // An empty list counts as all selected.
        return true;
    }

    public class ThumbnailHolder extends MediaHolder {
        private ImageView thumbnail;
        private FrameLayout checkBox;
        private View clickArea;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            // The fixed height from computeItemHeight is applied here, so rows keep that height
            // whatever the image size.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

            thumbnail = (ImageView) itemView.findViewById(R.id.logoView);
            checkBox = (FrameLayout) itemView.findViewById(R.id.customIcon);
            clickArea = itemView.findViewById(R.id.backgroundView);
        }

        @Override
        public void bind(final PrivacyFile item) {
            // Both the mode and the flag are required, so items left selected are not marked while
            // selection mode is off.
            checkBox.setVisibility(selectionMode && item.selected ? View.VISIBLE : View.GONE);

            if (!item.isFilePresent()) {
                File cacheFile = new File(item.extra + item.cachePath);
                // Same path rebuild as in AlbumCoverAdapter: the name of extra + cachePath is
                // placed under the temp path for extra.
                item.filePath = MediaHelper.tempFilePath(item.extra, cacheFile.getName());
            }
            File tempFile = new File(item.filePath);
            if (!tempFile.exists()) FileManager.getInstance().restoreFile(item.extra + item.cachePath, item.filePath);

            try {
                DrawableTypeRequest<String> builder = Glide.with(context)
                        .load(item.filePath);
                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);

                builder.into(thumbnail);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            clickArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In selection mode the long press is not consumed (false), so it does not
                    // start a second selection.
                    if (!selectionMode) {
                        if (selectionListener != null) {
                            selectionListener.onItemLongClick(ThumbnailHolder.this);
                        }
                        return true;
                    }
                    return false;
                }
            });

            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        // The flag is flipped on the item itself, so getSelectedItems and
                        // isAllSelected see the change right away.
                        item.selected = !item.selected;
                        checkBox.setVisibility(selectionMode && item.selected ? View.VISIBLE : View.GONE);
                        if (selectionListener != null) selectionListener.onSelectionChanged();
                    } else {
                        // indexOf relies on equals and returns the first equal item's position,
                        // which is then passed with the folder key.
                        PictureViewActivity.start(context, folderKey, items.indexOf(item));
                    }
                }
            });

        }
    }

    public interface SelectionListener {
        void onItemLongClick(RecyclerView.ViewHolder holder);
        void onSelectionChanged();
    }
}
