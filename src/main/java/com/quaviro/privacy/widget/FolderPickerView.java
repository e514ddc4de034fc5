/*
 * Lists folders vertically so the user can pick one. queryFolders gathers the folders of a given
 * file type from every writable storage path and drops the one whose key equals excludeFolder; the
 * caller passes the result to setFolders, which copies it into the adapter. The choice is kept in
 * each Folder's hidden flag, not in the view: a row tap makes the adapter set that flag on one
 * folder and clear it on the rest, and getSelectedFolder scans the items for it.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class FolderPickerView extends FrameLayout {

    private RecyclerView recyclerView;
    private FolderAdapter adapter;

    public FolderPickerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The result is grouped by path, in the order StoragePaths returns the paths, and each group
     * keeps the DAO's order. A null or empty DAO result for a path adds nothing. With a null
     * excludeFolder, equals never matches, so no folder is left out.
     */
    public static List<Folder> queryFolders(int fileType, String excludeFolder) {
        List<String> paths = StoragePaths.getInstance().getWritablePaths();
        List<Folder> folders = new ArrayList<>();
        for (String path : paths) {
            List<Folder> fs = FolderDao.getInstance().queryFoldersByType(path, fileType);
            if (fs != null && !fs.isEmpty()) {
                for (Folder f : fs) {
                    if (!f.key.equals(excludeFolder)) {
                        folders.add(f);
                    }
                }
            }
        }
        return folders;
    }

    /**
     * Inflates straight into this view, so list_folders is found among its own children. The
     * adapter is created once here and reused by every setFolders call.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_folder_picker, this);
        recyclerView = findViewById(R.id.list_folders);
        adapter = new FolderAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null or empty list returns early, leaving the earlier items on screen instead of clearing
     * them.
     */
    public void setFolders(List<Folder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        adapter.setItems(folders);
        adapter.notifyDataSetChanged();
    }

    public Folder getSelectedFolder() {
        return adapter.getSelected();
    }

    public class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        private List<Folder> items = new ArrayList<>();

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_view, parent, false));
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<Folder> folders) {
            this.items.clear();
            this.items.addAll(folders);
        }

        /**
         * Clears the flag on every item before setting it on the chosen one, so exactly one item
         * is flagged after a tap. The full notifyDataSetChanged rebinds every row so each icon
         * shows its flag.
         */
        private void select(Folder folder) {
            for (Folder f : items) {
                f.hidden = false;
            }
            folder.hidden = true;
            notifyDataSetChanged();
        }

        /**
         * Returns the first flagged folder in list order, or null when none is flagged, which
         * includes the case where no items were ever set.
         */
        public Folder getSelected() {
            for (Folder f : items) {
                if (f.hidden) {
                    return f;
                }
            }
            return null;
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView icon;

        public FolderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.selected);
        }

        /**
         * The click listener is replaced on every bind, so a recycled holder always acts on the
         * folder it last bound. The icon toggles locally first, and only a change to selected
         * reaches the adapter.
         */
        public void bind(Folder folder) {
            title.setText(folder.name);
            icon.setSelected(folder.hidden);
            this.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    icon.setSelected(!icon.isSelected());
                    if (icon.isSelected()) {
                        adapter.select(folder);
                    }
                }
            });
        }
    }

}
