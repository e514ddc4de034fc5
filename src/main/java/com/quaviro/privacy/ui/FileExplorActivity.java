package com.quaviro.privacy.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.MediaListAdapter;
import com.quaviro.privacy.model.TipText;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//文件浏览器
public class FileExplorActivity extends BaseActivity {

    private MediaListAdapter adapter;
    private PopupWindow popupWindow;
    TextView confirmButton;
    View backView;
    TextView titleText;
    private TextView pathButton;
    private String currentPath = "";
    private int scrollPosition = 0;

    private List<String> rootPaths;
    /**
     * Set from the "type_key" extra, default 0. Any value other than 0 or 1 lists plain
     * directories.
     */
    private int type; // 0 videos 1 images

    private LinearLayout headerLayout;
    private ListView listView;

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_select_finish:
                    ArrayList<String> selected = FileExplorActivity.this.adapter.getSelectedIds();
                    if (selected != null && !selected.isEmpty()) {
                        Intent data = new Intent();
                        //携带返回数据
                        data.putStringArrayListExtra("list_result",
                                FileExplorActivity.this.adapter.getSelectedIds());
                        // -1 is Activity.RESULT_OK; the caller reads the paths from "list_result".
                        FileExplorActivity.this.setResult(-1, data);
                        FileExplorActivity.this.finish();
                        return;
                    } else {
                        Toast.makeText(FileExplorActivity.this,
                                R.string.hide_selected_file_null,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                case R.id.tv_path:
                    // The root menu is offered only when more than one mount path exists.
                    if (FileExplorActivity.this.rootPaths != null && FileExplorActivity.this.rootPaths.size() > 1) {
                        FileExplorActivity.this.showRootMenu(v);
                    }

                // The tv_path case falls through to here and does nothing more.
                default:
            }
        }
    };

    private boolean isAtRoot() {
        // True only when currentPath equals one mount path exactly as a string, so a path
        // differing only by a trailing slash is not a root.
        Iterator iterator = this.rootPaths.iterator();

        String path;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            path = (String) iterator.next();
        } while (!path.equals(this.currentPath));

        return true;
    }

    private void goToParent() {
        File file = new File(this.currentPath);
        if (this.type == 1) {
            this.adapter.setItems(MediaHelper.listImageFiles(file.getParentFile()));
        } else if (this.type == 0) {
            this.adapter.setItems(MediaHelper.listVideoFiles(file.getParentFile()));
        } else {
            this.adapter.setItems(MediaHelper.listDirectory(file.getParentFile()));
        }
        // Selection is cleared on every folder change, so only files from the folder on screen are
        // returned.
        this.adapter.clearSelection();
        this.adapter.notifyDataSetChanged();
        this.currentPath = file.getParentFile().getAbsolutePath();
        this.pathButton.setText(this.currentPath);
        View backLayout = this.backView;
        int visibility;
        if (this.isAtRoot()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        backLayout.setVisibility(visibility);
        // Restores the single stored position: the one saved on the most recent folder entry.
        this.listView.setSelection(this.scrollPosition);
    }

    MediaListAdapter.OnItemClickListener fileSelectListener = new MediaListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final TipText item) {
            // Only items whose position field is 2 are opened as folders; other items do nothing
            // here.
            if (item.position == 2) {
                if (FileExplorActivity.this.type == 1) {
                    FileExplorActivity.this.adapter.setItems(MediaHelper.listImageFiles(new File(item.title)));
                } else if (FileExplorActivity.this.type == 0) {
                    FileExplorActivity.this.adapter.setItems(MediaHelper.listVideoFiles(new File(item.title)));
                } else {
                    FileExplorActivity.this.adapter.setItems(MediaHelper.listDirectory(new File(item.title)));
                }

                // Read before notifyDataSetChanged, so it still reflects the list being left.
                FileExplorActivity.this.scrollPosition = FileExplorActivity.this.listView.getFirstVisiblePosition();
                FileExplorActivity.this.adapter.clearSelection();
                FileExplorActivity.this.adapter.notifyDataSetChanged();
                FileExplorActivity.this.currentPath = item.title;
                FileExplorActivity.this.pathButton.setText(FileExplorActivity.this.currentPath);
                // 0 is View.VISIBLE: inside a subfolder the back row is shown.
                FileExplorActivity.this.backView.setVisibility(0);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back walks up one folder at a time and leaves the screen only from a mount root.
        if (this.isAtRoot()) {
            super.onBackPressed();
        } else {
            this.goToParent();
        }
    }

    private View buildRootMenu() {
        LinearLayout layout = new LinearLayout(this);//在本上下文环境中新建LinearLayout
        // 1 is LinearLayout.VERTICAL.
        layout.setOrientation(1);
        layout.setBackgroundColor(this.getResources().getColor(R.color.white));
        Iterator iterator = this.rootPaths.iterator();

        while (iterator.hasNext()) {
            final String s = (String) iterator.next();
            TextView textView = new TextView(this);
            textView.setText(s);
            textView.setTextSize(18);
            textView.setTextColor(this.getResources().getColor(R.color.bg_black));
            // -1 is MATCH_PARENT; rows are 40dp high, e.g. 120px at density 3.
            textView.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(this, 40.0F)));
            textView.setPadding(DensityUtils.dpToPx(this, 10.0F), 0, 0, 0);
            // 16 is Gravity.CENTER_VERTICAL.
            textView.setGravity(16);
            layout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileExplorActivity.this.popupWindow.dismiss();
                    // Jumping to a mount root keeps the old scrollPosition and hides the back row.
                    FileExplorActivity.this.currentPath = s;
                    File file = new File(FileExplorActivity.this.currentPath);

                    if (FileExplorActivity.this.type == 1) {
                        FileExplorActivity.this.adapter.setItems(MediaHelper.listImageFiles(file));
                    } else if (FileExplorActivity.this.type == 0) {
                        FileExplorActivity.this.adapter.setItems(MediaHelper.listVideoFiles(file));
                    } else {
                        FileExplorActivity.this.adapter.setItems(MediaHelper.listDirectory(file));
                    }

                    FileExplorActivity.this.adapter.clearSelection();
                    FileExplorActivity.this.adapter.notifyDataSetChanged();
                    FileExplorActivity.this.pathButton.setText(FileExplorActivity.this.currentPath);
                    FileExplorActivity.this.backView.setVisibility(8);//8表示不可视
                }
            });
        }
        return layout;
    }

    private void loadInitialPath() {
        this.adapter = new MediaListAdapter(this);
        this.adapter.setItemClickListener(this.fileSelectListener);
        // getMountPaths must return at least one path; get(0) throws on an empty list.
        this.rootPaths = StoragePaths.getInstance().getMountPaths();
        this.currentPath = this.rootPaths.get(0);
        this.pathButton.setText(this.currentPath);
        if (this.type == 1) {
            this.adapter.setItems(MediaHelper.listImageFiles(new File(this.currentPath)));
            this.titleText.setText(R.string.image);
        } else if (this.type == 0) {
            this.adapter.setItems(MediaHelper.listVideoFiles(new File(this.currentPath)));
            this.titleText.setText(R.string.video);
        } else {
            this.adapter.setItems(MediaHelper.listDirectory(new File(this.currentPath)));
            this.titleText.setText(R.string.document);
        }

        // The header from showRecoveryDialog is already added by now. Before API 19, ListView
        // accepts headers only before setAdapter.
        this.listView.setAdapter(this.adapter);
        this.backView.setVisibility(8);
    }

    //显示弹窗
    private void showRootMenu(View anchor) {
        // The menu is built once, so it lists the mount paths known at first opening.
        if (this.popupWindow == null) {
            // Screen width minus 20dp, e.g. 1080 - 60 = 1020px at density 3. -2 is WRAP_CONTENT,
            // and true makes it focusable.
            this.popupWindow = new PopupWindow(this.buildRootMenu(), DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 20.0F), -2, true);
            // A non-null background lets a touch outside dismiss the popup.
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        this.popupWindow.showAsDropDown(anchor);
    }

    private void showRecoveryDialog() {
        this.headerLayout = new LinearLayout(this);
        this.headerLayout.setOrientation(LinearLayout.VERTICAL);
        // The header is list position 0, so getFirstVisiblePosition and setSelection both count it
        // and stay consistent.
        this.listView.addHeaderView(this.headerLayout);
        View spacer = new View(this);
        spacer.setLayoutParams(new AbsListView.LayoutParams(-1, DensityUtils.dpToPx(this, 4.0F)));
        this.headerLayout.addView(spacer);
        // backView is created here, so this must run before loadInitialPath and goToParent touch
        // it.
        this.backView = LayoutInflater.from(this).inflate(R.layout.pre_material, null);
        this.headerLayout.addView(this.backView);
        spacer = new View(this);
        spacer.setLayoutParams(new AbsListView.LayoutParams(-1, DensityUtils.dpToPx(this, 4.0F)));
        this.listView.addFooterView(spacer);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileExplorActivity.this.goToParent();
            }
        });
    }

    public void onClickBack(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen uses "type_key" with 0 = videos; MediaActivity uses "key_type" with 0 =
        // images.
        this.type = this.getIntent().getIntExtra("type_key", 0);
        this.setContentView(R.layout.activity_select);
        this.pathButton = (TextView) this.findViewById(R.id.tv_path);
        this.pathButton.setOnClickListener(this.itemClickListener);
        this.confirmButton = (TextView) this.findViewById(R.id.bt_select_finish);
        this.titleText = (TextView) this.findViewById(R.id.tv_title);
        this.listView = (ListView) this.findViewById(R.id.lv_family_files);
        this.confirmButton.setOnClickListener(this.itemClickListener);
        this.showRecoveryDialog();
        this.loadInitialPath();
    }
}
