package com.quaviro.privacy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.util.PermissionUtils;

/**
 * The about and help screen: app name and version. With the extra "find" (from the recovery
 * email screen) it shows the recovery help.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_name)).setText(PermissionUtils.getAppName());
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        if (getIntent().getBooleanExtra("find", false)) {
            ((TextView) findViewById(R.id.about_help)).setText(R.string.about_find_help);
        }
    }

    public void onClickBack(View view) {
        finish();
    }
}
