/*
 * Hosts a PrivacyFolderFragment for one folder, built from the "folder_name" and "folder_key"
 * extras that start passes in. A back press, from the system button or from onClickBack, first
 * goes to the fragment; if the fragment doesn't consume it, the activity reports RESULT_OK when
 * the fragment's dataChanged flag is set, then closes. While alive, the activity is registered
 * with EventBus and forwards each ItemRemovedEvent on the main thread to the fragment's
 * removeItem.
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
import com.quaviro.privacy.event.ItemRemovedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivacyPictureActivity extends BaseActivity {
    /**
     * Uses startActivityForResult so that the RESULT_OK set by setResultIfChanged reaches the
     * caller's onActivityResult with this request code.
     */
    public static void start(Activity caller, String name, String folderKey, int requestCode) {
        Intent intent = new Intent(caller, PrivacyPictureActivity.class);
        intent.putExtra("folder_name", name);
        intent.putExtra("folder_key", folderKey);
        caller.startActivityForResult(intent, requestCode);
    }

    /**
     * Only ever sets RESULT_OK. When nothing changed, the activity keeps the default result of
     * RESULT_CANCELED.
     */
    private void setResultIfChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment != null && fragment instanceof PrivacyFolderFragment) {
            PrivacyFolderFragment folderFragment = (PrivacyFolderFragment) fragment;
            if (folderFragment.dataChanged) {
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment != null && fragment instanceof PrivacyFolderFragment) {
            PrivacyFolderFragment folderFragment = (PrivacyFolderFragment) fragment;
            // When the fragment reports that it handled the press, the activity stays open and no
            // result is set.
            if (folderFragment.handleBackPress()) {
                return;
            }
        }
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // won't receive it.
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
        setContentView(R.layout.layout_content_container);

        Intent intent = this.getIntent();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PrivacyFolderFragment folderFragment =
                PrivacyFolderFragment.newInstance(intent.getStringExtra("folder_name"),
                        intent.getStringExtra("folder_key"));
        transaction.add(R.id.flContainer, folderFragment);
        // A recreated screen keeps the fragment the system restored; a second one would stack on it.
        if (savedInstanceState == null) transaction.commit();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        FeedAdManager.showDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every posted event type; null events and anything other than ItemRemovedEvent are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event == null) {
            return;
        }
        if (event instanceof ItemRemovedEvent) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
            if (fragment != null && fragment instanceof PrivacyFolderFragment) {
                PrivacyFolderFragment folderFragment = (PrivacyFolderFragment) fragment;
                folderFragment.removeItem(((ItemRemovedEvent) event).item);
            }
        }
    }
}
