/*
 * Shows the private files stored under one folder key and file type in a list, and lets the user
 * import, delete, restore, move to another folder and reorder them by dragging. launch passes the
 * folder name, key and type as extras; onCreate reads them before initList loads the matching
 * files from FolderDao for each writable storage path. Import, delete and restore go through the
 * AppLockTableUpgrader singleton with a callback, behind one reusable progress dialog, and each
 * callback updates the adapter and the empty state. The changed flag records any completed or
 * confirmed change, and finishWithResult turns it into RESULT_OK for the caller.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.MediaRecyclerAdapter;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.manager.AppLockTableUpgrader;
import com.quaviro.privacy.util.AudioPlayManager;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.util.StoragePaths;
import com.quaviro.privacy.widget.FolderPickerView;
import com.quaviro.privacy.widget.ProgressTipsView;

import java.util.Collections;
import java.util.List;

public class PrivacyFileActivity extends BaseActivity {
    /**
     * REQUEST_IMPORT_OTHER_FILE tags the file picker started by openFilePicker, and its result
     * feeds importFiles. REQUEST_PRIVACY_DIR results only redraw the list.
     */
    private static final int REQUEST_IMPORT_OTHER_FILE = 2;
    private static final int REQUEST_PRIVACY_DIR = 3;
    private RecyclerView fileList;
    private MediaRecyclerAdapter adapter;
    /**
     * Kept equal to adapter.selectionMode by setSelectMode. onBackPressed reads it so that the
     * first back press leaves select mode instead of closing the screen.
     */
    private boolean selectMode;

    private LinearLayout bottomBar;
    private View bottomPanel;
    private View emptyView;
    private View selectEntry;
    private Button selectAllButton;
    private Button cancelButton;
    private Button addButton;
    private String folderKey;
    private String folderName;
    /**
     * Comes from the "filetype" extra and defaults to 0. It filters the initial query and the
     * folder picker and is passed to imports. A value of 2 picks the video label for the add
     * button, and 3 makes delete and restore notify the audio player.
     */
    public int fileType;

    private ItemTouchHelper touchHelper;

    /**
     * Created lazily by the first showProgress call and reused for every later operation, so only
     * one progress dialog exists per activity instance.
     */
    AlertDialog loadingDialog;
    ProgressTipsView progressView;

    /**
     * The caller gets RESULT_OK back under requestCode only if something changed here; otherwise
     * the result is left unset.
     */
    public static void launch(Activity context, String folderName, String folderKey, int requestCode, int fileType) {
        Intent intent = new Intent(context, PrivacyFileActivity.class);
        intent.putExtra("folder_name", folderName);
        intent.putExtra("folder_key", folderKey);
        intent.putExtra("filetype", fileType);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * When the dialog and view already exist, only the title changes and the bar resets to 0
     * before it is shown again. Otherwise a non-cancelable dialog is built, so the user cannot
     * dismiss it while an operation runs; dismissProgress is the only way it closes.
     */
    private void showProgress(String title) {
        if (loadingDialog != null && progressView != null) {
            progressView.setTipsTv(title);
            progressView.setProgress(0);
            loadingDialog.show();
        } else {
            AlertDialog.Builder progressDlg = new AlertDialog.Builder(this);
            progressView = new ProgressTipsView(this);
            progressDlg.setView(progressView);
            progressView.setTipsTv(title);
            progressView.setProgress(0);
            loadingDialog = progressDlg.setCancelable(false).show();
        }
    }

    /**
     * Set after a completed import, when a delete or restore is confirmed, and after a move.
     * finishWithResult reads it when the screen is left.
     */
    public boolean changed = false;


    /**
     * paths comes from the picker result. The success tip compares how many files came back with
     * how many were requested. For example, 5 paths with 3 imported gives the success text for 3
     * plus the failure text for 2, shown as a non-success result.
     */
    private void importFiles(final List<String> paths) {
        showProgress(getString(R.string.add_file_progress_tips));
        AppLockTableUpgrader.getInstance().importFiles(paths, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
            }

            @Override
            public void onDeleted(List<PrivacyFile> list) {

            }

            @Override
            public void onRestored(List<PrivacyFile> list) {

            }

            @Override
            public void onImported(List<PrivacyFile> list) {
                // The callback can arrive after the user has left. Once the activity is finishing,
                // the dialog, adapter and tips are left untouched.
                if (!isFinishing()) {
                    dismissProgress();
                    adapter.addItems(list);
                    // The same ordering step as in initList runs on the full item list before the
                    // redraw, so newly added items are ordered the same way as a fresh load.
                    AppLockTableUpgrader.getInstance().applySavedOrder(adapter.getItems());
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    // With a null path list or a null result, no tip is shown and changed stays as
                    // it was.
                    if (!(paths == null || list == null)) {
                        if (list.size() == paths.size()) {
                            showTip(getString(R.string.add_file_success, list.size()), true, true);
                        } else {
                            showTip(getString(R.string.add_file_success, list.size()) + getString(R.string.add_file_fail, paths.size() - list.size()), false, true);
                        }
                        changed = true;
                    }
                }
            }
        }, fileType, folderKey);


    }


    /**
     * Entering select mode shows the bars at once and slides them in. Leaving plays the slide-out
     * animations and hides the views 300 ms later, so the animation is visible before the views
     * become GONE. The adapter flag is updated immediately, and callers call notifyDataSetChanged
     * to redraw the check states.
     */
    private void setSelectMode(boolean enabled) {
        selectMode = enabled;
        if (selectMode) {
            selectEntry.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in));

            bottomPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in2));
            // The label is synced when select mode opens, because some items may already be marked
            // selected.
            selectAllButton.setText(adapter.isAllSelected() ? R.string.cancel_all : R.string.select_all);
        } else {
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out));
            bottomPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out2));
            addButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomBar.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    // After leaving select mode, the select entry comes back only if the list
                    // still has items, matching updateEmptyState.
                    selectEntry.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }, 300L);
        }
        adapter.selectionMode = selectMode;
    }

    /**
     * Forwards to the inherited showResultPage. isSuccess is false whenever some files failed, and
     * isAdd tells import results apart from delete and restore results.
     */
    private void showTip(String msg, boolean isSuccess, boolean isAdd) {
        showResultPage(msg, isSuccess, isAdd);
    }


    /**
     * Select mode is left before the dialog appears. onProgress is empty here, so the bar stays at
     * 0 during a delete, unlike import and restore.
     */
    private void deleteFiles(final List<PrivacyFile> files) {
        setSelectMode(false);
        showProgress(getString(R.string.removing_tips));
        AppLockTableUpgrader.getInstance().deleteFiles(files, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onDeleted(List<PrivacyFile> list) {
                if (!isFinishing()) {
                    // For fileType 3, the audio player is told about the files reported deleted.
                    if (fileType == 3) {
                        AudioPlayManager.getInstance().onFilesRemoved(list);
                    }
                    dismissProgress();
                    // Only the files reported as deleted leave the list. Files that failed stay
                    // visible, and their count is files.size() minus list.size() in the tip below.
                    adapter.removeItems(list);
                    // Clears the selection flags on the items that remain, so a partial failure
                    // does not leave old selections active.
                    adapter.setSelectAll(false);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    if (list.size() == files.size()) {
                        showTip(getString(R.string.remove_file_success, list.size()), true, false);
                    } else {
                        showTip(getString(R.string.remove_file_success, list.size()) + getString(R.string.remove_file_fail, files.size() - list.size()), false, false);
                    }
                }
            }

            @Override
            public void onRestored(List<PrivacyFile> list) {

            }

            @Override
            public void onImported(List<PrivacyFile> list) {
            }
        });
    }

    private void initViews() {

    }

    /**
     * The selection is captured before the dialog opens, and that captured list is what gets
     * deleted or restored. With nothing selected, only a toast appears.
     */
    private void confirmBatchAction(final boolean isDelete) {
        final List<PrivacyFile> selected = adapter.getSelectedItems();
        if (selected == null || selected.isEmpty()) {
            Toast.makeText(this, R.string.file_list_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        onSetupComplete();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(isDelete ? R.string.confirm_delete_tips : R.string.confirm_restore_tips);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (isDelete) {
                    deleteFiles(selected);
                } else {
                    restoreFiles(selected);
                }
                // Set as soon as the user confirms, before the background operation reports
                // anything and whatever its outcome.
                changed = true;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Mirrors deleteFiles. Restored files also leave this list, so with fileType 3 the audio
     * player is told about them just as for deleted files.
     */
    private void restoreFiles(final List<PrivacyFile> files) {
        setSelectMode(false);
        showProgress(getString(R.string.restore_tips));
        AppLockTableUpgrader.getInstance().restoreFiles(files, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
            }

            @Override
            public void onDeleted(List<PrivacyFile> list) {
            }

            @Override
            public void onRestored(List<PrivacyFile> list) {
                if (!isFinishing()) {
                    if (fileType == 3) {
                        AudioPlayManager.getInstance().onFilesRemoved(list);
                    }
                    dismissProgress();
                    adapter.removeItems(list);
                    adapter.setSelectAll(false);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    if (list.size() == files.size()) {
                        showTip(getString(R.string.restore_file_success, list.size()), true, false);
                    } else {
                        showTip(getString(R.string.restore_file_success, list.size()) + getString(R.string.restore_file_fail, files.size() - list.size()), false, false);
                    }
                }
            }

            @Override
            public void onImported(List<PrivacyFile> list) {

            }
        });
    }


    /**
     * Skips dismissal when the dialog was never created or already hidden, or when the activity is
     * finishing.
     */
    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only records the result and does not close the screen; both callers finish afterwards. When
     * nothing changed, the result stays at the Android default.
     */
    private void finishWithResult() {
        if (changed) {
            setResult(RESULT_OK);
        }

    }

    /**
     * The adapter and touch helper are attached before any data loads. Files from every writable
     * storage path are appended in path order, the ordering step runs once over the combined list,
     * and a single notify redraws it.
     */
    private void initList() {
        adapter = new MediaRecyclerAdapter(this);
        adapter.setSelectionListener(adapterListener);
        fileList.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new DragSortCallback());
        touchHelper.attachToRecyclerView(fileList);

        for (String path : StoragePaths.getInstance().getWritablePaths()) {
            List<PrivacyFile> files = FolderDao.getInstance().queryPrivaciesByFolder(path, fileType, folderKey);
            adapter.addItems(files);
        }

        AppLockTableUpgrader.getInstance().applySavedOrder(adapter.getItems());
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        fileList.setLayoutManager(layoutManager);
    }

    /**
     * Each selected file gets the chosen folder's key and is written back to the "privacy_tab"
     * table one by one. The moved files are then removed from this list, since they no longer
     * match this folder key. No folders from the query gives a toast, and so does an empty
     * selection.
     */
    private void moveToFolder() {
        final List<PrivacyFile> selected = adapter.getSelectedItems();
        if (selected != null && !selected.isEmpty()) {
            List<Folder> folders = FolderPickerView.queryFolders(fileType, folderKey);
            if (folders != null && !folders.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final FolderPickerView picker = new FolderPickerView(this);
                picker.setFolders(folders);
                builder.setView(picker);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Folder target = picker.getSelectedFolder();
                        // Confirming without picking a folder only shows a toast; no file is
                        // changed.
                        if (target == null) {
                            Toast.makeText(PrivacyFileActivity.this, R.string.file_list_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            dialogInterface.dismiss();
                            for (PrivacyFile priv : selected) {
                                priv.folderKey = target.key;
                                FolderDao.getInstance().updatePrivacy("privacy_tab", priv);
                            }
                            adapter.removeItems(selected);
                            adapter.notifyDataSetChanged();
                            updateEmptyState();
                            changed = true;
                            Toast.makeText(PrivacyFileActivity.this, R.string.move_done, Toast.LENGTH_SHORT).show();
                            setSelectMode(false);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(this, R.string.no_available_folders, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.file_list_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The select entry and the empty view are always shown in opposite states, both based on
     * adapter.getItemCount().
     */
    private void updateEmptyState() {
        selectEntry.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Fetched lazily from the application context on the first drag and then reused.
     */
    Vibrator vibrator;

    /**
     * Called from the adapter's long-click callback. Since isLongPressDragEnabled returns false,
     * this is the only way a drag starts. The drag begins before the vibration, and any Throwable
     * from the vibrator is swallowed, so a device without one still drags.
     */
    public void startItemDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) MainApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(50L);
        } catch (Throwable th) {
        }
    }


    // Lets the user reorder the list by dragging items up and down.
    class DragSortCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed. The swipe flags are 0, so onSwiped is never
            // reached.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder src, RecyclerView.ViewHolder target) {
            int fromPos = src.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            if (fromPos < toPos) {
                int i = fromPos;
                while (i < toPos) {
                    Collections.swap(adapter.getItems(), i, i + 1);
                    i++;
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(adapter.getItems(), i, i - 1);
                }
            }
            // The backing list is already rearranged, so a single move notification matches it
            // without a full rebind.
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any state but idle dims the item to 0.8 alpha while it is being handled. clearView
            // restores it to 1.0.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setAlpha(0.8f);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * Runs once per finished gesture, so saveOrder receives the final order once, not on every
         * onMove step.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);

            AppLockTableUpgrader.getInstance().saveOrder(adapter.getItems());
        }


    }

    /**
     * A selection change in the adapter refreshes the select-all label, and a long click on a row
     * starts a drag.
     */
    MediaRecyclerAdapter.SelectionListener adapterListener = new MediaRecyclerAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            selectAllButton.setText(adapter.isAllSelected() ? R.string.cancel_all : R.string.select_all);
        }

        @Override
        public void onItemLongClick(RecyclerView.ViewHolder holder) {
            startItemDrag(holder);
        }
    };

    /**
     * One listener serves every button and dispatches by view id. Cancel clears all selections as
     * well as leaving select mode, the same steps onBackPressed takes.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    setSelectMode(false);
                    adapter.setSelectAll(false);
                    adapter.notifyDataSetChanged();
                    return;
                case R.id.delete_btn:
                    confirmBatchAction(true);
                    return;
                case R.id.move_bt:
                    moveToFolder();
                    return;
                case R.id.select_all:
                    // Toggles between selecting every item and none, based on the adapter's
                    // current state, then refreshes the label to match.
                    adapter.setSelectAll(!adapter.isAllSelected());
                    adapter.notifyDataSetChanged();
                    selectAllButton.setText(adapter.isAllSelected() ? R.string.cancel_all : R.string.select_all);
                    return;
                case R.id.start_select:
                    setSelectMode(true);
                    adapter.notifyDataSetChanged();
                    return;
                case R.id.btn_add:
                    onSetupComplete();
                    openFilePicker();
                    return;
                case R.id.recover_btn:
                    confirmBatchAction(false);
                    return;
                default:
            }
        }
    };

    /**
     * The explorer is started with "type_key" 2, and its result returns under
     * REQUEST_IMPORT_OTHER_FILE.
     */
    protected void openFilePicker() {
        Intent intent = new Intent(this, FileExplorActivity.class);
        intent.putExtra("type_key", 2);
        startActivityForResult(intent, REQUEST_IMPORT_OTHER_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMPORT_OTHER_FILE) {
            if (resultCode == RESULT_OK) {
                importFiles(data.getStringArrayListExtra("list_result"));
            }
        } else if (requestCode != 100) {
            if (requestCode == REQUEST_PRIVACY_DIR) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * In select mode, back only clears the selection and leaves that mode. Otherwise the result is
     * recorded before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (selectMode) {
            setSelectMode(false);
            adapter.setSelectAll(false);
            adapter.notifyDataSetChanged();
            return;
        }
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Records the result and closes the screen directly, even while select mode is open.
     */
    public void onClickBack(View v) {
        finishWithResult();
        finish();
    }

    /**
     * The layout manager is set before initList attaches the adapter. The views are looked up and
     * the intent extras read before initList, because its query needs fileType and folderKey and
     * updateEmptyState needs selectEntry and emptyView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_file);

        TextView subPrivacyName = (TextView) findViewById(R.id.sub_privacy_tips);
        subPrivacyName.setText(getString(R.string.sub_privacy_desc, PermissionUtils.getAppName()));

        fileList = (RecyclerView) findViewById(R.id.file_list);
        initLayoutManager();
        emptyView = findViewById(R.id.empty_view);
        bottomPanel = findViewById(R.id.bottom_panel);
        selectEntry = findViewById(R.id.start_select);
        selectAllButton = (Button) findViewById(R.id.select_all);
        cancelButton = (Button) findViewById(R.id.cancel);
        addButton = (Button) findViewById(R.id.btn_add);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        addButton.setOnClickListener(clickListener);
        selectEntry.setOnClickListener(clickListener);
        findViewById(R.id.recover_btn).setOnClickListener(clickListener);
        findViewById(R.id.delete_btn).setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        findViewById(R.id.move_bt).setOnClickListener(clickListener);

        folderKey = getIntent().getStringExtra("folder_key");
        folderName = getIntent().getStringExtra("folder_name");
        fileType = getIntent().getIntExtra("filetype", 0);

        ((TextView) findViewById(R.id.title_tv)).setText(folderName);
        // fileType 2 gets the video label; every other type gets the photo label.
        addButton.setText(fileType == 2 ? R.string.add_video_to_box : R.string.add_photo_to_box);
        initViews();
        initList();

        FeedAdManager.showDialog(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
