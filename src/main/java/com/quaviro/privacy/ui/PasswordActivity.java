/*
 * Gates entry to the app behind a password screen. On Android M and later it first asks for the
 * phone-state and storage permissions, and only once they are held does it show the splash and
 * build the password and forget-tip views. The dialog path reaches that point by way of onResume.
 * Intent extras or PasswordStore decide which password widget is built and its starting status. A
 * ProtectEvent from the EventBus starts fingerprint authentication, which onStop cancels and
 * onRestart restarts. The three boolean fields carry state between these lifecycle callbacks.
 */
package com.quaviro.privacy.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.CancellationSignal;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.MainActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.dialog.PermissionDialog;
import com.quaviro.privacy.event.ProtectEvent;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.FingerprintUtils;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.util.PermissionChecker;
import com.quaviro.privacy.util.StoragePaths;
import com.quaviro.privacy.widget.FingerTipsView;
import com.quaviro.privacy.widget.PasswordView;
import com.quaviro.privacy.widget.PatternPasswordView;
import com.quaviro.privacy.widget.PinPasswordView;
import com.quaviro.privacy.widget.SplashView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 进入隐私App的密码类Activity
 */
public class PasswordActivity extends BaseActivity {
    PopupWindow popupWindow;
    SplashView splashView;
    View forgetView;
    PasswordView passwordView;
    /**
     * Checked only on the denial path, to decide between showing PermissionDialog and simply
     * finishing.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Read from "from_key" in setupPasswordView. A value of 1 builds the widget from the caller's
     * extras, skips fingerprint verification and makes cancel just close the screen.
     */
    private int fromType = 0;
    /**
     * Set by the permission dialog callback and consumed once by the next onResume.
     */
    private boolean awaitingPermissionSettings = false;
    /**
     * Set on every startFingerprintVerify call, even one that returns early, so each onRestart
     * tries verification again.
     */
    private boolean fingerprintPending = false;
    /**
     * Keeps SlientActivity from being started more than once by this activity instance.
     */
    private boolean slientLaunched = false;

