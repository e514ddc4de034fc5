/*
 * Shows stored private images in a three-column grid where at most one image is selected at a
 * time, through each PrivacyFile's selected flag. Before a thumbnail loads, getView makes sure a
 * readable copy exists: it derives a temporary path when the file is not present, and it restores
 * from the cached copy when that path has no file yet. A tap clears every other flag and redraws
 * the grid, and getSelectedFile returns the flagged entry.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.FileManager;
import com.quaviro.privacy.util.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private List<PrivacyFile> files = new ArrayList<>();

	private Context context;

	/**
	 * Computed once in the constructor and used as the height of each newly inflated cell.
	 */
	private int columnWidth;

	public ImageGridAdapter(Context context) {
		this.context = context;
		computeColumnWidth();
	}

	/**
	 * Compares by identity, so only the exact object that was clicked stays flagged.
	 */
	private void selectExclusive(PrivacyFile selFile) {
		for (PrivacyFile file : files) {
			file.selected = selFile == file;
		}
		notifyDataSetChanged();
	}

	private void computeColumnWidth() {
		int screen = DensityUtils.getScreenWidth(context);
		// Splits the screen width minus 20dp across three columns. On a 1080px screen where 20dp
		// is 60px, this gives (1080 - 60) / 3 = 340px.
		columnWidth = (screen - DensityUtils.dpToPx(context, 20.0F)) / 3;
	}

	public List<PrivacyFile> getFiles() {
		return files;
	}

	public void addFiles(List<PrivacyFile> files) {
		if (files != null && !files.isEmpty()) {
			this.files.addAll(files);
		}
	}

	/**
	 * Returns the first flagged file, or null when none is flagged.
	 */
	public PrivacyFile getSelectedFile() {
		for (PrivacyFile file : files) {
			if (file.selected) {
				return file;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_grid_item_media_chooser_image, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth));
		}
		final ImageView thumbView = (ImageView) convertView.findViewById(R.id.imagePreview);
		final FrameLayout checkView = (FrameLayout) convertView.findViewById(R.id.imageCheck);
		final PrivacyFile privacyFile = (PrivacyFile) getItem(position);
		checkView.setVisibility(privacyFile.selected ? View.VISIBLE : View.GONE);
		final View clickView = convertView.findViewById(R.id.click_view);
		// filePath is overwritten here, so binding a cell changes the model that getSelectedFile
		// later returns.
		if (!privacyFile.isFilePresent()) {
			File cacheFile = new File(privacyFile.extra + privacyFile.cachePath);
			privacyFile.filePath = MediaHelper.tempFilePath(privacyFile.extra, cacheFile.getName());
		}
		File file = new File(privacyFile.filePath);
		if (!file.exists()) {//不存在，恢复文件
			FileManager.getInstance().restoreFile((privacyFile.extra + privacyFile.cachePath), privacyFile.filePath);
		}
		try {
			// Load errors are only logged, so one bad file does not stop the rest of the grid from
			// drawing.
			Glide.with(context).load(privacyFile.filePath).into(thumbView);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectExclusive(privacyFile);
			}
		});
		return convertView;
	}
}
