/*
 * Shows PrivacyFile entries in a RecyclerView whose row height is a third of the screen width less
 * 10 dp, and tracks a per-file selected flag for multi-select. Each bind makes sure a viewable
 * copy of the file exists, restoring it through FileManager when it is missing, then loads it into
 * the thumbnail with Glide. The public selectionMode flag is set from outside and decides whether
 * a tap toggles selection or opens PlayVideoActivity. A long press outside selection mode marks
 * the file and reports the holder through SelectionListener. Selection state lives on the
 * PrivacyFile objects themselves, so getSelectedItems, setSelectAll and isAllSelected all read or
 * write the same shared list.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.ui.PlayVideoActivity;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.FileManager;
import com.quaviro.privacy.util.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {

    /**
     * Static, so every adapter instance shares it and each constructor overwrites it; holders read
     * it when they are created to fix the row height.
     */
    private static int itemWidth;
    private List<PrivacyFile> items = new ArrayList<>();
    private Context context;
    private SelectionListener listener;

    public boolean selectionMode = false;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public MediaAdapter(Context context) {
        this.context = context;
        computeItemWidth();
    }

    /**
     * Example: with a screen 1080 px wide and 10 dp converting to 30 px, (1080 - 30) / 3 gives 350
     * px; integer division drops any remainder.
     */
    private void computeItemWidth() {
        itemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 10)) / 3;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    /**
     * Null or empty input is ignored; nothing here notifies the RecyclerView, so callers must call
     * a notify method before new rows appear.
     */
    public void addItems(List<PrivacyFile> videos) {
        if (videos != null && !videos.isEmpty()) {
            items.addAll(videos);
        }
    }

    public void setSelectAll(boolean value) {
        for (PrivacyFile file : items) {
            file.selected = value;
        }
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        PrivacyFile file = items.get(position);
        holder.bind(file);
    }

    public interface SelectionListener {
        void onSelectionChanged();

        void onItemSelected(RecyclerView.ViewHolder holder);
    }

    public class MediaViewHolder extends MediaHolder {

        FrameLayout checkContainer;
        ImageView thumbnail;
        TextView titleText;
        View clickArea;

        public MediaViewHolder(View view) {
            super(view);
            // The width fills the cell while the height is the shared itemWidth, so each cell is
            // as tall as a third of the usable screen width.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemWidth));
            this.checkContainer = (FrameLayout) view.findViewById(R.id.check_container);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.titleText = (TextView) view.findViewById(R.id.title);
            this.clickArea = view.findViewById(R.id.click_area);
        }

        @Override
        public void bind(final PrivacyFile privacyFile) {
            super.bind(privacyFile);

            if (titleText != null) {
                titleText.setText(privacyFile.name);
            }

            // When the file is not present, filePath is rebuilt as a temp path named after the
            // last segment of extra + cachePath, so the existence check and restore below work on
            // that temp location.
            if (!privacyFile.isFilePresent()) {
                File file = new File(privacyFile.extra + privacyFile.cachePath);
                privacyFile.filePath = MediaHelper.tempFilePath(privacyFile.extra, file.getName());
            }

            File tempFile = new File(privacyFile.filePath);
            // Restores from the stored location (extra + cachePath) into filePath only when no
            // copy exists there yet, so rebinding the same item does not copy it again.
            if (!tempFile.exists()) {
                FileManager.getInstance().restoreFile(privacyFile.extra + privacyFile.cachePath, privacyFile.filePath);
            }

            // Any Throwable from Glide is printed and swallowed, so a failed thumbnail does not
            // stop the rest of the bind.
            try {
                Glide.with(context).load(privacyFile.filePath).into(thumbnail);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // The checkmark shows only when selection mode is on and this file is also selected.
            checkContainer.setVisibility(selectionMode && privacyFile.selected ? View.VISIBLE : View.GONE);
            checkContainer.setSelected(privacyFile.selected);

            clickArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false in selection mode leaves the long press unconsumed; outside
                    // it, the press marks this file selected and passes the holder on, without
                    // changing selectionMode here.
                    if (selectionMode) {
                        return false;
                    }

                    privacyFile.selected = true;

                    if (listener != null) {
                        listener.onItemSelected(MediaViewHolder.this);
                    }
                    return true;
                }
            });

            clickArea.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In selection mode a tap flips the flag and updates only this row's
                            // checkmark before telling the listener; otherwise it opens the file
                            // in PlayVideoActivity with 1 as the third argument.
                            if (selectionMode) {
                                privacyFile.selected = !privacyFile.selected;
                                checkContainer.setVisibility(selectionMode && privacyFile.selected ? View.VISIBLE : View.GONE);

                                if (listener != null) {
                                    listener.onSelectionChanged();
                                }
                            } else {
                                PlayVideoActivity.launch(context, privacyFile, 1);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Uses List.removeAll, so matching depends on PrivacyFile.equals and every equal entry is
     * removed; no notify call is made.
     */
    public void removeItems(List<PrivacyFile> files) {
        items.removeAll(files);
    }

    /**
     * Builds a new list in adapter order that holds only files whose selected flag is set; it is
     * empty if none are.
     */
    public List<PrivacyFile> getSelectedItems() {
        List<PrivacyFile> videos = new ArrayList<>();
        for (PrivacyFile video : items) {
            if (video.selected) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public List<PrivacyFile> getItems() {
        return items;
    }

    /**
     * Returns true for an empty list, since no unselected file is found.
     */
    public boolean isAllSelected() {
        for (PrivacyFile file : items) {
            if (!file.selected) {
                return false;
            }
        }

        return true;
    }
}
