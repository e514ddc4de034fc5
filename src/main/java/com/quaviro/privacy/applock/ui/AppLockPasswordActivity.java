/*
 * Asks for the stored PIN or pattern, or a fingerprint where that is enabled, for the package
 * named in the intent, and shows that package's icon and label. A fingerprint result of 0 and the
 * password view's onCancel callback both call AppMonitor.skipNextLock and clearLockRequest, then
 * finish with an exit animation. Fingerprint listening runs on a cancellation signal. The signal
 * is cancelled on pause, on stop and by the cancel button, and listening starts again on restart.
 * A feed ad view, when one is delivered, is placed in the tips container and faded in.
 */
package com.quaviro.privacy.applock.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.money_base.AdItem;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.AppMonitor;
import com.quaviro.privacy.applock.util.AppIconLoader;
import com.quaviro.privacy.ui.SlientActivity;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.FingerprintUtils;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.widget.FingerTipsView;
import com.quaviro.privacy.widget.PasswordView;
import com.quaviro.privacy.widget.PatternPasswordView;
import com.quaviro.privacy.widget.PinPasswordView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AppLockPasswordActivity extends BaseActivity {


    private PasswordView passwordView;
    private ImageView iconView;
    private TextView labelView;
    private String appLabel;
    /**
     * Holds the last help popup so that its own click handler and onDestroy can dismiss it.
     */
    PopupWindow popupWindow;
    private View helpButton;
    private FeedAdManager adLoader;
    private FrameLayout tipsContainer;
    private View animatedView;
    private FingerTipsView fingerTipsView;
    /**
     * Non-null while a fingerprint request runs; it is replaced on each start and cleared when
     * listening stops.
     */
    private androidx.core.os.CancellationSignal cancellationSignal;
    /**
     * Set once the silent activity has been launched, so this activity instance never launches it
     * a second time.
     */
    private boolean silentStarted = false;


    /**
     * Receives the views produced by the ad loader; only the first view is shown.
     */
    AdItem.AdViewsListener viewListener = new AdItem.AdViewsListener() {

        @Override
        public void onViews(List<View> views) {
            if (views != null && !views.isEmpty()) {
                View view = views.get(0);
                showPanel(view);
            }
        }
    };

    private String pkg;


    /**
     * Also runs from onNewIntent, so the icon and label switch to the newly named package. If the
     * package is not found, appLabel keeps its earlier value and the label shows that value.
     */
    private void loadPackage(Intent intent) {

        pkg = intent.getStringExtra("pkg");


        AppIconLoader.getInstance().loadIcon(iconView, pkg);
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            appLabel = getPackageManager().getApplicationLabel(applicationInfo).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        labelView.setText(appLabel);

    }

    /**
     * Shows at most one ad view: it returns when the container already has a child, so later
     * deliveries are dropped. The container starts transparent and fades in over 600 ms together
     * with animatedView, which is first moved to y 0.
     */
    private void showPanel(View view) {
        if (view == null) {
            return;
        }
        if (tipsContainer==null){
            return;
        }
        if (tipsContainer.getChildCount() > 0) {
            return;
        }
        tipsContainer.setAlpha(0);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;
        layoutParam.leftMargin = DensityUtils.dpToPx(this, 20);
        layoutParam.rightMargin = DensityUtils.dpToPx(this, 20);
        tipsContainer.addView(view, layoutParam);

        if (adLoader != null) {
            adLoader.onViewDetached(view);
        }
        animatedView.setY(0);
        animatedView.setAlpha(0);
        animatedView.animate().alpha(1).setDuration(600).start();
        tipsContainer.animate().alpha(1).setDuration(600).start();

    }

    /**
     * Measures the text with unspecified specs so the popup takes its natural size, then places it
     * left of the anchor. With a 300 px text and a 100 px anchor, offsetX is -300 + 50 = -250, so
     * the text's right edge lines up with the anchor's center. An offsetY of minus half the
     * anchor's height moves the popup's top up to the anchor's middle.
     */
    private void showHelpPopup(View atView) {
        TextView textView = new TextView(this);
        textView.setText(R.string.app_lock_help_tips);
        textView.setTextColor(getResources().getColor(R.color.primary_super_dark));
        textView.setTextSize(17);
        int padding = DensityUtils.dpToPx(this, 15);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.WHITE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                checkSecuritySetup();
            }
        });

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(w, h);
        int height = textView.getMeasuredHeight();
        int width = textView.getMeasuredWidth();
        popupWindow = new PopupWindow(textView, width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int offsetX = -textView.getMeasuredWidth() + atView.getWidth() / 2;
        int offsetY = -atView.getHeight() / 2;
        popupWindow.showAsDropDown(atView, offsetX, offsetY);
    }


    private void bindHelpButton() {
        helpButton = findViewById(R.id.app_lock_password_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPopup(v);
            }
        });
    }


    /**
     * Requests one feed ad; the loader is created once, reused on later calls, and delivers its
     * results to viewListener.
     */
    private void loadAds() {
        if (adLoader == null) {
            adLoader = new FeedAdManager(viewListener);
        }
        adLoader.loadFeedAds(this, 1);
    }

    /**
     * The cancel view is optional in the layout. Tapping it only stops fingerprint listening and
     * hides the tips; the screen stays open.
     */
    private void bindCancelButton() {
        View cancelView = findViewById(R.id.app_lock_password_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopFingerprintListening();
                }
            });
        }
    }

    /**
     * Runs only when intruder capture is enabled in AppConfig. The flag is set before the launch,
     * so repeated onSubmit calls start the silent activity just once.
     */
    private void launchSilentActivity() {
        if (silentStarted) {
            return;
        }
        if (!AppConfig.getInstance().isIntruderCaptureEnabled()) {
            return;
        }
        silentStarted = true;
        SlientActivity.start(this, 0, appLabel);
    }


    /**
     * Needs API 23 or later and the fingerprint setting turned on. Any running request is
     * cancelled first, so only the newest callback stays live. A result of 0 unlocks the same way
     * onCancel does; any other result is passed to the tips view.
     */
    private void startFingerprintListening() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (!AppConfig.getInstance().isFingerprintEnabled()) {
            return;
        }
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        cancellationSignal = new androidx.core.os.CancellationSignal();
        fingerTipsView.setVisibility(View.VISIBLE);
        FingerprintUtils.authenticate(this, new FingerprintUtils.AuthCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    AppMonitor.skipNextLock();
                    AppMonitor.clearLockRequest();
                    finish();
                    overridePendingTransition(R.anim.move_center_to_bottom, R.anim.main_to_front);
                } else {
                    fingerTipsView.setTips(result);
                }
            }
        }, cancellationSignal);
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Does nothing when no request is running, so a second call leaves the tips view as it is.
     */
    public void stopFingerprintListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            fingerTipsView.setVisibility(View.GONE);
        }


    }

    /**
     * Back does not finish this screen; it starts the home screen instead, and a failure to start
     * it is only printed.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_password_activity);

        animatedView = findViewById(R.id.animated_view);
        iconView = findViewById(R.id.app_icon);
        labelView = findViewById(R.id.app_label);
        fingerTipsView = findViewById(R.id.finger_tips);
        tipsContainer = findViewById(R.id.tips_container);

        FrameLayout passwordContainer = findViewById(R.id.password_container);
        // The input style follows the stored password type: a pattern view when the stored
        // password is a pattern, a PIN view otherwise.
        passwordView = PasswordStore.getInstance().isPasswordPattern() ? new PatternPasswordView(this) : new PinPasswordView(this);
        passwordView.setTipsVisiable(false);
        passwordContainer.addView(passwordView);
        passwordView.setStatus(2);
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void onSubmit() {
                // helpButton is assigned later in onCreate, but this callback runs only after user
                // input, and by then the field is set.
                showHelpPopup(helpButton);
                launchSilentActivity();
            }

            @Override
            public void onCancel() {
                AppMonitor.skipNextLock();
                AppMonitor.clearLockRequest();
                finish();
                overridePendingTransition(R.anim.move_center_to_bottom, R.anim.main_to_front);
            }
        });
        // Must follow the findViewById calls because it writes into iconView and labelView.
        loadPackage(getIntent());
        bindHelpButton();
        loadAds();
        MobclickAgent.onEvent(this, "app_lock_pin");
        // Comes after the views are found because it makes fingerTipsView visible.
        startFingerprintListening();
        bindCancelButton();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the shown ad view, if there is one, to the loader before the loader is released.
        if (adLoader != null && tipsContainer!=null && tipsContainer.getChildCount()>0) {
            adLoader.onViewAttached(tipsContainer.getChildAt(0));
        }
        if (adLoader!=null){
            adLoader.release();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Switches the icon and label to the new package and logs app_lock_pin again; fingerprint
        // state, the ad and the silent flag are kept as they were.
        loadPackage(intent);
        MobclickAgent.onEvent(this, "app_lock_pin");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancels without hiding the tips view, and because the signal is then null, the
        // stopFingerprintListening call in onStop does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts fingerprint listening when the screen returns from being stopped; the first
        // start happens in onCreate.
        startFingerprintListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopFingerprintListening();
    }
}
