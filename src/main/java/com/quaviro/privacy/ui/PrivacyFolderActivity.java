/*
 * Shows the folders of one kind of hidden item as a grid (types 0 and 1) or a list (types 2 and
 * 3), and lets the user open, create, rename, delete or set a cover for a folder. onCreate reads
 * the type from the "type_key" extra, sets the title, and has initList pick the view and adapter.
 * loadFolders then queries every writable storage path on a background thread, attaches each file
 * to the folder with the matching key, and hands the result to the adapter on the main thread.
 * Child screens use request code 1 (folder contents) or 2 (cover), and a RESULT_OK from either
 * reloads the folders. The adapter's folder list is what the name checks, deletes and renames read
 * and change.
 */
package com.quaviro.privacy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.AlbumCoverAdapter;
import com.quaviro.privacy.adapter.AlbumListAdapter;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.manager.AppLockTableUpgrader;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.StoragePaths;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PrivacyFolderActivity extends BaseActivity {
    /**
     * Holds whichever of the grid or list is in use. onCreate first points it at the grid,
     * initList then replaces it, and loadFolders attaches the adapter to it.
     */
    private AbsListView listView;
    /**
     * onItemClick maps 0, 1, 2 and 3 to the picture, video, file and audio screens; any other
     * value opens nothing.
     */
    private int folderType;
    /**
     * Holds either an AlbumCoverAdapter or an AlbumListAdapter, chosen by initList. Its album list
     * is the in-memory copy that name checks, deletes and renames work on.
     */
    private AlbumCoverAdapter adapter;
    private TextView titleView;

    /**
     * Only the add button leads to an action here, which opens the create-folder dialog.
     */
    View.OnClickListener clickListener = (view) -> {
        if (view.getId() == R.id.addBtn) {
            showCreateFolderDialog();
        }
    };
    AlbumCoverAdapter.AlbumActionListener itemListener = new AlbumCoverAdapter.AlbumActionListener() {
        @Override
        public void onItemLongClick(View anchorView, Folder folder, int index) {
            showItemMenu(anchorView, folder, index);
        }

        @Override
        public void onItemClick(Folder folder) {
            // Each type opens its own content screen with request code 1, so onActivityResult
            // reloads the folders when that screen returns RESULT_OK.
            if (folderType == 0) {
                PrivacyPictureActivity.start(PrivacyFolderActivity.this, folder.name, folder.key, 1);
            } else if (folderType == 1) {
                PrivacyVideoActivity.start(PrivacyFolderActivity.this, folder.name, folder.key, 1);
            } else if (folderType == 2) {
                PrivacyFileActivity.launch(PrivacyFolderActivity.this, folder.name, folder.key, 1, folderType);
            } else if (folderType == 3) {
                PrivacyAudioActivity.launch(PrivacyFolderActivity.this, folder.name, folder.key, 1, folderType);
            }
        }
    };

    /**
     * The type goes into the "type_key" extra; onCreate falls back to 0 when the extra is missing.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyFolderActivity.class);
        intent.putExtra("type_key", type);
        context.startActivity(intent);
    }

    /**
     * Kept in a field so each menu entry can dismiss the popup before it acts. Every call to
     * showItemMenu replaces it.
     */
    PopupWindow popupWindow;

    private void showItemMenu(View anchor, Folder folder, int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_album_item_menu, null);
        contentView.setBackgroundResource(R.drawable.rct_grey_5);
        TextView delTxt = contentView.findViewById(R.id.itemDelete);
        TextView renameTxt = contentView.findViewById(R.id.itemRename);
        TextView coverTxt = contentView.findViewById(R.id.itemCover);
        // Delete is offered only while the adapter holds more than one folder, so the last
        // remaining folder can't be deleted from this menu.
        delTxt.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        coverTxt.setVisibility(folderType != 2 ? View.VISIBLE : View.GONE);
        delTxt.setOnClickListener(clickListener);
        renameTxt.setOnClickListener(clickListener);
        delTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // A folder that still holds items is refused with a toast. Only an empty folder
                // reaches the confirmation dialog.
                if (folder.getPrivacyCount() > 0) {
                    Toast.makeText(PrivacyFolderActivity.this, R.string.can_not_delete_folder, Toast.LENGTH_SHORT).show();
                } else {
                    confirmDelete(folder);
                }
            }
        });
        coverTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Request code 2 makes onActivityResult reload the folders when the cover screen
                // returns RESULT_OK.
                CoverActivity.launch(PrivacyFolderActivity.this, folder.key, 2, folderType, folder.cover);
            }
        });
        renameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRenameDialog(folder);
            }
        });
        // Measuring with UNSPECIFIED specs gives the menu's natural size. The popup is created
        // with that explicit width and height, so it must be measured first.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = contentView.getMeasuredHeight();
        popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), h, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // In the list layouts, and at even grid positions, the menu is shifted right by a third of
        // the anchor's width; odd grid positions keep it at the anchor's left edge. Both cases
        // lift it by half the anchor's height, so a 300×200 px anchor at index 2 gives an offset
        // of (100, -100).
        if (folderType == 2 || folderType == 3 || position % 2 == 0) {
            popupWindow.showAsDropDown(anchor, anchor.getWidth() / 3, -anchor.getHeight() / 2);
        } else {
            popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() / 2);
        }
    }

    /**
     * Only the list layout gets this footer; the grid path in initList never calls it.
     */
    private void addListFooter(ListView listView) {
        //Listview底部填充
        View footView = new View(this);
        AbsListView.LayoutParams llp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 6.0F));
        footView.setLayoutParams(llp);
        listView.addFooterView(footView);
    }

    /**
     * The folder is deleted from the database before it is removed from the adapter, so the screen
     * shows what a later loadFolders would read back.
     */
    private void confirmDelete(Folder folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_folder, folder.name));
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FolderDao.getInstance().deleteFolder(folder);
                adapter.removeAlbum(folder);
                adapter.notifyDataSetChanged();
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
     * Runs on the loader thread. It returns at once when any folder was found, so a default folder
     * is created and saved only when no path holds a folder of this type. Its name depends on the
     * type, and unknown types get the albums name.
     */
    private void addDefaultFolder(List<Folder> folders) {
        if (folders != null && !folders.isEmpty()) {
            return;
        }
        Folder folder = new Folder();
        // applyTabInfo attaches to this folder every file whose folderKey is "0".
        folder.key = "0";//默认文件夹KEY是0
        folder.type = folderType;
        String name;
        switch (folderType) {
            case 3:
                name = getString(R.string.record);
                break;
            case 2:
                name = getString(R.string.others);
                break;
            case 1:
                name = getString(R.string.videos);
                break;
            case 0:
                name = getString(R.string.albums);
                break;
            default:
                name = getString(R.string.albums);
        }
        folder.name = name;
        FolderDao.getInstance().saveFolder(folder);
        folders.add(folder);
    }

    /**
     * Each file joins the first folder whose key equals its folderKey; files that match no folder
     * are not attached anywhere. Because applySavedOrder runs first, each folder receives its
     * files in that saved order. The cost is files × folders comparisons, so 200 files and 5
     * folders take up to 1000.
     */
    private void applyTabInfo(List<Folder> folders, List<PrivacyFile> privacyFiles) {
        if (folders == null || folders.isEmpty() || privacyFiles == null || privacyFiles.isEmpty()) {
            return;
        }
        for (PrivacyFile file : privacyFiles) {
            for (Folder folder : folders) {
                if (folder.key.equals(file.folderKey)) {
                    folder.addPrivacy(file);
                    break;
                }
            }
        }
    }

    /**
     * Does an exact, case-sensitive match against the folders currently in the adapter only. A
     * rename that keeps the folder's current name is therefore also reported as existing.
     */
    private boolean folderNameExists(String name) {
        List<Folder> folders = adapter.getAlbums();
        for (Folder folder : folders) {
            if (name.equals(folder.name)) {
                return true;
            }
        }
        return false;
    }

    private void showRenameDialog(final Folder folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rename_item);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_folder_name, null);
        EditText nameInput = contentView.findViewById(R.id.addAlbumName);
        nameInput.setText(folder.name);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or duplicate name shows a toast and leaves the folder as it was.
                // Otherwise the name is changed in memory, saved through FolderDao, and the view
                // is refreshed.
                String newName = nameInput.getEditableText().toString();
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(PrivacyFolderActivity.this, R.string.folder_name_is_empty, Toast.LENGTH_SHORT).show();
                } else if (folderNameExists(newName)) {
                    Toast.makeText(PrivacyFolderActivity.this, R.string.folder_is_exist, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    folder.name = newName;
                    FolderDao.getInstance().updateFolder(folder);
                    adapter.notifyDataSetChanged();
                }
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
     * Any type other than 0–3 keeps whatever title the layout provides.
     */
    private void showTitleForType() {
        if (folderType == 0) {
            titleView.setText(R.string.p_recovery);
        } else if (folderType == 1) {
            titleView.setText(R.string.v_recovery);
        } else if (folderType == 2) {
            titleView.setText(R.string.f_recovery);
        } else if (folderType == 3) {
            titleView.setText(R.string.a_recovery);
        }
    }

    private void showCreateFolderDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.add_folder);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_folder_name, null);
        EditText nameInput = contentView.findViewById(R.id.addAlbumName);
        builder.setView(contentView);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = nameInput.getEditableText().toString();
                if (TextUtils.isEmpty(folderName)) {
                    Toast.makeText(PrivacyFolderActivity.this, R.string.folder_name_is_empty,
                            Toast.LENGTH_SHORT).show();
                } else if (folderNameExists(folderName)) {
                    Toast.makeText(PrivacyFolderActivity.this, R.string.folder_is_exist,
                            Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    Folder folder = new Folder();
                    folder.name = nameInput.getEditableText().toString();
                    folder.type = folderType;
                    // A random UUID with its dashes removed gives a 32-character hex key, which
                    // can't collide with the default folder's "0".
                    folder.key = UUID.randomUUID().toString().replace("-", "");
                    FolderDao.getInstance().saveFolder(folder);
                    adapter.addAlbum(folder);
                    adapter.notifyDataSetChanged();
                    // Records an analytics event for each folder that is successfully created.
                    MobclickAgent.onEvent(PrivacyFolderActivity.this, "Create_folder_C");
                }
            }
        });
        builder.show();
    }

    /**
     * Collects folders and files of this type from every writable storage path on a background
     * thread, then rebuilds the adapter from scratch on the main thread.
     */
    private void loadFolders() {
        // The database queries run off the main thread; only the adapter and view are touched,
        // through runOnUiThread. Each call builds fresh lists, so a reload replaces the adapter's
        // folders instead of merging into them.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<String> paths = StoragePaths.getInstance().getWritablePaths();
                List<Folder> folders = new ArrayList<>();
                List<PrivacyFile> privacyFiles = new ArrayList<>();
                // Folders and files from all writable paths are merged into single lists, and a
                // null or empty result for any path is skipped.
                for (String path : paths) {
                    List<Folder> pathFolders = FolderDao.getInstance().queryFoldersByType(path, folderType);
                    if (pathFolders != null && !pathFolders.isEmpty()) {
                        folders.addAll(pathFolders);
                    }
                    List<PrivacyFile> pathFiles = FolderDao.getInstance().queryPrivaciesInTable(path, "privacy_tab", folderType);
                    if (pathFiles != null && !pathFiles.isEmpty()) {
                        privacyFiles.addAll(pathFiles);
                    }
                }
                // Must run before applyTabInfo so that each folder receives its files in the saved
                // order.
                AppLockTableUpgrader.getInstance().applySavedOrder(privacyFiles);
                // Must come after the merge over all paths, so the default folder is added only
                // when no path has any folder at all.
                addDefaultFolder(folders);
                applyTabInfo(folders, privacyFiles);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is set on the view again on every load, including reloads
                        // triggered from onActivityResult.
                        adapter.setAlbums(folders);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }.start();
    }

    /**
     * Types 2 and 3 use the ListView with a footer and AlbumListAdapter; every other type uses the
     * GridView with AlbumCoverAdapter. The unused view keeps whatever visibility its layout gives
     * it.
     */
    private void initList() {
        GridView gridView = findViewById(R.id.photoList);
        ListView listView = findViewById(R.id.fileList);
        if (folderType == 2 || folderType == 3) {
            listView.setVisibility(View.VISIBLE);
            addListFooter(listView);
            this.listView = listView;
            adapter = new AlbumListAdapter(this);
        } else {
            gridView.setVisibility(View.VISIBLE);
            this.listView = gridView;
            adapter = new AlbumCoverAdapter(this);
        }
        // The listener is wired here, before loadFolders binds the adapter, so items respond as
        // soon as they appear.
        adapter.setClickListener(itemListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the content screen (1) or the cover screen (2) triggers a reload;
        // any other result leaves the list as it is.
        if ((requestCode == 1 && resultCode == RESULT_OK) ||
                (requestCode == 2 && resultCode == RESULT_OK)) {
            loadFolders();
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_photo_album);
        // This is a provisional value; initList overwrites it with the view that matches the type.
        listView = findViewById(R.id.photoList);
        titleView = findViewById(R.id.titleTxt);
        findViewById(R.id.addBtn).setOnClickListener(clickListener);
        // Must be read before showTitleForType and initList, which both branch on folderType.
        folderType = getIntent().getIntExtra("type_key", 0);
        showTitleForType();
        initList();
        loadFolders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaHelper.restoreTempFiles();
    }
}
