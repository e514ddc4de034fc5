/*
 * Lists the pictures stored in the app's external "thief" directory as a two-column grid and opens
 * a full-screen viewer at the tapped picture. Shortly after start it checks the camera permission:
 * when the permission is held it calls enableDetection, and otherwise it requests the permission.
 * A denial shows PermissionDialog, and the next onResume checks the permission again. A popup menu
 * opens settings or deletes every listed file after confirmation. The adapter's file list is the
 * single source for the grid, the empty-state text and the delete action.
 */
package com.quaviro.privacy.thief;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.dialog.PermissionDialog;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PermissionChecker;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.ui.SettingActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThiefActivity extends BaseActivity {


    private PictureAdapter adapter;

    /**
     * 来自
     */
    private int from;

    RecyclerView recyclerView;

    PopupWindow popupWindow;

    private TextView emptyView;
    /**
     * Set by the PermissionDialog callback so that onResume, which runs on returning to this
     * screen, checks the camera permission again.
     */
    private boolean pendingPermissionResult;

    public static void start(Context ctx, int from) {
        Intent intent = new Intent(ctx, ThiefActivity.class);
        intent.putExtra("from", from);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is used when the extra is absent; the value is passed on to the picture viewer.
        from = getIntent().getIntExtra("from", 1);
        setContentView(R.layout.acty_thief_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (TextView) findViewById(R.id.empty_textview);
        adapter = new PictureAdapter(this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        refreshList();
        findViewById(R.id.more_iv).setOnClickListener(clickListener);
        // The 300 ms delay runs the permission check after layout, not in the middle of onCreate.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        }, 300);
        MobclickAgent.onEvent(this, "thief_main");
    }

    /**
     * Appends every entry of the directory in listFiles order without clearing the adapter first;
     * onCreate is its only caller. A null directory or failed listing leaves the list empty and
     * shows the empty text.
     */
    private void refreshList() {
        File dir = getExternalFilesDir("thief");
        if (dir != null) {
            File[] sub = dir.listFiles();
            if (sub != null && sub.length > 0) {
                for (File f : sub) {
                    adapter.addFile(f);
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more_iv:
                    showMenu(view);
                    break;
                case R.id.delete_tv:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // With nothing to delete, the menu closes and no dialog opens.
                    if (adapter.getItemCount() <= 0) {
                        return;
                    }
                    showDeleteDialog();
                    break;
                case R.id.setting_tv:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    startActivity(new Intent(ThiefActivity.this, SettingActivity.class));
                    break;
            }
        }
    };

    private void showMenu(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popup_thief, null);
        contentView.findViewById(R.id.setting_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.delete_tv).setOnClickListener(clickListener);
        // Measuring with UNSPECIFIED specs gives the content its natural size before any window
        // exists, and that size becomes the popup's size.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = contentView.getMeasuredHeight();

        popupWindow = new PopupWindow(contentView,
                contentView.getMeasuredWidth(), popupHeight, true);
        // A background drawable is set so that touches outside the popup and the back key dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The x offset puts the popup's right edge at the anchor's horizontal centre: a 300 px
        // popup on a 96 px anchor gives -300 + 48 = -252. The y offset raises it by 5 dp.
        popupWindow.showAsDropDown(view, -contentView.getMeasuredWidth()
                + view.getWidth() / 2, -DensityUtils.dpToPx(this, 5.0F));
    }

    /**
     * Collects only the missing permissions; if none are missing, detection is enabled at once,
     * otherwise request code 1024 routes the answer to onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {

        List<String> needPerms = new ArrayList<String>();
        if (!PermissionChecker.hasPermissions(this, new String[] { //拍照权限
                Manifest.permission.CAMERA})) {
            needPerms.add(Manifest.permission.CAMERA);
        }
        if(needPerms.size() == 0){
            enableDetection();
            return;
        }
        String[] permissions = new String[needPerms.size()];
        needPerms.toArray(permissions);
        requestPermissions(permissions, 1024);
    }

    private void checkPermission() {

        // Below Android M, permissions are granted at install time, so detection can be enabled
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        }else{
            enableDetection();
        }
    }

    /**
     * Changes the setting only when AppConfig allows auto-enabling; otherwise nothing happens.
     */
    private void enableDetection(){
        if(AppConfig.getInstance().shouldAutoEnableThief()){
            AppConfig.getInstance().setThiefEnabled(true);
            MobclickAgent.onEvent(this, "thief_d_open");
        }
    }



    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.delete_all_desc);
        dialog.setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // This is the adapter's live list, so deleting and then clearing acts on exactly
                // the files shown. Results of delete are ignored, and the list is cleared even if
                // some deletions fail.
                List<File> list = adapter.getFiles();
                if (list != null && !list.isEmpty()) {
                    for (File f : list) {
                        f.delete();
                    }
                    adapter.clearFiles();
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        dialog.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    public void onClickBack(View v) {
        finish();
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView infoView;
        TextView nameView;


        public PictureViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.image_view);
            infoView = (TextView) itemView.findViewById(R.id.info_textview);
            nameView = (TextView) itemView.findViewById(R.id.name_textview);
        }

        /**
         * The position is the viewer's start page; ThiefPictureActivity lists the same directory
         * again, so the page matches this file only while listing order and contents are the same.
         */
        public void bind(File file, final int position) {
            Glide.with(this.itemView.getContext()).load(file).into(thumbnailView);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThiefPictureActivity.start(ThiefActivity.this, from, position);
                }
            });

            String fileName = file.getName();
            if (!TextUtils.isEmpty(fileName)) {
                // Splitting "abc@Foo" gives name "abc" and a source line built from "Foo". A name
                // with no "@" uses the app's own name, and three or more parts leave both texts as
                // the recycled view last showed them.
                String[] names = fileName.split("@");
                if(names!=null&&names.length==1){
                    nameView.setText(names[0]);
                    //没有标签
                    infoView.setText(stripHtml(getString(R.string.from_somebody,PermissionUtils.getAppName())));
                }else if(names!=null&&names.length==2){
                    nameView.setText(names[0]);
                    infoView.setText(stripHtml(getString(R.string.from_somebody,names[1])));
                }
            }
        }
    }

    /**
     * Renders the markup of a formatted string resource to plain text; any Throwable falls back to
     * the raw string.
     */
    private String stripHtml(String html){
        try {
            return Html.fromHtml(html).toString();
        }catch (Throwable e){
        }
        return html;
    }

    class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {
        List<File> files = new ArrayList<File>();

        private Context context;
        public PictureAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PictureViewHolder(LayoutInflater.from(context).inflate(R.layout.item_thief_picture, parent, false));
        }

        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {
            holder.bind(files.get(position), position);
        }

        public void addFile(File file) {
            files.add(file);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Returns the list itself, not a copy, so callers that change it change the grid.
         */
        public List<File> getFiles() {
            return files;
        }

        /**
         * Notifies the view itself, unlike addFile, whose callers must call notifyDataSetChanged.
         */
        public void clearFiles() {
            files.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 matches the code sent in requestCameraPermission; other codes are ignored.
        if(requestCode == 1024){
            if(PermissionChecker.allGranted(grantResults)){
                enableDetection();
            }else{
                String[] needPerms = {  //拍照权限
                        Manifest.permission.CAMERA};
                // The dialog appears only while the camera permission is still missing after a
                // denial.
                if(!PermissionChecker.hasPermissions(this,needPerms)){
                    PermissionDialog dialog = new PermissionDialog(this,needPerms);
                    dialog.setCallback(new PermissionDialog.PermissionCallback() {

                        @Override
                        public void onResult(boolean agree) {
                            // Set whatever the answer is, so the permission is checked again on
                            // the next resume in either case.
                            pendingPermissionResult = true;
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //权限配置后返回
        if(pendingPermissionResult){
            // Cleared before checking so that one dialog result causes at most one recheck.
            pendingPermissionResult = false;
            String[] needPerms = { //拍照功能
                    Manifest.permission.CAMERA };
                if( PermissionChecker.hasPermissions(this,needPerms)){
                    enableDetection();
                }
        }
    }
}
