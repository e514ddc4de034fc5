/*
 * Shows audio entries as a list where each tap toggles the entry's path in selectedIds, and every
 * bind reads that list back to set the check mark. Selecting a path that StoragePaths reports as
 * uncovered opens a dialog that points to the storage settings screen. After every tap the adapter
 * calls updateButtonText on AddAudioActivity with whether all entries are now selected, so it must
 * be built with that activity as its context. Items only grow through addItems. No method here
 * refreshes the list, so callers must do that after changing items or the selection.
 */
package com.quaviro.privacy.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.model.TipText;
import com.quaviro.privacy.ui.AddAudioActivity;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for picking audio entries. Selection is kept as a list of item paths, not
 * positions, so items that share a path are selected and cleared together.
 */
public class AudioSelectAdapter extends BaseAdapter {

	List<TipText> items = new ArrayList<TipText>();

	/**
	 * Public and mutable, so outside code can read or change the selection directly. It can hold a
	 * path more than once when several items share that path.
	 */
	public ArrayList<String> selectedIds = new ArrayList<String>();
	/**
	 * Holds the last shown dialog so the close button inside the custom layout, which has no
	 * dialog handle of its own, can dismiss it.
	 */
	private Dialog dialog;


	public void clearSelection(){
		selectedIds.clear();
	}

	/**
	 * The close button also records the close with AppConfig. The settings button starts the
	 * internal storage settings screen with request code 1, which needs context to be an Activity
	 * for the cast.
	 */
	public void showStoragePermissionDialog(Context context) {
		//创建一个AlertDialog即警告提示框
		AlertDialog.Builder storage_permision_dialog = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_storage_permission_guide, null);
		view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.getInstance().onStorageGuideClosed();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		storage_permision_dialog.setView(view);
		storage_permision_dialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
				((Activity) context).startActivityForResult(intent, 1);
			}
		});
		storage_permision_dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = storage_permision_dialog.show();
	}

	/**
	 * Appends to the current list; null or empty input is ignored.
	 */
	public void addItems(List<TipText> items) {
		if (items != null && !items.isEmpty()) {
			this.items.addAll(items);
		}
	}

	public List<TipText> getSelectedItems() {
		List<TipText> selectedList = new ArrayList<>();
		// Keeps item order, not click order: items with paths a, b, c and a selection of [c, a]
		// give a then c.
		for (TipText file : items) {
			if (selectedIds.contains(file.path)) {
				selectedList.add(file);
			}
		}
		return selectedList;
	}

	/**
	 * Returns true for an empty list, since no item fails the check.
	 */
	public boolean isAllSelected(){
		for (TipText file : items) {
			if (selectedIds.contains(file.path)){
				continue;
			}else {
				return false;
			}
		}
		return true;
	}

	public void selectAll(){
		// Cleared first so repeated calls do not add duplicate paths.
		selectedIds.clear();
		for (TipText file : items) {
			selectedIds.add(file.path);
		}
	}

	private Context context;

	public AudioSelectAdapter(Context context) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_media_chooser_audio_list_item, null);
		}
		final TipText item = (TipText) getItem(position);
		final ImageView thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
		final ImageView checkView = (ImageView) convertView.findViewById(R.id.imageCheck);
		final TextView titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
		// The raw name is set first so a name that is not JSON still shows. For JSON, an
		// empty "t" falls back to "d".
		titleView.setText(item.name);
		try {
			JSONObject jsonObject = new JSONObject(item.name);
			titleView.setText(TextUtils.isEmpty(jsonObject.optString("t")) ? jsonObject.optString("d") : jsonObject.optString("t"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The check mark is rebuilt from selectedIds on each bind instead of being kept in the
		// reused view.
		checkView.setSelected(selectedIds.contains(item.path));
		// Set again on every bind because convertView is reused, so the listener must capture the
		// item shown now, not one from an earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles by path, so every row with the same path changes state together.
				if (selectedIds.contains(item.path)) {
					checkView.setSelected(false);
					selectedIds.remove(item.path);
				} else {
					checkView.setSelected(true);
					selectedIds.add(item.path);
					// The storage check runs only when a path is being selected, not when it is
					// cleared.
					if (StoragePaths.getInstance().isUncovered(item.path)) {
						showStoragePermissionDialog(context);
					}
				}
				((AddAudioActivity)context).updateButtonText(isAllSelected());
			}
		});
		return convertView;
	}
}
