/*
 * Shows the hidden files of one folder, chosen by the key in the fragment arguments, in a
 * three-column grid, and lets the user add, restore, delete, move and reorder them. onCreateView
 * reads the arguments and builds the adapter in initData, so click handlers and callbacks can rely
 * on adapter only after that step. Import, restore and delete run through the AppLockTableUpgrader
 * singleton; their OperationCallback results close the shared progress dialog, change the
 * adapter's item list, refresh the empty state and report through BaseActivity.showResultPage. The
 * adapter's item list is also changed directly by drag moves, moves to another folder and
 * removeItem, and the saved order is reapplied after each load or import.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.ActivityHoldingFragment;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.PictureGridAdapter;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.manager.AppLockTableUpgrader;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.util.StoragePaths;
import com.quaviro.privacy.widget.FolderPickerView;
import com.quaviro.privacy.widget.ProgressTipsView;

import java.util.Collections;
import java.util.List;

/**
 * Must be created through newInstance, because onCreateView reads its folder key and name from the
 * arguments without a null check.
 */
public class PrivacyFolderFragment extends ActivityHoldingFragment {

    /**
     * Key of the displayed folder; it is passed to the adapter, to the storage queries in
     * initData, as the import target in processPaths and to FolderPickerView.queryFolders when
     * picking a move target.
     */
    private String folderKey;
    private String folderName;
    private RecyclerView recyclerView;
    private Button selectButton, cancelButton;
    private View selectAllView, actionMask, addView, emptyView;
    private LinearLayout actionLayout;
    /**
     * True while the bottom action bar is shown; setSelectionMode copies it into
     * adapter.selectionMode, and handleBackPress reads it to decide whether back is consumed.
     */
    private boolean selectionMode;
    private ItemTouchHelper touchHelper;
    private PictureGridAdapter adapter;

