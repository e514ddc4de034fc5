/*
 * Browses folders under the device's mount points and returns the chosen file paths to the caller.
 * onCreate reads type_key, where 0 lists videos, 1 lists images and any other value uses
 * MediaHelper.listDirectory. It then builds a list header holding a back row, and loadInitialPath
 * opens the first mount path. Opening a folder, going to its parent, or picking a root from the
 * path popup each refill the MediaListAdapter with the matching MediaHelper listing, clear the
 * selection, and update currentPath and the path text. The back row and the back key climb until
 * currentPath equals one of rootPaths, and the finish button returns the selection with RESULT_OK.
 */
package com.quaviro.privacy.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
    /**
     * Folder now listed. It is set only from a rootPaths entry, an item path or a parent's
     * absolute path.
     */
    private String currentPath = "";
    /**
     * First visible row, saved when a folder is opened and restored by goToParent. Only one value
     * is kept, so climbing two levels reuses the same position.
     */
    private int scrollPosition = 0;

    /**
     * Mount points from StoragePaths; the first one is opened at start, and the path popup lists
     * them all.
     */
    private List<String> rootPaths;
    private int type; // 0 videos 1 images

    private LinearLayout headerLayout;
    private ListView listView;

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_select_finish:
                    // Paths chosen in the current folder. The selection is cleared whenever the
                    // folder changes, so the files returned all come from one folder.
                    ArrayList<String> selected = adapter.getSelectedIds();
                    if (selected != null && !selected.isEmpty()) {
                        Intent data = new Intent();
                        //携带返回数据
                        data.putStringArrayListExtra("list_result",
                                adapter.getSelectedIds());
                        // The caller reads the paths from "list_result".
                        setResult(RESULT_OK, data);
                        finish();
                        return;
                    } else {
                        // With a null or empty selection the screen stays open.
                        Toast.makeText(FileExplorActivity.this,
                                R.string.hide_selected_file_null,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                case R.id.tv_path:
                    // The root popup opens only when there are at least two mount points to choose
                    // from.
                    if (rootPaths != null && rootPaths.size() > 1) {
                        showRootMenu(v);
                    }

                default:
            }
        }
    };

    /**
     * Returns true when currentPath equals any root path by String.equals, and false once the
     * iterator runs out. For example, with roots [/a, /b] and currentPath /b, /a fails, /b
     * matches, and the result is true.
     */
    private boolean isAtRoot() {
        Iterator<String> iterator = rootPaths.iterator();

        String path;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            path = iterator.next();
        } while (!path.equals(currentPath));

        return true;
    }

    private void goToParent() {
        // Lists the parent of currentPath using the same MediaHelper call that type selects, then
        // makes that parent current.
        File file = new File(currentPath);
        if (type == 1) {
            adapter.setItems(MediaHelper.listImageFiles(file.getParentFile()));
        } else if (type == 0) {
            adapter.setItems(MediaHelper.listVideoFiles(file.getParentFile()));
        } else {
            adapter.setItems(MediaHelper.listDirectory(file.getParentFile()));
        }
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        currentPath = file.getParentFile().getAbsolutePath();
        pathButton.setText(currentPath);
        // The back row hides once the parent is itself a root.
        backView.setVisibility(isAtRoot() ? View.GONE : View.VISIBLE);
        // Restores the row position saved when the child folder was opened.
        listView.setSelection(scrollPosition);
    }

    MediaListAdapter.OnItemClickListener fileSelectListener = new MediaListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final TipText item) {
            // Only items whose type field is 2 are opened as folders; other items do nothing
            // here.
            if (item.type == 2) {
                if (type == 1) {
                    adapter.setItems(MediaHelper.listImageFiles(new File(item.path)));
                } else if (type == 0) {
                    adapter.setItems(MediaHelper.listVideoFiles(new File(item.path)));
                } else {
                    adapter.setItems(MediaHelper.listDirectory(new File(item.path)));
                }

                // Read before notifyDataSetChanged redraws the list, so it records the position in
                // the folder being left, for goToParent.
                scrollPosition = listView.getFirstVisiblePosition();
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                currentPath = item.path;
                pathButton.setText(currentPath);
                // Inside a subfolder the back row is shown.
                backView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // At a root the back key leaves the screen; deeper in, it climbs one folder.
        if (isAtRoot()) {
            super.onBackPressed();
        } else {
            goToParent();
        }
    }

    private View buildRootMenu() {
        LinearLayout layout = new LinearLayout(this);//在本上下文环境中新建LinearLayout
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.white));
        Iterator<String> iterator = rootPaths.iterator();

        while (iterator.hasNext()) {
            // Declared final so that each row's click handler keeps its own root path.
            final String rootPath = iterator.next();
            TextView textView = new TextView(this);
            textView.setText(rootPath);
            textView.setTextSize(18);
            textView.setTextColor(getResources().getColor(R.color.bg_black));
            // Rows are 40dp high, e.g. 120px at density 3.
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 40.0F)));
            textView.setPadding(DensityUtils.dpToPx(this, 10.0F), 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking a root jumps straight to it, clears the selection and hides the back
                    // row, since a root has no parent to go to.
                    popupWindow.dismiss();
                    currentPath = rootPath;
                    File file = new File(currentPath);

                    if (type == 1) {
                        adapter.setItems(MediaHelper.listImageFiles(file));
                    } else if (type == 0) {
                        adapter.setItems(MediaHelper.listVideoFiles(file));
                    } else {
                        adapter.setItems(MediaHelper.listDirectory(file));
                    }

                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    pathButton.setText(currentPath);
                    backView.setVisibility(View.GONE);
                }
            });
        }
        return layout;
    }

    private void loadInitialPath() {
        adapter = new MediaListAdapter(this);
        adapter.setItemClickListener(fileSelectListener);
        rootPaths = StoragePaths.getInstance().getMountPaths();
        // Expects at least one mount path; the list opens at the first one.
        currentPath = rootPaths.get(0);
        pathButton.setText(currentPath);
        if (type == 1) {
            adapter.setItems(MediaHelper.listImageFiles(new File(currentPath)));
            titleText.setText(R.string.image);
        } else if (type == 0) {
            adapter.setItems(MediaHelper.listVideoFiles(new File(currentPath)));
            titleText.setText(R.string.video);
        } else {
            adapter.setItems(MediaHelper.listDirectory(new File(currentPath)));
            titleText.setText(R.string.document);
        }

        // The header from addListHeader is already added by now. Before API 19, ListView
        // accepts headers only before setAdapter.
        listView.setAdapter(adapter);
        backView.setVisibility(View.GONE);
    }

    //显示弹窗
    private void showRootMenu(View anchor) {
        // The popup and its rows are built only once, on first use, from rootPaths as they are at
        // that time.
        if (popupWindow == null) {
            // Screen width minus 20dp, e.g. 1080 - 60 = 1020px at density 3; true makes it
            // focusable.
            popupWindow = new PopupWindow(buildRootMenu(), DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 20.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so that a touch outside the popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.showAsDropDown(anchor);
    }

    private void addListHeader() {
        // The header holds a 4dp spacer and the back row; a second 4dp spacer is added as a footer
        // at the bottom.
        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        listView.addHeaderView(headerLayout);
        View spacer = new View(this);
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 4.0F)));
        headerLayout.addView(spacer);
        // backView is created here, so addListHeader must run before loadInitialPath sets its
        // visibility.
        backView = LayoutInflater.from(this).inflate(R.layout.pre_material, null);
        headerLayout.addView(backView);
        spacer = new View(this);
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 4.0F)));
        listView.addFooterView(spacer);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToParent();
            }
        });
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any listing is loaded, because every listing step branches on type.
        type = getIntent().getIntExtra("type_key", 0);
        setContentView(R.layout.activity_select);
        pathButton = (TextView) findViewById(R.id.tv_path);
        pathButton.setOnClickListener(buttonClickListener);
        confirmButton = (TextView) findViewById(R.id.bt_select_finish);
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_family_files);
        confirmButton.setOnClickListener(buttonClickListener);
        // Order matters: addListHeader creates backView and adds the header before loadInitialPath
        // calls setAdapter.
        addListHeader();
        loadInitialPath();
    }
}
