/*
 * Shows a splash screen and ends it by fading out, posting a ProtectEvent and going GONE. When
 * splash ads are off, startSplash ends it after one second. Otherwise it schedules a three-second
 * fallback end and asks FeedAdManager to fill the container, with this view as the AdCallback. If
 * the ad reports it was shown, the fallback is cancelled and a skip button counts down six seconds
 * before the end. Tapping it, or an onSkip more than a second after the start, ends at once. All
 * paths end through handler message 1, and the finished flag keeps the end from running twice.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.money_base.AdItem.AdCallback;
import com.quaviro.privacy.R;
import com.quaviro.privacy.event.ProtectEvent;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

public class SplashView extends RelativeLayout implements AdCallback {
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 ends the splash. Several sources can send it, so the finished guard
                // lets only the first take effect.
                case 1:
                    if (finished) {
                        return;
                    }
                    finished = true;
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_fade_out);
                    // The event is posted as the fade starts, not after it ends.
                    EventBus.getDefault().post(new ProtectEvent());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(animation);
                    break;
                // Message 2 is one countdown tick: it shows the current value, decrements it and
                // reschedules itself a second later while the value is still above zero. Starting
                // from 6, the button reads 6, 5, 4, 3, 2, 1 at 0 to 5 seconds.
                case 2:
                    countdownView.setText(getContext().getString(R.string.skip_countdown, countdown));
                    countdown--;
                    if (countdown > 0) {
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
            }
        }
    };
    private ViewGroup container;
    /**
     * Seconds shown on the skip button; the same value sets the delay of the scheduled end.
     */
    private int countdown = 6;
    private TextView countdownView;
    private boolean finished = false;
    /**
     * Set in startSplash only when an ad is requested; onSkip measures against it.
     */
    private long startTime;

    public SplashView(Context context) {
        super(context);
        initViews(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.splash_layout, this);
        TextView appName = (TextView) findViewById(R.id.app_name);
        appName.setText(PermissionUtils.getAppName());
        container = (ViewGroup) findViewById(R.id.splash_container);
    }

    private void showCountdown(boolean show) {
        if (!show) {
            return;
        }
        // Scheduled before any tick changes countdown. With the initial 6, the end comes 6000 ms
        // after the ad appears, one second after the last tick.
        handler.sendEmptyMessageDelayed(1, 1000 * countdown);
        countdownView = new TextView(getContext());
        countdownView.setPadding(DensityUtils.dpToPx(getContext(), 8), DensityUtils.dpToPx(getContext(), 4), DensityUtils.dpToPx(getContext(), 8), DensityUtils.dpToPx(getContext(), 4));
        countdownView.setTextColor(Color.WHITE);
        countdownView.setTextSize(14);
        countdownView.setBackgroundResource(R.drawable.btn_entrance_skip);
        countdownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks and the scheduled end are removed so the tap ends the splash at
                // once with nothing left queued.
                handler.removeMessages(2);
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.rightMargin = DensityUtils.dpToPx(getContext(), 15);
        params.topMargin = DensityUtils.dpToPx(getContext(), 15);
        countdownView.setLayoutParams(params);
        container.addView(countdownView);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onSkip() {
        if (finished) {
            return;
        }
        // Skips within the first 1000 ms after startSplash are ignored, and the scheduled end is
        // kept.
        if (System.currentTimeMillis() - startTime > 1000) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFinish(boolean show) {
        if (finished) {
            // An ad that reports after the splash has ended is removed from the container instead
            // of being shown.
            container.removeAllViews();
            return;
        }
        // Without a countdown the fallback end stays scheduled.
        if (show) {
            handler.removeMessages(1);
        }
        // Recorded whether or not the ad was shown.
        AppConfig.getInstance().markSplashAdShown();
        showCountdown(show);
    }

    public void startSplash() {
        if (!AppConfig.getInstance().isSplashAdEnabled()) {
            handler.sendEmptyMessageDelayed(1, 1000);
            return;
        }
        // Fallback end in case the ad never calls onFinish(true) within three seconds.
        handler.sendEmptyMessageDelayed(1, 3000);
        startTime = System.currentTimeMillis();
        FeedAdManager.showSplash(getContext(), container, this);
    }
}
