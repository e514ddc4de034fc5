/*
 * Shows stored private files in a RecyclerView with two row kinds: type 3 files use an audio row,
 * and every other type uses an image row. While selectionMode is off, a long press hands the
 * holder to the SelectionListener, and a tap opens the file after restoring a readable copy if one
 * is needed. While it is on, taps toggle each PrivacyFile's selected flag and notify the listener.
 * Selection lives on the model objects, so getSelectedItems, isAllSelected and setSelectAll all
 * scan items. No list method notifies the adapter, so callers must refresh after changing items,
 * the selection or selectionMode.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.ui.AudioPlayActivity;
import com.quaviro.privacy.util.AudioPlayManager;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.FileIcons;
import com.quaviro.privacy.util.FileManager;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.MimeTypeUtil;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.widget.PlayAudioListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MediaRecyclerAdapter extends RecyclerView.Adapter<MediaHolder> {

	/**
	 * Row kind codes passed from getItemViewType to onCreateViewHolder. Any code other than
	 * TYPE_IMAGE creates an audio row.
	 */
	public static int TYPE_AUDIO = 1;
	public static int TYPE_IMAGE = 0;

	/**
	 * Implemented by the host to react to check toggles and to long presses made outside selection
	 * mode.
	 */
	public static interface SelectionListener {
		void onSelectionChanged();

		void onItemLongClick(RecyclerView.ViewHolder holder);
	}

	/**
	 * Read at bind and click time. Rows already on screen keep their old check visibility until
	 * they are rebound.
	 */
	public boolean selectionMode = false;

	private Context context;

	private ArrayList<PrivacyFile> items = new ArrayList<>();

	private SelectionListener selectionListener;

	public MediaRecyclerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Stores the formatted size in note so later binds skip the disk, and returns a non-empty note
	 * as it is. The size comes from the cached copy when the file is not present, otherwise from
	 * filePath. Any error stores a fixed placeholder text instead.
	 */
	private String getSizeText(PrivacyFile privacyFile) {
		if (!TextUtils.isEmpty(privacyFile.note)) {
			return privacyFile.note;
		}
		try {
			long size;
			if (!privacyFile.isFilePresent()) {
				size = new File(privacyFile.extra + privacyFile.cachePath).length();
			} else {
				size = new File(privacyFile.filePath).length();
			}
			privacyFile.note = formatFileSize(size);
		} catch (Throwable e) {
			privacyFile.note = "未知大小";
		}
		return privacyFile.note;
	}

	/**
	 * Steps by 1024 and shows two decimals above 1023 bytes: 500 gives "500B", 1536 gives 1.5,
	 * shown as "1.50K", and 1048576 gives "1.00M". Byte counts below 1024 use no decimals.
	 */
	public String formatFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileSize < 1024) {
			df = new DecimalFormat("#");
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onBindViewHolder(MediaHolder holder, int position) {
		holder.bind(items.get(position));
	}

	public void addItems(List<PrivacyFile> files) {
		if (files != null && !files.isEmpty()) {
			this.items.addAll(files);
		}
	}

	/**
	 * Only sets the flags; the caller must redraw for the check marks to change.
	 */
	public void setSelectAll(boolean flag) {
		for (PrivacyFile item : items) {
			item.selected = flag;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 3 maps to the audio row. Every other type, unknown ones included, gets the
		// image row.
		if (items.get(position).type == 3) {
			return TYPE_AUDIO;
		}
		return TYPE_IMAGE;
	}

	@Override
	public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_IMAGE) {
			return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_chooser_image_grid_item, parent, false));
		} else {
			return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_privacy_audio_list_item, parent, false));
		}
	}

	/**
	 * Removes every element equal to one in files, as judged by PrivacyFile's equals.
	 */
	public void removeItems(List<PrivacyFile> files) {
		items.removeAll(files);
	}

	public List<PrivacyFile> getSelectedItems() {
		List<PrivacyFile> selectedList = new ArrayList<>();
		for (PrivacyFile file : items) {
			if (file.selected) {
				selectedList.add(file);
			}
		}
		return selectedList;
	}

	/**
	 * Returns the live list; an audio row that is opened passes this same list to
	 * AudioPlayActivity.
	 */
	public List<PrivacyFile> getItems() {
		return items;
	}

	/**
	 * Returns true for an empty list.
	 */
	public boolean isAllSelected() {
		for (PrivacyFile file : items) {
			if (!file.selected) {
				return false;
			}
		}
		return true;
	}

	public class ImageViewHolder extends MediaHolder {

		ImageView checkView;
		ImageView thumbView;
		TextView nameView, sizeView;

		public ImageViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.text_view_name);
			sizeView = itemView.findViewById(R.id.text_view_size);
			thumbView = itemView.findViewById(R.id.imageThumb);
			checkView = itemView.findViewById(R.id.imageCheck);
		}

		@Override
		public void bind(final PrivacyFile file) {
			super.bind(file);
			nameView.setText(file.name);
			sizeView.setText(getSizeText(file));
			// The thumbnail is a type icon chosen from the name, not the image content.
			thumbView.setImageResource(FileIcons.getFileIconRes(file.name));
			checkView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
			checkView.setSelected(file.selected);
			// Returns false so the press is not consumed. In selection mode a long press does
			// nothing.
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (selectionMode) {
						return false;
					}
					if (selectionListener != null) {
						selectionListener.onItemLongClick(ImageViewHolder.this);
					}
					return false;
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectionMode) {
						// The view's new state is copied into the model, so the selection survives
						// recycling and getSelectedItems sees it.
						checkView.setSelected(!checkView.isSelected());
						file.selected = checkView.isSelected();
						if (selectionListener != null) {
							selectionListener.onSelectionChanged();
						}
						return;
					}
					// Derives a temporary path when the file is not present, then restores from
					// extra + cachePath if nothing exists there yet.
					if (!file.isFilePresent()) {
						File cacheFile = new File(file.extra + file.cachePath);
						file.filePath = MediaHelper.tempFilePath(file.extra, cacheFile.getName());
					}
					File tempFile = new File(file.filePath);
					if (!tempFile.exists()) {//不存在，恢复文件
						FileManager.getInstance().restoreFile((file.extra + file.cachePath), file.filePath);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					try {
						Uri uri;
						// From Android N on, sharing a file needs a content URI from the app's
						// FileProvider plus a read grant. Older versions accept a file URI.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(file.filePath));
						} else {
							uri = Uri.fromFile(new File(file.filePath));
						}
						intent.setDataAndType(uri, MimeTypeUtil.getMimeType(file.name));
					} catch (Throwable e) {
						Toast.makeText(context, R.string.file_opening_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					// A failed URI build and an intent that no activity can open both end in the
					// same failure toast.
					boolean hasIntent = PermissionUtils.startActivitySafely(context, intent);
					if (!hasIntent) {
						Toast.makeText(context, R.string.file_opening_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	public class AudioViewHolder extends MediaHolder {

		ImageView checkView;
		TextView titleView;
		TextView artistView;
		ImageView playingView;

		public AudioViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.text_view_name);
			artistView = itemView.findViewById(R.id.text_view_size);
			final ImageView albumView = itemView.findViewById(R.id.imageThumb);
			checkView = itemView.findViewById(R.id.imageCheck);
			playingView = itemView.findViewById(R.id.imagePlaying);
		}

		@Override
		public void bind(final PrivacyFile file) {
			super.bind(file);
			// Playback state is matched by path, and the spinning icon appears only outside
			// selection mode.
			if (AudioPlayManager.getInstance().isPlaying(file.path)) {
				titleView.setTextColor(AppConfig.getInstance().getThemeColor());
				artistView.setTextColor(AppConfig.getInstance().getThemeColor());
				if (!selectionMode) {
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
					animation.setInterpolator(new LinearInterpolator());
					playingView.startAnimation(animation);
					playingView.setVisibility(View.VISIBLE);
				} else {
					playingView.setVisibility(View.GONE);
				}
			} else {
				titleView.setTextColor(context.getResources().getColor(R.color.textPrimary));
				artistView.setTextColor(0xff999999);
				// Clearing the animation is needed because a recycled row may still be spinning
				// from an item that was playing earlier.
				playingView.clearAnimation();
				playingView.setVisibility(View.GONE);
			}
			PlayAudioListView.showTrackName(file.name, titleView, artistView, R.string.unknown_artist_name);
			checkView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
			checkView.setSelected(file.selected);
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (selectionMode) {
						return false;
					}
					if (selectionListener != null) {
						selectionListener.onItemLongClick(AudioViewHolder.this);
					}
					return false;
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectionMode) {
						checkView.setSelected(!checkView.isSelected());
						file.selected = checkView.isSelected();
						if (selectionListener != null) {
							selectionListener.onSelectionChanged();
						}
						return;
					}
					// Uses the same preparation as the image row so the player gets a readable
					// file at filePath.
					if (!file.isFilePresent()) {
						File cacheFile = new File(file.extra + file.cachePath);
						file.filePath = MediaHelper.tempFilePath(file.extra, cacheFile.getName());
					}
					File tempFile = new File(file.filePath);
					if (!tempFile.exists()) {//不存在，恢复文件
						FileManager.getInstance().restoreFile((file.extra + file.cachePath), file.filePath);
					}
					// Passes the whole item list along with the tapped file, using request code 3.
					AudioPlayActivity.launchForResult(context, items, file, 3);
				}
			});
		}
	}
}