    /**
     * Keeps the select-all label in step with selections made by tapping items, and starts drags
     * itself, because DragCallback turns off long-press dragging.
     */
    PictureGridAdapter.SelectionListener adapterListener = new PictureGridAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            selectButton.setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
        }

        @Override
        public void onItemLongClick(RecyclerView.ViewHolder vHolder) {
            startDragWithVibrate(vHolder);
        }
    };

    /**
     * progressView and progressDialog are built once by showProgress and reused by import, restore
     * and delete, so only one operation's progress is shown at a time.
     */
    ProgressTipsView progressView;
    AlertDialog progressDialog;
    Vibrator vibrator;
    /**
     * Cached by showAddDialog so the add-options dialog is built once and shown again on later
     * taps.
     */
    AlertDialog optionsDialog;

    /**
     * Set to true after an import with a result, when a restore or delete is confirmed, after a
     * move and in removeItem; nothing in this class sets it back to false.
     */
    public boolean dataChanged = false;

    /**
     * The folder name comes first and the key second, the reverse of the bundle keys order, so
     * callers must pass them in this order.
     */
    public static PrivacyFolderFragment newInstance(String folderName, String folderKey) {
        PrivacyFolderFragment fragment = new PrivacyFolderFragment();
        Bundle data = new Bundle();
        data.putString("folder_key", folderKey);
        data.putString("folder_name", folderName);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Does nothing when the host is missing or is not a BaseActivity; isAdd tells the result page
     * whether the message comes from an import.
     */
    private void showMessage(String msg, boolean success, boolean isAdd) {
        if (getHostActivity() != null && getHostActivity() instanceof BaseActivity) {
            ((BaseActivity) getHostActivity()).showResultPage(msg, success, isAdd);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen keeps the flag, so its caller still gets RESULT_OK and reloads.
        outState.putBoolean("data_changed", dataChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_folder, null);
        // Restored before anything else so a recreated fragment does not lose the change flag that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) dataChanged = savedInstanceState.getBoolean("data_changed");
        ((TextView) view.findViewById(R.id.explainTv)).setText(getString(R.string.privacy_msg_folder, PermissionUtils.getAppName()));
        recyclerView = view.findViewById(R.id.recycler);
        initLayoutManager();
        emptyView = view.findViewById(R.id.empty);
        actionLayout = view.findViewById(R.id.action_layout);
        actionMask = view.findViewById(R.id.action_mask);
        selectAllView = view.findViewById(R.id.select_all);
        selectButton = view.findViewById(R.id.tv_select_all);
        cancelButton = view.findViewById(R.id.tv_cancel);
        addView = view.findViewById(R.id.btn_add);
        addView.setOnClickListener(clickListener);
        selectAllView.setOnClickListener(clickListener);
        view.findViewById(R.id.tv_delete).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_restore).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_move).setOnClickListener(clickListener);
        selectButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // folderKey must be read before initData runs, because the adapter and the per-volume
        // queries are built from it.
        Bundle args = getArguments();
        folderKey = args.getString("folder_key");
        folderName = args.getString("folder_name");
        ((TextView) view.findViewById(R.id.tv_folder_name)).setText(folderName);
        initData();
        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    ((BaseActivity) getHostActivity()).onSetupComplete();
                    showAddDialog();
                    break;
                case R.id.select_all:
                    // Entering selection mode selects nothing; notifyDataSetChanged redraws every
                    // cell so the adapter can show its selection state.
                    setSelectionMode(true);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.tv_select_all:
                    // Toggles the whole selection: with 3 of 5 items chosen, isAllSelected is
                    // false, so all 5 become selected; a second tap clears them all.
                    adapter.setSelectAll(!adapter.isAllSelected());
                    adapter.notifyDataSetChanged();
                    selectButton.setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
                    break;
                case R.id.tv_cancel:
                    setSelectionMode(false);
                    // Leaving selection mode also clears the selection, so the next entry starts
                    // empty.
                    adapter.setSelectAll(false);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.tv_restore:
                    confirmAction(true);
                    break;
                case R.id.tv_delete:
                    confirmAction(false);
                    break;
                case R.id.tv_move:
                    moveToFolder();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 are the ones used for the album and file-manager screens in
        // showAddDialog. Cancelled picks are ignored.
        if ((requestCode == 1 && resultCode == Activity.RESULT_OK) ||
                (requestCode == 2 && resultCode == Activity.RESULT_OK)) {
            // The picker screens return the chosen paths under "list_result"; data is read without
            // a null check on a RESULT_OK result.
            processPaths(data.getStringArrayListExtra("list_result"));
        }
    }

    /**
     * Imports the picked paths into this folder and merges the returned files into the grid; only
     * onImported and onProgress do work for an import.
     */
    private void processPaths(List<String> paths) {
        showProgress(getString(R.string.move_progress));
        AppLockTableUpgrader.getInstance().importFiles(paths, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onRestored(List<PrivacyFile> result) {

            }

            @Override
            public void onDeleted(List<PrivacyFile> result) {

            }

            @Override
            public void onImported(List<PrivacyFile> result) {
                // When the host is finishing, the callback leaves the views and dialog untouched
                // and returns.
                if (getHostActivity() != null && getHostActivity().isFinishing()) {
                    return;
                }
                dismissProgress();
                adapter.addItems(result);
                // New files are added at the end and the saved order is then reapplied to the
                // whole list, so the grid keeps the user's arrangement.
                AppLockTableUpgrader.getInstance().applySavedOrder(adapter.getItems());
                adapter.notifyDataSetChanged();
                updateEmptyState();
                // With 5 paths and 4 imported files, the message reports 4 moved plus 5 - 4 = 1
                // failed and is marked unsuccessful; with a null list no message is shown and
                // dataChanged stays unchanged.
                if (paths != null && result != null) {
                    if (result.size() == paths.size()) {
                        showMessage(getString(R.string.folder_move_ok, result.size()), true, true);
                    } else {
                        showMessage(getString(R.string.folder_move_ok, result.size()) + getString(R.string.move_failed_msg, paths.size() - result.size()), false, true);
                    }
                    dataChanged = true;
                }
            }

            @Override
            public void onProgress(int progress) {
                // Import progress goes straight to the shared progress view.
                progressView.setProgress(progress);
            }
        }, 0, folderKey);
    }

    /**
     * Selection mode is left before the dialog opens, so the action bar slides away while the
     * restore runs.
     */
    private void restoreItems(final List<PrivacyFile> items) {
        setSelectionMode(false);
        showProgress(getString(R.string.restore_progress));
        AppLockTableUpgrader.getInstance().restoreFiles(items, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onRestored(List<PrivacyFile> result) {
                if (getHostActivity() != null && getHostActivity().isFinishing()) {
                    return;
                }
                dismissProgress();
                // Only the files in result leave the grid. Any that failed stay in place.
                adapter.removeItems(result);
                // The selection is cleared after removal so no hidden item stays marked selected.
                adapter.setSelectAll(false);
                adapter.notifyDataSetChanged();
                updateEmptyState();

                // With 3 selected and 2 restored, the message reports 2 restored plus 3 - 2 = 1
                // failed and is marked unsuccessful.
                if (result.size() == items.size()) {
                    showMessage(getString(R.string.restore_ok_msg, result.size()), true, false);
                } else {
                    showMessage(getString(R.string.restore_ok_msg, result.size()) + getString(R.string.resture_failed_msg, items.size() - result.size()), false, false);
                }
            }

            @Override
            public void onDeleted(List<PrivacyFile> result) {
            }

            @Override
            public void onImported(List<PrivacyFile> result) {
            }

            // Restore progress is not forwarded, so the bar stays at the 0 that showProgress set.
            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Removes the first item whose id matches; dataChanged is set even when the list is empty or
     * no id matches, and the empty view is not refreshed here.
     */
    public void removeItem(int id) {
        dataChanged = true;
        List<PrivacyFile> items = adapter.getItems();
        if (items == null || items.isEmpty())
            return;
        for (PrivacyFile item : items) {
            if (item.id == id) {
                // The break right after removal stops the for-each before its iterator can see the
                // changed list and throw ConcurrentModificationException.
                items.remove(item);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Works like restoreItems but uses deleteFiles, and it forwards progress to the shared view.
     */
    private void deleteItems(final List<PrivacyFile> items) {
        setSelectionMode(false);
        showProgress(getString(R.string.deleting_progress));
        AppLockTableUpgrader.getInstance().deleteFiles(items, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onRestored(List<PrivacyFile> result) {
            }

            @Override
            public void onDeleted(List<PrivacyFile> result) {
                if (getHostActivity() != null && getHostActivity().isFinishing()) {
                    return;
                }
                // Files missing from result stay in the grid, so a partial delete leaves the
                // failed ones visible.
                dismissProgress();
                adapter.removeItems(result);
                adapter.setSelectAll(false);
                adapter.notifyDataSetChanged();
                updateEmptyState();

                // With 4 selected and 4 deleted, a plain success message is shown; any shortfall
                // adds the failure count and marks it unsuccessful.
                if (result.size() == items.size()) {
                    showMessage(getString(R.string.delete_ok_msg, result.size()), true, false);
                } else {
                    showMessage(getString(R.string.delete_ok_msg, result.size()) + getString(R.string.delete_failed_msg, items.size() - result.size()), false, false);
                }
            }

            @Override
            public void onImported(List<PrivacyFile> result) {
            }

            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
            }
        });
    }

    /**
     * No-op when the dialog was never built or is already hidden; it also skips dismissal while
     * the host is finishing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (getHostActivity() != null && getHostActivity().isFinishing()) {
                return;
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Reuses the existing dialog, resetting its text and bar to 0; the first call builds it
     * non-cancelable so the user cannot close it while an operation runs.
     */
    private void showProgress(String msg) {
        if (progressDialog != null && progressView != null) {
            progressView.setTipsTv(msg);
            progressView.setProgress(0);
            progressDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            progressView = new ProgressTipsView(getHostActivity());
            builder.setView(progressView);
            progressView.setTipsTv(msg);
            progressView.setProgress(0);
            progressDialog = builder.setCancelable(false).show();
        }
    }

    /**
     * Builds the adapter and attaches drag handling, then loads this folder's files from each
     * writable storage path.
     */
    private void initData() {
        adapter = new PictureGridAdapter(getHostActivity(), folderKey);
        adapter.setSelectionListener(adapterListener);
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new DragCallback());
        touchHelper.attachToRecyclerView(recyclerView);

        List<String> volumePaths = StoragePaths.getInstance().getWritablePaths();
        // Files from each volume are appended in path order; an empty path list leaves the grid
        // empty and shows the empty view.
        for (String path : volumePaths) {
            List<PrivacyFile> items = FolderDao.getInstance().queryPrivaciesByFolder(path, 0, folderKey);
            adapter.addItems(items);
        }
        // The saved order is applied once over the combined list, so files from different volumes
        // can be interleaved.
        AppLockTableUpgrader.getInstance().applySavedOrder(adapter.getItems());
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void initLayoutManager() {
        // The 3 sets the grid's column count.
        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Moves the selected files to a folder chosen in a picker dialog; with nothing selected, or no
     * folders returned, it only shows a toast.
     */
    private void moveToFolder() {
        final List<PrivacyFile> items = adapter.getSelectedItems();
        if (items == null || items.isEmpty()) {
            Toast.makeText(getHostActivity(), R.string.at_least_select_one, Toast.LENGTH_SHORT).show();
        } else {
            List<Folder> folders = FolderPickerView.queryFolders(0, folderKey);
            if (folders == null || folders.isEmpty()) {
                Toast.makeText(getHostActivity(), R.string.no_other_folders, Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                final FolderPickerView folderPicker = new FolderPickerView(getHostActivity());
                folderPicker.setFolders(folders);
                builder.setView(folderPicker);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Folder targetFolder = folderPicker.getSelectedFolder();
                        if (targetFolder == null) {
                            Toast.makeText(getHostActivity(), R.string.at_least_select_one, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialog.dismiss();

                        // Each file's folder key is changed in memory and written with one
                        // updatePrivacy call per file on this thread, with no progress dialog.
                        for (PrivacyFile privacy : items) {
                            privacy.folderKey = targetFolder.key;
                            FolderDao.getInstance().updatePrivacy("privacy_tab", privacy);
                        }
                        // The same PrivacyFile objects are removed from the grid, since they no
                        // longer belong to this folder.
                        adapter.removeItems(items);
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                        dataChanged = true;
                        Toast.makeText(getHostActivity(), R.string.move_folder_success, Toast.LENGTH_SHORT).show();
                        // Selection mode is left after the list shrinks, so the delayed visibility
                        // check in setSelectionMode sees the new item count.
                        setSelectionMode(false);
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * The drag starts first and the vibration follows as feedback; the vibrator is fetched once
     * from the application context.
     */
    public void startDragWithVibrate(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) MainApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Any Throwable from getting or using the vibrator is swallowed, so a failure there
            // does not stop the drag.
            vibrator.vibrate(50);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when back was used to leave selection mode and clear the selection, and false
     * so the host handles back otherwise.
     */
    public boolean handleBackPress() {
        if (selectionMode) {
            setSelectionMode(false);
            adapter.setSelectAll(false);
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the bottom action bar and its mask, swapping them with the select-all and add
     * controls.
     */
    private void setSelectionMode(boolean mode) {
        selectionMode = mode;
        if (selectionMode) {
            selectAllView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            actionMask.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);

            // Entering shows the bar and mask at once and animates them in, so they are visible
            // while the slide-in plays.
            Animation anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_in_bottom);
            actionLayout.startAnimation(anim);
            anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.fragment_fade_enter);
            actionMask.startAnimation(anim);

            selectButton.setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_out_bottom);
            actionLayout.startAnimation(anim);
            anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.fragment_fade_exit);
            actionMask.startAnimation(anim);
            // Leaving hides the views only after 300 ms, so the slide-out and fade-exit animations
            // can be seen before the views become GONE.
            addView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actionLayout.setVisibility(View.GONE);
                    actionMask.setVisibility(View.GONE);
                    // Select-all comes back only when adapter.getItemCount() is positive, the same check
                    // updateEmptyState uses.
                    selectAllView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    addView.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
        // The adapter flag changes at once in both branches, even though the views on leaving
        // change 300 ms later.
        adapter.selectionMode = selectionMode;
    }

    private void showAddDialog() {
        // A built dialog that is not showing is shown again instead of being rebuilt.
        if (optionsDialog != null && !optionsDialog.isShowing()) {
            optionsDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_add_option, null);
            TextView photoAlbumTv = contentView.findViewById(R.id.photo_album);
            TextView filesTv = contentView.findViewById(R.id.file_manager);
            photoAlbumTv.setText(R.string.add_from_photo_album);
            filesTv.setText(R.string.add_from_file_manager);
            photoAlbumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album screen is opened with "key_type" 0 and request code 1; its result
                    // is handled in onActivityResult.
                    Intent intent = new Intent(getHostActivity(), MediaActivity.class);
                    intent.putExtra("key_type", 0);
                    startActivityForResult(intent, 1);
                    optionsDialog.dismiss();
                }
            });
            filesTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file manager is opened with "type_key" 1 and request code 2.
                    Intent intent = new Intent(getHostActivity(), FileExplorActivity.class);
                    intent.putExtra("type_key", 1);
                    startActivityForResult(intent, 2);
                    optionsDialog.dismiss();
                }
            });
            builder.setView(contentView);
            builder.setTitle(R.string.what_to_add);
            optionsDialog = builder.show();
        }
    }

    /**
     * Asks for confirmation before restoring when restore is true and before deleting otherwise;
     * nothing is done until OK is pressed.
     */
    private void confirmAction(boolean restore) {
        final List<PrivacyFile> items = adapter.getSelectedItems();
        if (items == null || items.isEmpty()) {
            Toast.makeText(getHostActivity(), R.string.at_least_select_one, Toast.LENGTH_SHORT).show();
        } else {
            ((BaseActivity) getHostActivity()).onSetupComplete();
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setMessage(restore ? R.string.restore_confirm_msg : R.string.delete_confirm_msg);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (restore)
                        restoreItems(items);
                    else
                        deleteItems(items);
                    // Set when the action starts, before its result arrives, and whether or not
                    // any file succeeds.
                    dataChanged = true;
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Select-all and the empty view are shown in turn on the item count: with 0 items only the
     * empty view is visible, and with any items only select-all.
     */
    private void updateEmptyState() {
        selectAllView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    // Drag-to-reorder support for the grid; swiping is disabled.
    class DragCallback extends ItemTouchHelper.Callback {

        // Item moved: reorder the backing list and notify the adapter.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Adapter positions are read at move time, since earlier moves in the same drag have
            // already shifted items.
            int fromPos = source.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            // Swapping neighbours one step at a time moves one item and shifts the rest: from 1 to
            // 4 it swaps (1,2), (2,3), (3,4), so the item from 1 ends at 4 and the items that were
            // at 2 to 4 move up one place.
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(adapter.getItems(), i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(adapter.getItems(), i, i - 1);
                }
            }
            // Only the moved item is animated; the order is saved later in clearView, not on each
            // step.
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        // Swiped: nothing to do.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        // Drag in all four directions, no swipe.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        // Drag is started manually on long click.
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        // Lift the item while it is being dragged.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The lift is applied for any non-idle state, and setPressed(false) clears the pressed
            // look left by the long click; clearView undoes the scale and alpha.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setAlpha(0.9f);
                viewHolder.itemView.setScaleY(1.1f);
                viewHolder.itemView.setScaleX(1.1f);
                viewHolder.itemView.setPressed(false);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        // Drag finished: restore the item and persist the new order.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
            viewHolder.itemView.setScaleY(1.0f);
            viewHolder.itemView.setScaleX(1.0f);
            // Saved once per finished drag; initData and onImported read it back through
            // applySavedOrder.
            AppLockTableUpgrader.getInstance().saveOrder(adapter.getItems());
        }
    }
}
