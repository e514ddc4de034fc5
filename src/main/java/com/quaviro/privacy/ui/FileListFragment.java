/*
 * Shows the privacy files of one folder in a three-column grid and lets the user import, hide,
 * unhide, move and drag-reorder them. onCreateView wires the views, reads the folder key and name
 * that newInstance stored, and fills the adapter from every writable storage path before applying
 * the saved order. Import, hide and unhide show a progress dialog, pass the files to
 * AppLockTableUpgrader, and in its callback update the adapter, switch the empty state and report
 * through the host BaseActivity. Selection mode swaps the toolbar and add button for the selection
 * bar, and dataChanged records any import, hide, unhide or move.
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
import com.quaviro.privacy.adapter.MediaAdapter;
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
 * 文件夹内的隐私文件列表界面，支持导入、隐藏、取消隐藏、移动到其他文件夹以及拖动排序
 */
public class FileListFragment extends ActivityHoldingFragment {
    private RecyclerView recyclerView;
    private View emptyView;
    private MediaAdapter adapter;
    private LinearLayout selectionBar;
    private View selectionShade;
    private View toolbar;
    private Button selectAllButton,cancelButton;
    private View addButton;
    /**
     * Mirrors adapter.selectionMode; handleBackPress reads it to decide whether back only leaves
     * selection mode.
     */
    private boolean selectionMode;
    /**
     * Created in setupAdapter, so startDrag works only after onCreateView has run.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Both are read from the arguments in onCreateView; folderKey selects this folder's files in
     * setupAdapter, goes with every import, and is passed to the folder picker query.
     */
    private String folderKey, folderName;

