/*
 * Hosts the protection-password flow in one fragment container. The "type_key" extra picks the
 * fragment: 0, which is also the default when the extra is missing, adds the password-set
 * fragment. Any other value adds the verify fragment.
 */
package com.quaviro.privacy.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;

/**
 * 进入保险箱的密码界面：需要验证或者设置保护密码
 */
public class PasswordProtectActivity extends BaseActivity {
    private int protectType;

    /**
     * Closes the screen without touching the hosted fragment.
     */
    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        protectType = getIntent().getIntExtra("type_key", 0);
        setContentView(R.layout.screen_protect);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (protectType == 0)
            transaction.add(R.id.container, new PasswordSetFragment());
        else
            transaction.add(R.id.container, new PasswordVerifyFragment());
        // A recreated screen keeps the fragment the system restored; a second one would stack on it.
        if (savedInstanceState == null) transaction.commit();
    }
}
