/*
 * Base activity that makes the status bar translucent when it is created and reports pause and
 * resume to an analytics agent. It also gives subclasses shared helpers. checkSecuritySetup reads
 * the stored email and password question to choose a recovery route: a choice dialog when both are
 * set, the matching screen when only one is set, and otherwise a hint that leads to the about
 * screen. showResultPage opens the result screen with a slide transition. onSetupComplete is an
 * empty hook that subclasses may override.
 */
package com.quaviro.privacy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.privacy.ui.AboutActivity;
import com.quaviro.privacy.ui.EmailActivity;
import com.quaviro.privacy.ui.PasswordProtectActivity;
import com.quaviro.privacy.ui.ResultActivity;
import com.quaviro.privacy.util.PasswordStore;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

    /**
     * Builds a dialog whose inflated layout holds two buttons. Each button opens its recovery
     * screen and then dismisses the dialog.
     */
    private void showRecoveryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_setting_confirm_dialog, null);
        builder.setTitle(R.string.friendly_hints).setView(dialogView).setCancelable(true);

        // show() returns the dialog before the listeners are attached, so each listener can
        // dismiss this exact instance.
        final Dialog dialog = builder.show();

        dialogView.findViewById(R.id.password_setting).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(BaseActivity.this, PasswordProtectActivity.class);
                // Uses the same extra as the question-only branch of checkSecuritySetup, so both
                // paths open the screen in the same way.
                intent.putExtra("type_key", 1);
                startActivity(intent);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.email_setting).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(BaseActivity.this, EmailActivity.class);
                intent.putExtra("isfind", true);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    public void showResultPage(String tips, boolean isOk, boolean isAdd){
        MobclickAgent.onEvent(this, "dialog_tips");
        ResultActivity.start(this, tips, isOk, isAdd);
        // The transition is set right after the start call so that it applies to this launch.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    protected void checkSecuritySetup() {
        // Every branch re-reads the stored values through getInstance. If both the email and the
        // question are present, the user picks a route. If only one is set, that route opens
        // directly.
        if (!TextUtils.isEmpty(PasswordStore.getInstance().getEmail())
                && !TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem())) {
            showRecoveryDialog();
        } else if (!TextUtils.isEmpty(PasswordStore.getInstance().getEmail())) {
            Intent intent = new Intent(this, EmailActivity.class);
            intent.putExtra("isfind", true);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem())) {
            Intent intent = new Intent(this, PasswordProtectActivity.class);
            intent.putExtra("type_key", 1);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.friendly_hints).setMessage(R.string.password_farget_hints)
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The hint dialog closes before the about screen starts, so it does
                            // not stay behind the new activity.
                            dialog.dismiss();
                            Intent intent = new Intent(BaseActivity.this, AboutActivity.class);
                            startActivity(intent);
                        }
                    }).setCancelable(true).show();
        }
    }

    public void onSetupComplete() {

    }

    public void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pause and resume are reported in pairs for every activity that extends this class.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