    /*
     * 添加菜单对话框、进度对话框
     * */
    private AlertDialog addDialog, progressDialog;
    /**
     * Built together with progressDialog on the first showProgress call and reused afterwards;
     * every operation callback's onProgress writes into it.
     */
    private ProgressTipsView progressView;
    /**
     * Stores both values under the keys onCreateView reads back; note the parameter order is name
     * first, then key.
     */
    public static FileListFragment newInstance(String folderName,String folderKey) {
        FileListFragment fragment = new FileListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("folder_key", folderKey);
        bundle.putString("folder_name",folderName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen keeps the flag, so its caller still gets RESULT_OK and reloads.
        outState.putBoolean("data_changed", dataChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_privacy_list_a, null);
        // Restored before anything else so a recreated screen does not lose an earlier change.
        if (savedInstanceState != null) dataChanged = savedInstanceState.getBoolean("data_changed");

        ((TextView) root.findViewById(R.id.add)).setText(R.string.privacy);

        ((TextView) root.findViewById(R.id.fingerprint)).setText(getString(R.string.privacy_safe_describe, PermissionUtils.getAppName()));


        recyclerView = root.findViewById(R.id.recycler_view);
        // The layout manager is set here, before setupAdapter attaches the adapter.
        setupLayoutManager();


        emptyView = root.findViewById(R.id.fingerprint_layout);
        selectionBar = root.findViewById(R.id.selection_bar);
        selectionShade = root.findViewById(R.id.shade_layout);
        toolbar = root.findViewById(R.id.toolbar);


        selectAllButton = root.findViewById(R.id.select_all);
        cancelButton = root.findViewById(R.id.cancel);

        addButton = root.findViewById(R.id.add);
        // Every button shares clickListener, which dispatches on the view id.
        addButton.setOnClickListener(clickListener);

        toolbar.setOnClickListener(clickListener);
        root.findViewById(R.id.hide).setOnClickListener(clickListener);
        root.findViewById(R.id.unhide).setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        root.findViewById(R.id.move_to_folder).setOnClickListener(clickListener);

        Bundle bundle = getArguments();

        // Requires the arguments bundle that newInstance sets; a fragment built another way has no
        // bundle to read.
        folderKey = bundle.getString("folder_key");
        folderName = bundle.getString("folder_name");
        ((TextView) root.findViewById(R.id.folder_name)).setText(folderName);

        // setupAdapter must run after all views are found, because it calls updateEmptyState,
        // which touches toolbar and emptyView.
        setupPlaceholder();
        setupAdapter();

        return root;

    }

    /**
     * 从图库(1)或文件浏览器(2)返回后导入所选文件
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean shouldImport = false;
        // Codes 1 and 2 are the requests started from the add menu; any other code, or a result
        // other than RESULT_OK, imports nothing.
        switch (requestCode) {
            case 1: // request gallery
                shouldImport = resultCode == Activity.RESULT_OK;
                break;
            case 2: // request explorer
                shouldImport = resultCode == Activity.RESULT_OK;
                break;
        }
        // The picked paths come back as the "list_result" string list extra.
        if (shouldImport)
            importPaths(intent.getStringArrayListExtra("list_result"));
    }


    /**
     * Does nothing when there is no host or the host is not a BaseActivity; success and isAdd are
     * passed through unchanged.
     */
    private void showMessage(String message,boolean success,boolean isAdd){
        if(getHostActivity() == null || !(getHostActivity() instanceof BaseActivity)){
            return;
        }
        ((BaseActivity)getHostActivity()).showResultPage(message,success,isAdd);
    }

    /**
     * Imports the given paths and merges the returned files into the grid; resList is kept so the
     * result count can be compared with what was asked for.
     */
    private void importPaths(final List<String> resList) {
        showProgress(getString(R.string.importing));
        AppLockTableUpgrader.getInstance().importFiles(resList, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
            }

            @Override
            public void onDeleted(List<PrivacyFile> results) {

            }

            @Override
            public void onRestored(List<PrivacyFile> results) {

            }

            @Override
            public void onImported(List<PrivacyFile> results) {
                // If the host is finishing, the result is dropped and neither the dialog nor the
                // list is touched.
                if(getHostActivity() != null && getHostActivity().isFinishing()){
                    return;
                }
                dismissProgress();
                adapter.addItems(results);
                // The saved order is reapplied after the new files are added, and only then is the
                // grid refreshed, so imports take their place under that order.
                AppLockTableUpgrader.getInstance().applySavedOrder(adapter.getItems());
                adapter.notifyDataSetChanged();
                updateEmptyState();
                if (null != resList && null != results) {
                    // Example: 5 paths picked and 3 files returned gives the "3 added" text plus
                    // the duplicate-failed text for 2, shown with success false.
                    if (results.size() == resList.size()) {
                        showMessage(getString(R.string.added_success, results.size()), true, true);
                    } else {
                        showMessage(getString(R.string.added_success, results.size()) + getString(R.string.duplicate_failed, (resList.size() - results.size())), false, true);
                    }
                    // Set only when both lists exist, even if no file was imported.
                    dataChanged = true;
                }
            }
        }, 1, folderKey);

    }


    /**
     * A second call reuses the same dialog and view, resetting the tip and the progress to 0
     * before showing it again.
     */
    private void showProgress(String tips) {
        if (progressDialog != null && progressView != null) {
            progressView.setTipsTv(tips);
            progressView.setProgress(0);
            progressDialog.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        progressView = new ProgressTipsView(getHostActivity());
        builder.setView(progressView);
        progressView.setTipsTv(tips);
        progressView.setProgress(0);
        // Not cancelable, so the user cannot close the dialog while the operation runs; only
        // dismissProgress closes it.
        progressDialog = builder.setCancelable(false).show();
    }

    /**
     * Leaves selection mode before the progress dialog appears; the files to hide were captured by
     * the caller beforehand.
     */
    private void hideItems(final List<PrivacyFile> files) {
        setSelectionMode(false);
        showProgress(getString(R.string.hiding));
        AppLockTableUpgrader.getInstance().deleteFiles(files, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
            }

            @Override
            public void onDeleted(List<PrivacyFile> results) {
                if(getHostActivity() != null && getHostActivity().isFinishing()){
                    return;
                }
                dismissProgress();
                // Only the files in results leave the list; any counted in the failure total stay.
                adapter.removeItems(results);
                // Clears the selection so files that failed to hide do not stay selected once the
                // grid refreshes.
                adapter.setSelectAll(false);
                adapter.notifyDataSetChanged();
                updateEmptyState();
                // Example: 4 selected and 3 returned shows "3 hidden" plus the failure text for 1,
                // with success false.
                if (results.size() == files.size()) {
                    showMessage(getString(R.string.hidden_finished, results.size()), true, false);
                } else {
                    showMessage(getString(R.string.hidden_finished, results.size()) + getString(R.string.hidden_failed, files.size() - results.size()), false, false);

                }
            }

            @Override
            public void onRestored(List<PrivacyFile> results) {

            }

            @Override
            public void onImported(List<PrivacyFile> results) {

            }
        });
    }

    /**
     * Same flow as hideItems, but through restoreFiles, and the result arrives in onRestored.
     */
    private void unhideItems(final List<PrivacyFile> files) {
        setSelectionMode(false);
        showProgress(getString(R.string.unhiding));
        AppLockTableUpgrader.getInstance().restoreFiles(files, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
            }

            @Override
            public void onDeleted(List<PrivacyFile> results) {

            }

            @Override
            public void onRestored(List<PrivacyFile> results) {
                if(getHostActivity() != null && getHostActivity().isFinishing()){
                    return;
                }
                dismissProgress();
                // Removal and counting follow the same rule as in hideItems: only the returned
                // files leave the list.
                adapter.removeItems(results);
                adapter.setSelectAll(false);
                adapter.notifyDataSetChanged();
                updateEmptyState();
                // Example: 6 selected and all 6 returned shows the plain success message; any
                // shortfall adds the unhide-failed text with the difference.
                if (results.size() == files.size()) {
                    showMessage(getString(R.string.unhiden_finished, results.size()), true, false);
                } else {
                    showMessage(getString(R.string.unhiden_finished, results.size()) + getString(R.string.unhide_failed, (files.size() - results.size())), false, false);
                }
            }

            @Override
            public void onImported(List<PrivacyFile> results) {

            }
        });
    }

    /*
     * 占位
     * */
    private void setupPlaceholder() {
    }

    /*
     * 隐藏进度框
     * */
    private void dismissProgress() {
        // Only a dialog that is showing is dismissed, and never while the host is finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if(getHostActivity() != null && getHostActivity().isFinishing()){
                return;
            }
            progressDialog.dismiss();
        }
    }

    /*
     * 初始化适配器并加载当前文件夹中的文件
     * */
    private void setupAdapter() {
        adapter = new MediaAdapter(getHostActivity());
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        // Long-press dragging is switched off in DragCallback, so drags start only through
        // startDrag.
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Each writable storage path is queried in turn, so the list holds this folder's files
        // path by path until applySavedOrder rearranges them.
        for (String path : StoragePaths.getInstance().getWritablePaths()) {
            List<PrivacyFile> list = FolderDao.getInstance().queryPrivaciesByFolder(path, 1,folderKey);
            adapter.addItems(list);
        }
        AppLockTableUpgrader.getInstance().applySavedOrder(adapter.getItems());
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * 设置网格布局，每行3列
     */
    private void setupLayoutManager() {
        GridLayoutManager manager = new GridLayoutManager(getHostActivity(), 3);
        recyclerView.setLayoutManager(manager);
    }

    /*
     * 设置选择模式
     * */
    private void setSelectionMode(boolean enabled) {
        // Entering selection mode shows the bar and shade at once with their animations, and
        // labels the select-all button from the adapter's current state.
        selectionMode = enabled;
        if (selectionMode) {
            toolbar.setVisibility(View.GONE);
            selectionBar.setVisibility(View.VISIBLE);
            selectionShade.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            selectionBar.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.fade_in_out_selection_bar_in_animation));
            selectionShade.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.selection_menu_shade_in_animation));
            selectAllButton.setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
        } else {
            selectionBar.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.fade_in_out_selection_bar_out_animation));
            selectionShade.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.selection_menu_shade_out_animation));
            // 等退出动画结束后再切换控件可见性
            addButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectionBar.setVisibility(View.GONE);
                    selectionShade.setVisibility(View.GONE);
                    // The toolbar comes back only if items remain, the same rule updateEmptyState
                    // uses.
                    toolbar.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }, 300L);
        }
        // The adapter flag changes at once even when leaving, while the views switch 300 ms later;
        // callers refresh the adapter themselves.
        adapter.selectionMode = selectionMode;
    }

    private void showFolderPicker() {
        // With nothing selected, only a failure toast is shown and no dialog opens.
        final List<PrivacyFile> list = adapter.getSelectedItems();
        if (null == list || list.isEmpty()) {
            Toast.makeText(getHostActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no folders to offer, a toast replaces the picker dialog.
        final List<Folder> folders = FolderPickerView.queryFolders(1,folderKey);
        if (null == folders || folders.isEmpty()) {
            Toast.makeText(getHostActivity(), R.string.empty_folder, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        final FolderPickerView picker = new FolderPickerView(getHostActivity());
        picker.setFolders(folders);
        builder.setView(picker);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Folder selected = picker.getSelectedFolder();
                // Pressing OK with no folder chosen shows a failure toast without moving anything.
                if (selected == null) {
                    Toast.makeText(getHostActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // Each file gets the chosen folder's key and is written to "privacy_tab" one at a
                // time; then all of them leave this folder's list together.
                for (PrivacyFile file : list) {
                    file.folderKey = selected.key;
                    FolderDao.getInstance().updatePrivacy("privacy_tab", file);
                }
                adapter.removeItems(list);
                adapter.notifyDataSetChanged();
                updateEmptyState();
                dataChanged = true;
                Toast.makeText(getHostActivity(), R.string.move_to_folder_finished, Toast.LENGTH_SHORT).show();
                // Selection mode is left only after the move, so the selection bar stays visible
                // while the dialog is open.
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

    /**
     * Asks for confirmation before hiding (true) or unhiding (false) the current selection.
     */
    private void confirmToggleHide(final boolean hide) {
        final List<PrivacyFile> selectedFiles = adapter.getSelectedItems();
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            Toast.makeText(getHostActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ((BaseActivity)getHostActivity()).onSetupComplete();
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage( hide ? R.string.dialog_doublecheck_hide:R.string.dialog_doublecheck_unhide);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (hide) {
                    hideItems(selectedFiles);
                } else {
                    unhideItems(selectedFiles);
                }
                // Set as soon as the user confirms, before the operation reports any result.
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

    private void showAddMenu() {
        // A hidden existing dialog is shown again; when addDialog is null or showing, a new menu
        // is built and becomes addDialog.
        if (addDialog != null && !addDialog.isShowing()) {
            addDialog.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        View menu = LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_activity_add_menu, null);
        TextView addFromGallery = (TextView) menu.findViewById(R.id.add_from_gallery);
        TextView addFromExplorer=(TextView)menu.findViewById(R.id.add_from_explorer);
        addFromGallery.setText(R.string.add_from_privacy);
        addFromExplorer.setText(R.string.add_from_file);
        addFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), MediaActivity.class);
                intent.putExtra("key_type", 1);
                // Request code 1 is matched in onActivityResult as the gallery result.
                startActivityForResult(intent, 1);
                addDialog.dismiss();
            }
        });
        addFromExplorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), FileExplorActivity.class);
                intent.putExtra("type_key", 0);
                // Request code 2 is matched in onActivityResult as the file explorer result.
                startActivityForResult(intent, 2);
                addDialog.dismiss();
            }
        });
        builder.setView(menu);
        builder.setTitle(R.string.hide_privacy);
        addDialog = builder.show();
    }

    /**
     * Public so the host can read whether this folder's contents changed; it is also written to
     * the saved state.
     */
    public boolean dataChanged = false;
    /**
     * Starts the drag first, then vibrates for 50 ms; the vibrator is fetched lazily from the
     * application context and cached.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
        // Any failure while vibrating is swallowed, so feedback never stops the drag that has
        // already started.
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) MainApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(50L);
        } catch (Throwable throwable) {
            //ignore
        }
    }
    Vibrator vibrator;

    /**
     * Keeps the select-all label in step with the adapter, and turns the adapter's item signal
     * into a drag.
     */
    MediaAdapter.SelectionListener adapterListener = new MediaAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            selectAllButton.setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
        }

        @Override
        public void onItemSelected(RecyclerView.ViewHolder source) {
            startDrag(source);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_all:
                    // Toggles: when everything is selected this clears the selection, otherwise it
                    // selects every item.
                    adapter.setSelectAll(!adapter.isAllSelected());
                    adapter.notifyDataSetChanged();
                    selectAllButton.setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
                    break;
                case R.id.hide:
                    confirmToggleHide(true);
                    break;
                case R.id.unhide:
                    confirmToggleHide(false);
                    break;
                case R.id.add:
                    ((BaseActivity)getHostActivity()).onSetupComplete();
                    showAddMenu();
                    break;
                case R.id.cancel:
                    setSelectionMode(false);
                    adapter.setSelectAll(false);
                    adapter.notifyDataSetChanged();
                    break;
                // Tapping the toolbar enters selection mode, and the refresh lets the items draw
                // their selectable state.
                case R.id.toolbar:
                    setSelectionMode(true);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.move_to_folder:
                    showFolderPicker();
                    break;
            }
        }
    };

    /**
     * Reorders items by dragging in four directions and saves the new order when a drag ends.
     */
    class DragCallback extends ItemTouchHelper.Callback {
        // 开始拖动时放大并半透明显示
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setAlpha(0.9f);
                viewHolder.itemView.setScaleY(1.1f);
                viewHolder.itemView.setScaleX(1.1f);
                // Clears the pressed look so the lifted item shows only the scale and alpha
                // change.
                viewHolder.itemView.setPressed(false);

            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        // 在clearView时，重置状态并保存排序
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
            viewHolder.itemView.setScaleY(1.0f);
            viewHolder.itemView.setScaleX(1.0f);
            // The order is saved on every release, even when the item ends where it started.
            AppLockTableUpgrader.getInstance().saveOrder(adapter.getItems());

        }

        // 滑动删除，不处理
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        // 移动处理
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Adjacent swaps move one item across the list. Example: from 1 to 4 swaps (1,2),
            // (2,3), (3,4), so the dragged item lands at 4 and the items that were at 2 to 4 shift
            // up by one.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from < to) {
                for (int i = from; i < to; ++i) {
                    Collections.swap(adapter.getItems(), i, i + 1);
                }
            } else {
                for (int i = from; i > to; --i) {
                    Collections.swap(adapter.getItems(), i, i - 1);
                }
            }
            // Only animates the move; the backing list has already been reordered by the swaps
            // above.
            adapter.notifyItemMoved(from, to);
            return true;
        }

        // 允许上下左右拖动，不允许滑动
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The swipe flags are 0, so onSwiped is never reached.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // With this false, drags begin only when startDrag is called from the adapter
            // listener.
            return false;
        }

    }

    // 响应返回键,只是关闭多选框
    public boolean handleBackPress() {
        // Returns true to consume back only while in selection mode, also clearing the selection;
        // otherwise returns false so the host handles it.
        if (selectionMode) {
            setSelectionMode(false);
            adapter.setSelectAll(false);
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }


    /**
     * The toolbar and the empty view are always opposite: an empty list hides the toolbar and
     * shows the placeholder.
     */
    private void updateEmptyState() {
        toolbar.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }


}