    /**
     * Shows the tip text in a focusable popup anchored to v; tapping the tip dismisses it and
     * hands off to checkSecuritySetup.
     */
    private void showForgetTip(View v) {
        TextView textView = new TextView(this);
        textView.setText(R.string.tip1);
        textView.setTextColor(getResources().getColor(R.color.color_gray_dark));
        textView.setTextSize(17);
        int padding = DensityUtils.dpToPx(this, 15.0F);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(0xffffffff);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                checkSecuritySetup();
            }
        });
        // UNSPECIFIED specs let the text take its natural size, which then becomes the popup's
        // exact size.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = textView.getMeasuredHeight();
        int w = textView.getMeasuredWidth();
        popupWindow = new PopupWindow(textView, w, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The x offset puts the popup's right edge at the anchor's horizontal centre. The y offset
        // lifts it half the anchor's height. For example, an anchor 100 wide and 60 tall with a
        // 300-wide popup gives offsets of -250 and -30.
        popupWindow.showAsDropDown(v, -w + v.getWidth() / 2, -(v.getHeight() / 2));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRequiredPermissions() {
        // Only the permissions not yet held are requested; the answer arrives in
        // onRequestPermissionsResult under code 1024.
        List<String> miss = new ArrayList<String>();
        if (!PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}))
            miss.add(Manifest.permission.READ_PHONE_STATE);
        if (!PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            miss.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (miss.size() == 0) {
            showSplashAndSetup();
        } else {
            String[] p = new String[miss.size()];
            miss.toArray(p);
            requestPermissions(p, 1024);
        }
    }

    /**
     * The widget is chosen in this order: caller extras when fromType is 1 and real_key is true,
     * where word_style true means pattern; otherwise the stored password's type; and pattern when
     * no password is stored.
     */
    private void setupPasswordView() {
        FrameLayout layout = findViewById(R.id.view_container);
        fromType = getIntent().getIntExtra("from_key", 0);
        if (fromType == 1 && getIntent().getBooleanExtra("real_key", true)) {
            if (getIntent().getBooleanExtra("word_style", true)) {
                passwordView = new PatternPasswordView(this);
            } else {
                passwordView = new PinPasswordView(this);
            }
        } else if (PasswordStore.getInstance().hasRealPassword()) {
            if (PasswordStore.getInstance().isPasswordPattern())
                passwordView = new PatternPasswordView(this);
            else passwordView = new PinPasswordView(this);
        } else
            passwordView = new PatternPasswordView(this);
        layout.addView(passwordView);
        // Without a "status_key" extra the status is 2 when a real password exists and 0
        // otherwise.
        passwordView.setStatus(getIntent().getIntExtra("status_key", PasswordStore.getInstance().hasRealPassword() ? 2 : 0));
        passwordView.setRealStatus(getIntent().getBooleanExtra("real_key", true));
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void onSubmit() {
                // forgetView is assigned by setupForgetView, which showSplashAndSetup runs right
                // after this method, so it is set by the time a submit arrives.
                showForgetTip(forgetView);
                launchSilentIfNeeded();
            }

            @Override
            public void onCancel() {
                // Callers using fromType 1 only get this screen closed; every other entry goes
                // back to MainActivity.
                if (fromType != 1) {
                    Intent intent = new Intent(PasswordActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
        // With no writable storage path the screen shows a toast and finishes, even though the
        // password view has already been added.
        if (StoragePaths.getInstance().getWritablePaths() == null || StoragePaths.getInstance().getWritablePaths().size() == 0) {
            Toast toast = Toast.makeText(this, R.string.app_no_write, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
    }

    private void setupForgetView() {
        forgetView = findViewById(R.id.forget);
        // The forget link appears only when the password view reports mode 2; this reads
        // passwordView, so setupPasswordView must run first.
        if (passwordView.mode == 2) {
            forgetView.setVisibility(View.VISIBLE);
            forgetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showForgetTip(v);
                }
            });
        } else forgetView.setVisibility(View.GONE);
    }

    private void bindCancelListener() {
        View cancel = findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelFingerprint();
                }
            });
        }
    }

    /**
     * The config check comes after the guard, so a disabled setting leaves the flag clear and a
     * later submit checks it again.
     */
    private void launchSilentIfNeeded() {
        if (slientLaunched) return;
        AppConfig config = AppConfig.getInstance();
        if (!config.isSilentStartEnabled()) return;
        slientLaunched = true;
        SlientActivity.start(this, 1, "");
    }

    private CancellationSignal cancelSignal;
    private FingerTipsView fingerTipsView;

    /**
     * An earlier signal is cancelled before a new one is made, so only one authentication is
     * active. A result code of 0 opens MainActivity and finishes; any other code is passed to the
     * tips view.
     */
    private void startFingerprintVerify() {
        fingerprintPending = true;
        if (fromType == 1) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        AppConfig config = AppConfig.getInstance();
        if (!config.isFingerprintEnabled()) return;
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        cancelSignal = new CancellationSignal();
        fingerTipsView.setVisibility(View.VISIBLE);
        FingerprintUtils.authenticate(this, new FingerprintUtils.AuthCallback() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    Intent intent = new Intent(PasswordActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    MobclickAgent.onEvent(PasswordActivity.this, "finger_verify_s");
                } else {
                    fingerTipsView.setTips(code);
                }
            }
        }, cancelSignal);
    }

    /**
     * The splash is skipped for from_key 1; the password view is built before the forget view
     * because the latter reads its mode.
     */
    private void showSplashAndSetup() {
        if (getIntent().getIntExtra("from_key", 0) != 1) {
            splashView.setVisibility(View.VISIBLE);
            splashView.startSplash();
        }
        setupPasswordView();
        setupForgetView();
    }

    /**
     * Clearing the signal makes repeat calls no-ops, for example the onStop call after the cancel
     * button has already been used.
     */
    public void cancelFingerprint() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
            fingerTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the splash is showing.
        if (splashView.getVisibility() == View.VISIBLE)
            return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_password);
        // Registered before setup so that a ProtectEvent can arrive once the views exist;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        splashView = findViewById(R.id.splash);
        // Looked up here because startFingerprintVerify and cancelFingerprint use it without a
        // null check.
        fingerTipsView = findViewById(R.id.finger_tips);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestRequiredPermissions();
        else
            showSplashAndSetup();
        bindCancelListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        // Every posted object reaches this method; only ProtectEvent triggers fingerprint
        // verification.
        if (object instanceof ProtectEvent) {
            startFingerprintVerify();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // passwordView stays null until the permissions are granted, so a new intent before then
        // is ignored.
        if (passwordView == null) return;
        passwordView.setStatus(intent.getIntExtra("status_key", PasswordStore.getInstance().hasRealPassword() ? 2 : 0));
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        if (permsRequestCode == 1024) {
            // Granted: the box directories are created before the password UI is built. Denied:
            // the dialog appears only if one of the two permissions is still missing; otherwise
            // the screen finishes.
            if (PermissionChecker.allGranted(grantResults)) {
                MediaHelper.ensureBoxDirectories();
                showSplashAndSetup();
            } else {
                if (!PermissionChecker.hasPermissions(this, this.permissions)) {
                    PermissionDialog dialog = new PermissionDialog(this, this.permissions);
                    dialog.setCallback(new PermissionDialog.PermissionCallback() {
                        @Override
                        public void onResult(boolean acknowledged) {
                            // Set whichever choice is made, so onResume rechecks permissions on
                            // return; "I know" (acknowledged) closes the screen now.
                            awaitingPermissionSettings = true;
                            if (acknowledged) finish();
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (fingerprintPending)
            startFingerprintVerify();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once after the dialog, checking both permissions again after a possible trip to
        // system settings; if either is still missing the screen closes.
        if (awaitingPermissionSettings) {
            awaitingPermissionSettings = false;
            if (PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                MediaHelper.ensureBoxDirectories();
                showSplashAndSetup();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels authentication; onRestart starts it again when fingerprintPending is
        // set.
        cancelFingerprint();
    }
}
