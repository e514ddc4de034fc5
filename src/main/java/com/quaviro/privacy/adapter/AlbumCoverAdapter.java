/*
 * Shows Folder albums as grid blocks. Each block shows the name and privacy count and either a
 * cover or an empty placeholder. The cover comes from findCoverPrivacy. If its decrypted copy is
 * missing, the path is rebuilt and the file is restored before Glide loads it. Clicks and long
 * clicks go to the AlbumActionListener. The adapter owns its album list, and AlbumListAdapter
 * reuses the same list and listener with a text-only row.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.util.FileManager;
import com.quaviro.privacy.util.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumCoverAdapter extends BaseAdapter {

    public Context context;
    public List<Folder> albums = new ArrayList<>();
    AlbumActionListener clickListener;

    public AlbumCoverAdapter(Context context) {
        this.context = context;
    }

    public List<Folder> getAlbums() {
        return albums;
    }

    public void setClickListener(AlbumActionListener listener) {
        this.clickListener = listener;
    }

    public void addAlbum(Folder folder) {
        albums.add(folder);
    }

    public void setAlbums(List<Folder> list) {
        // The contents are copied into the existing list, so a reference returned earlier by
        // getAlbums stays current. A null or empty argument just empties the adapter.
        albums.clear();
        if (list != null && !list.isEmpty()) {
            albums.addAll(list);
        }
    }

    public void removeAlbum(Folder album) {
        for (Folder folder : albums) {
            // A match needs both an equal key and the same type, and only the first match is
            // removed.
            if (folder.key.equals(album.key) && folder.type == album.type) {
                albums.remove(folder);
                // Breaking right after the removal is required: continuing the for-each over a
                // list changed during iteration would throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_folder_block_view, null);
        }

        ImageView emptyView = (ImageView) convertView.findViewById(R.id.emptyView);
        ImageView coverView = (ImageView) convertView.findViewById(R.id.appLogoView);
        TextView nameView = (TextView) convertView.findViewById(R.id.libNameView);

        final Folder album = (Folder) getItem(position);
        nameView.setText(context.getString(R.string.group_name, album.name, album.getPrivacyCount()));

        PrivacyFile file = album.findCoverPrivacy();
        if (file != null) {
            emptyView.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
            // When the file is not present, filePath is rebuilt as a temp path under extra, using
            // only the last name of extra + cachePath. For example, extra "/a/" with cachePath
            // "b/c.bin" yields the name "c.bin".
            if (!file.isFilePresent()) {
                File cacheFile = new File(file.extra + file.cachePath);
                file.filePath = MediaHelper.tempFilePath(file.extra, cacheFile.getName());
            }
            File tempFile = new File(file.filePath);
            // The copy is restored from the cache location before loading, so Glide reads an
            // existing file. A failed restore ends in the swallowed catch below or in a blank
            // image.
            if (!tempFile.exists()) FileManager.getInstance().restoreFile(file.extra + file.cachePath, file.filePath);

            try {
                DrawableTypeRequest<String> builder = Glide.with(context)
                        .load(file.filePath);
                // Unlike the media grid, no diskCacheStrategy(SOURCE) call is made here.
                builder.into(coverView);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
            // With no cover file, the bordered placeholder replaces the cover, and the visibility
            // swap undoes the state of a recycled block.
            emptyView.setBackgroundResource(R.drawable.empty_img_border);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(album);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onItemLongClick(v, album, position);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });

        return convertView;
    }

    public interface AlbumActionListener {
        void onItemClick(Folder album);
        void onItemLongClick(View v, Folder album, int position);
    }
}
