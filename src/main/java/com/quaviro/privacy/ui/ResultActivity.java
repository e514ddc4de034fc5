/*
 * Shows the outcome of an operation: the "tips" text as the title, an ok or cancel image, a stack
 * of tip cards, and a feed ad slot. onCreate reads the extras and builds the tips. It then shows
 * either a NoticeDialog or an ad dialog, and starts a FeedAdManager whose listener puts the first
 * returned ad view into the ad frame. onDestroy releases that manager, and every finish plays a
 * scale animation.
 */
package com.quaviro.privacy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.money_base.AdItem;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.dialog.NoticeDialog;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.widget.TipCardView;

import java.util.List;

public class ResultActivity extends BaseActivity {
    private LinearLayout tipsContainer;
    private TextView titleView;
    private FrameLayout contentFrame;
    private FeedAdManager adHelper;
    private boolean isAdd;
    private AdItem.AdViewsListener adViewsListener;
    private View.OnClickListener clickListener;

    /**
     * Both listeners are created in the constructor so that they exist before onCreate builds the
     * FeedAdManager with adViewsListener.
     */
    public ResultActivity() {
        adViewsListener = new AdItem.AdViewsListener() {
            @Override
            public void onViews(List<View> list) {
                // A null or empty list leaves the ad frame hidden; only the first view is ever
                // used.
                if (list == null || list.isEmpty()) {
                    return;
                }
                addAdView(list.get(0));
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.backBtn) {
                    finish();
                }
            }
        };
    }

    /**
     * tips becomes the title; isOk picks the image; isAdd is required for tip 0 to appear.
     */
    public static void start(Context context, String tips, boolean isOk, boolean isAdd) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("isAdd", isAdd);
        intent.putExtra("isOk", isOk);
        intent.putExtra("tips", tips);
        context.startActivity(intent);
    }

    /**
     * The frame becomes visible only once an ad view arrives, so a screen without an ad shows no
     * empty slot.
     */
    private void addAdView(View view) {
        if (view != null) {
            contentFrame.setVisibility(View.VISIBLE);
            if (adHelper != null) {
                adHelper.onViewDetached(view);
            }
            contentFrame.addView(view);
        }
    }

    private void addTip(int type) {
        TipCardView view = new TipCardView(this, 0);
        view.setStep(type);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = DensityUtils.dpToPx(this, 6.0F);
        llp.leftMargin = DensityUtils.dpToPx(this, 10.0F);
        llp.rightMargin = DensityUtils.dpToPx(this, 10.0F);
        tipsContainer.addView(view, llp);
    }

    /**
     * Tips 6 and 5 are always shown. Tips 3 and 4 follow the same stored-value checks as
     * ProblemActivity, and tip 0 needs both MainApp.enabled and the isAdd extra. For example, with
     * an email stored, no password problem, enabled set and isAdd true, the cards are 6, 5, 4, 0.
     */
    private void addTips() {
        addTip(6);
        addTip(5);
        if (TextUtils.isEmpty(PasswordStore.getInstance().getEmail())) {
            addTip(3);
        }
        if (TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem())) {
            addTip(4);
        }
        if (MainApp.enabled && isAdd) {
            addTip(0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish means the animation plays on every exit path: the back button,
        // onClickBack and the system finish.
        overridePendingTransition(R.anim.anim_scale_in_mini, R.anim.anim_scale_out_mini);
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_result);
        // A missing extra makes isAdd and isOk false, which shows the cancel image and hides tip
        // 0.
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        boolean isOk = getIntent().getBooleanExtra("isOk", false);
        String tips = getIntent().getStringExtra("tips");
        tipsContainer = findViewById(R.id.tipsContainer);
        titleView = findViewById(R.id.titleText);
        contentFrame = findViewById(R.id.adContent);
        titleView.setText(tips);
        findViewById(R.id.backBtn).setOnClickListener(clickListener);
        ImageView imageView = findViewById(R.id.contentImage);
        imageView.setImageResource(isOk ? R.drawable.result_ok : R.drawable.result_cancel);
        addTips();
        // The notice dialog and the ad dialog are exclusive, so at most one of them appears on
        // open.
        if (AppConfig.getInstance().shouldShowNotice()) {
            NoticeDialog dialog = new NoticeDialog(this);
            dialog.show();
        } else {
            FeedAdManager.showDialogAt(this, 2);
        }
        // Created after contentFrame is found, because adViewsListener adds the ad view into that
        // frame.
        adHelper = new FeedAdManager(adViewsListener);
        adHelper.loadFeedAds(this, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.release();
        }
    }
}
