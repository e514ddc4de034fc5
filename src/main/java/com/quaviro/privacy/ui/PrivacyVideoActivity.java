/*
 * Hosts a FileListFragment for one folder, built from the "folder_name" and "folder_key" extras,
 * and closes with RESULT_OK when the fragment's dataChanged flag is set. Back handling follows the
 * same order as the picture screen: the fragment first, then the result, then finishing.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;

public class PrivacyVideoActivity extends BaseActivity {
    /**
     * Started for a result so the caller can reload when this screen reports a change.
     */
    public static void start(Activity caller, String name, String folderKey, int requestCode) {
        Intent intent = new Intent(caller, PrivacyVideoActivity.class);
        intent.putExtra("folder_name", name);
        intent.putExtra("folder_key", folderKey);
        caller.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets RESULT_OK only when the hosted FileListFragment has dataChanged set; otherwise the
     * default result stands.
     */
    private void setResultIfChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment != null &&
                fragment instanceof FileListFragment &&
                ((FileListFragment) fragment).dataChanged) {
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // A back press the fragment consumes keeps the activity open without setting any result.
        if (fragment != null && fragment instanceof FileListFragment &&
                ((FileListFragment) fragment).handleBackPress()) {
            return;
        }
        // Must come before super.onBackPressed, which finishes the activity.
        setResultIfChanged();
        super.onBackPressed();
    }

    public void onClickBack(View view) {
        setResultIfChanged();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the list container layout, which must also provide the flContainer id used below.
        setContentView(R.layout.layout_list_container);
        Intent intent = this.getIntent();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FileListFragment folderFragment =
                FileListFragment.newInstance(intent.getStringExtra("folder_name"),
                        intent.getStringExtra("folder_key"));
        transaction.add(R.id.flContainer, folderFragment);
        // A recreated screen keeps the fragment the system restored; a second one would stack on it.
        if (savedInstanceState == null) transaction.commit();
        FeedAdManager.showDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
