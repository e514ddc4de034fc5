/*
 * Picks images or videos album by album and returns their paths. loadAlbums reads key_type, where
 * 0 means images and any other value means videos, and fills AlbumAdapter with the matching
 * MediaHelper folders. Tapping an album hides the album grid and shows that album's children in
 * itemGrid along with the bottom bar; the back key reverses this before it leaves the screen. The
 * select-all button toggles every item, and when selecting it also runs submitSelection, which may
 * show the adapter's settings dialog. The finish button returns selectedPaths with RESULT_OK.
 */
package com.quaviro.privacy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.AlbumAdapter;
import com.quaviro.privacy.adapter.ImageSelectAdapter;
import com.quaviro.privacy.model.TipGroup;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.StoragePaths;

import java.util.ArrayList;

//图片选择器 可选择图片视频
public class MediaActivity extends BaseActivity {

    /**
     * An album click and the back key switch between these two grids; itemGrid's visibility
     * decides what the back key does.
     */
    GridView albumListGrid, itemGrid;
    TextView titleText;
    AlbumAdapter albumAdapter;
    ImageSelectAdapter selectedAdapter;
    /**
     * 0 lists image folders and any other value lists video folders. It is read once in
     * loadAlbums.
     */
    private int mediaType;
    private View bottomBar;
    private Button selectButton;

    AlbumAdapter.AlbumClickListener albumSelectListener = new AlbumAdapter.AlbumClickListener() {
        @Override
        public void onAlbumClick(TipGroup albumItem) {
            albumListGrid.setVisibility(View.GONE);
            itemGrid.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            selectedAdapter.setItems(albumItem.children);
            selectedAdapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_select_all:
                    // A tap while everything is selected clears the selection; only the selecting
                    // path runs submitSelection.
                    if (selectedAdapter.isAllSelected()) {
                        selectedAdapter.clearSelection();
                    } else {
                        selectedAdapter.selectAll();
                        submitSelection();
                    }
                    selectedAdapter.notifyDataSetChanged();
                    // The label follows the new state; for example, after selectAll it reads
                    // unselect_Album.
                    updateSelectButton(selectedAdapter.isAllSelected());
                    return;
                case R.id.bt_select_finish:
                    // Reads the adapter's field directly and returns that same list in the result
                    // intent.
                    ArrayList<String> selectedAdapterPaths = selectedAdapter.selectedPaths;
                    if (selectedAdapterPaths != null && !selectedAdapterPaths.isEmpty()) {
                        Intent i = new Intent();
                        i.putStringArrayListExtra("list_result", selectedAdapter.selectedPaths);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        Toast.makeText(MediaActivity.this, R.string.hide_selected_file_null, Toast.LENGTH_SHORT).show();
                    }
                    return;
                default:
            }
        }
    };

    private void loadAlbums() {
        mediaType = getIntent().getIntExtra("key_type", 0);
        albumAdapter = new AlbumAdapter(this);
        if (mediaType == 0) {
            albumAdapter.setAlbums(MediaHelper.listImageFolders(this));
            titleText.setText(R.string.image);
        } else {
            albumAdapter.setAlbums(MediaHelper.listVideoFolders(this));
            titleText.setText(R.string.video);
        }

        albumListGrid.setAdapter(albumAdapter);
        selectedAdapter = new ImageSelectAdapter(this);
        itemGrid.setAdapter(selectedAdapter);
    }

    private void submitSelection() {
        ArrayList<String> selectedPaths = selectedAdapter.selectedPaths;
        if (selectedPaths != null && !selectedPaths.isEmpty()) {

            // Only a non-empty selection is checked. When StoragePaths reports a path it does not
            // cover, the adapter shows its settings dialog.
            if (StoragePaths.getInstance().containsUncoveredPath(selectedAdapter.selectedPaths)) {
                selectedAdapter.showSettingsDialog(this);
            }
        }
    }

    public void updateSelectButton(boolean isAllSelected) {
        this.selectButton.setText(isAllSelected ? R.string.unselect_Album : R.string.select_Album);
    }

    @Override
    public void onBackPressed() {
        // Inside an album, back returns to the album list instead of leaving the screen.
        if (itemGrid.getVisibility() == View.VISIBLE) {
            itemGrid.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            albumListGrid.setVisibility(View.VISIBLE);
            // Only the label is reset to select_Album; the adapter's selection is not cleared
            // here.
            updateSelectButton(false);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_selected);
        this.albumListGrid = (GridView) this.findViewById(R.id.lv_family_files);
        this.itemGrid = (GridView) this.findViewById(R.id.gv_select_album);
        this.titleText = (TextView) this.findViewById(R.id.tv_title);

        this.bottomBar = this.findViewById(R.id.ll_bottom_bar);
        this.selectButton = (Button) this.findViewById(R.id.bt_select_all);
        // Needs titleText and both grids found above, and creates albumAdapter used at the end of
        // onCreate.
        loadAlbums();

        this.findViewById(R.id.bt_select_finish).setOnClickListener(this.clickListener);
        this.selectButton.setOnClickListener(this.clickListener);
        // Set only after loadAlbums has created albumAdapter.
        this.albumAdapter.setClickListener(this.albumSelectListener);
    }
}
