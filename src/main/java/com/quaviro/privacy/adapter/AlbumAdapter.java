/*
 * Binds TipGroup albums to list rows. Each bind fills the name view from the group_name string
 * using the album name and child count, loads the first child's path into the logo view through
 * Glide, and sets a row click that passes the album to the registered AlbumClickListener. The
 * adapter reads the list it was given directly, and nothing here calls notifyDataSetChanged.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.quaviro.privacy.R;
import com.quaviro.privacy.model.TipGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists TipGroup albums. Each row shows the name and child count, with an image taken from the
 * first child's path.
 */
public class AlbumAdapter extends BaseAdapter {

    private AlbumClickListener clickListener;

    List<TipGroup> albums = new ArrayList<>();

    private Context context;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(AlbumClickListener listener) {
        this.clickListener = listener;
    }

    public void setAlbums(List<TipGroup> list) {
        // The caller's list is kept by reference rather than copied, so later changes to it show
        // up in getCount and getView.
        this.albums = list;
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
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when there is no recycled one, so every field set below must
            // be set on each bind to overwrite what the recycled row showed.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_card_folder_view, null);
        }

        ImageView logoView = (ImageView) convertView.findViewById(R.id.appLogoView);
        TextView nameView = (TextView) convertView.findViewById(R.id.libNameView);

        final TipGroup album = (TipGroup) getItem(position);

        nameView.setText(context.getString(R.string.group_name, album.name, album.children.size()));

        try {
            DrawableTypeRequest<String> builder;
            // Type 0 gets the extra diskCacheStrategy(SOURCE) call; other types use the builder as returned.
            if (album.type == 0) {
                // An album with no children throws here, and the catch below swallows it, so the
                // image view keeps whatever it held before.
                builder = Glide.with(context)
                        .load(album.children.get(0).path);
                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            } else {
                builder = Glide.with(context)
                        .load(album.children.get(0).path);
            }

            builder.into(logoView);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        // The listener is set again on each bind so that a recycled row reports its current album.
        // A click throws if setClickListener was never called.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onAlbumClick(album);
            }
        });

        return convertView;
    }

    public interface AlbumClickListener {
        void onAlbumClick(TipGroup item);
    }
}
