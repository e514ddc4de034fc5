/*
 * Lists Folder albums as text rows with a name and a pictures_count line. It reuses the album
 * list, the add, set and remove methods, and the click and long-click listener from
 * AlbumCoverAdapter, but loads no cover images.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.Folder;

public class AlbumListAdapter extends AlbumCoverAdapter {

    public AlbumListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is assumed to come from layout_folder_view, since only libNameView
            // and count are looked up.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_folder_view, null);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.libNameView);
        TextView countView = (TextView) convertView.findViewById(R.id.count);

        final Folder album = (Folder) getItem(position);
        titleView.setText(album.name);
        countView.setText(context.getString(R.string.pictures_count, album.getPrivacyCount()));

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
                // True consumes the long press so that the row click does not also fire.
                return true;
            }
        });

        return convertView;
    }
}
