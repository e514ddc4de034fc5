/*
 * Lists the private audio files in a folder, reusing PrivacyFileActivity for that and replacing
 * only the add action, which opens AddAudioActivity.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 隐私空间的音频文件
 *
 */
public class PrivacyAudioActivity extends PrivacyFileActivity {
    /**
     * Passes the folder name, key and file type as extras, and the caller gets the result under
     * requestCode.
     */
    public static void launch(Activity context, String folderName, String folderKey, int requestCode, int fileType) {
        Intent intent = new Intent(context, PrivacyAudioActivity.class);

        intent.putExtra("folder_name", folderName);
        intent.putExtra("folder_key", folderKey);
        intent.putExtra("filetype", fileType);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开添加音频页面
     */
    @Override
    protected void openFilePicker() {
        // The picker's result returns with request code 2.
        Intent intent = new Intent(this, AddAudioActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
