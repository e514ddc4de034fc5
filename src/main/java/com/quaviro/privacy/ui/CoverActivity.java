/*
 * Lets the user pick one file of a folder as its cover. launch starts this screen for a result,
 * passing the folder key, file type and current cover path. onCreate gathers that folder's files
 * of that type from every writable storage root into one grid, with the current cover preselected.
 * The confirm button writes the chosen file's path as the folder's cover and returns RESULT_OK.
 * Backing out writes nothing and sets no result, so the caller sees the default cancelled result.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.ImageGridAdapter;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.util.StoragePaths;

import java.util.List;

/**
 * Picks one file of a folder as the folder's cover. The cover is stored as the file's original
 * path, which Folder.findCoverPrivacy compares; RESULT_OK tells the folder list to reload.
 */
public class CoverActivity extends BaseActivity {

    /**
     * Holds the files from all storage roots in one grid and reports which one is selected.
     */
    private ImageGridAdapter adapter;
    private String folderKey;

    /**
     * onCreate reads these extras back under the same keys, and the type falls back to 0 there if
     * it is missing.
     */
    public static void launch(Activity activity, String key, int requestCode, int type, String cover) {
        Intent intent = new Intent(activity, CoverActivity.class);
        intent.putExtra("folder_key", key);
        intent.putExtra("type_key", type);
        intent.putExtra("cover", cover);
        activity.startActivityForResult(intent, requestCode);
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.choose_cover);
        folderKey = getIntent().getStringExtra("folder_key");
        int type = getIntent().getIntExtra("type_key", 0);
        String cover = getIntent().getStringExtra("cover");
        adapter = new ImageGridAdapter(this);
        // Each writable root keeps its own records, so the query runs once per root and the
        // results are appended in root order.
        for (String path : StoragePaths.getInstance().getWritablePaths()) {
            List<PrivacyFile> files = FolderDao.getInstance().queryPrivaciesByFolder(path, type, folderKey);
            if (files != null) {
                for (PrivacyFile file : files) {
                    // Marks only the file whose path equals the current cover and clears every
                    // other flag, so no stale selection carries over. With a null cover, nothing
                    // starts selected.
                    file.selected = file.path != null && file.path.equals(cover);
                }
            }
            adapter.addFiles(files);
        }
        ((GridView) findViewById(R.id.cover_grid)).setAdapter(adapter);
        findViewById(R.id.cover_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyFile selected = adapter.getSelectedFile();
                // Confirming with nothing selected keeps the screen open and shows a hint instead.
                if (selected == null) {
                    Toast.makeText(CoverActivity.this, R.string.at_least_select_one, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stores the file's original path, which the folder list compares, not a temporary
                // decoded copy.
                FolderDao.getInstance().updateFolderCover(folderKey, selected.path);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
