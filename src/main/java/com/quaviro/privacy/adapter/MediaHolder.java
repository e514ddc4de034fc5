/*
 * Base RecyclerView holder whose bind does nothing; PictureGridAdapter.ThumbnailHolder overrides
 * it to draw a PrivacyFile.
 */
package com.quaviro.privacy.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.db.PrivacyFile;

public class MediaHolder extends RecyclerView.ViewHolder {

    public MediaHolder(View itemView) {
        super(itemView);
    }

    public void bind(PrivacyFile item) {

    }
}
