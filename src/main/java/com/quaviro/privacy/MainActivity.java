/*
 * Main screen with three parts: a list driven by a card grid adapter that also receives feed ad
 * views, a side drawer holding the settings menu, and buttons for the thief camera, security
 * problems and the audio that is playing. onCreate wires the views, starts ad loading, registers a
 * broadcast receiver and the event bus, and may request location after a delay. onDestroy undoes
 * those registrations and releases the ad manager. onResume re-evaluates the problem and audio
 * buttons and restarts the last card's auto scroll, which onPause stops. Back must be pressed
 * twice within two seconds unless the drawer is open.
 */
package com.quaviro.privacy;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quaviro.money_base.AdItem;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.adapter.CardGridAdapter;
import com.quaviro.privacy.event.SettingsChangedEvent;
import com.quaviro.privacy.theme.ThemeRelativeLayout;
import com.quaviro.privacy.thief.ThiefActivity;
import com.quaviro.privacy.ui.AudioPlayActivity;
import com.quaviro.privacy.ui.ProblemActivity;
import com.quaviro.privacy.ui.SettingMenuView;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.AudioPlayManager;
import com.quaviro.privacy.util.FileIcons;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.MoneyBaseLauncher;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.util.PermissionChecker;
import com.quaviro.privacy.util.PermissionUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private ListView listView;
    private LinearLayout footerLayout;

    private DrawerLayout drawerLayout;
    private ThemeRelativeLayout themeLayout;
    private ImageView securityHint;
    private ImageView thiefButton;
    private ImageView problemButton;
    private ImageView audioButton;
    LinearLayout headerLayout;
    private CardGridAdapter cardGridAdapter;
    private SettingMenuView settingMenu;

    /**
     * Created in onCreate with viewCallback and passed to the adapter. Released in onDestroy.
     */
    private FeedAdManager feedAdManager;

    Animation audioAnimation;
    WordChangeReceiver wordChangeReceiver;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    long lastBackPressTime;

    /**
     * Ignores null or empty lists and appends any ad views it gets to the adapter. onCreate
     * assigns cardGridAdapter before loadFeedAds starts.
     */
    AdItem.AdViewsListener viewCallback = new AdItem.AdViewsListener() {

        @Override
        public void onViews(List<View> datas) {
            if (datas != null && !datas.isEmpty()) {
                cardGridAdapter.addViews(datas);
            }
        }
    };

    /**
     * Shared handler for the menu, thief and problem buttons, chosen by view id. The audio button
     * gets its own listener in updateAudioButton.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_menu_button:
                    drawerLayout.openDrawer(settingMenu);
                    break;
                case R.id.thief_image_button:
                    ThiefActivity.start(MainActivity.this, 1);
                    break;
                case R.id.problem_image_button:
                    Intent problemPage = new Intent(MainActivity.this,
                            ProblemActivity.class);
                    startActivity(problemPage);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds an empty header that puts list_padding above the first row and a clickable empty
     * footer. onCreate calls this before setAdapter, which older platform versions require for
     * header and footer views.
     */
    private void addHeaderAndFooter() {
        // 添加ListView的头部
        headerLayout = new LinearLayout(this);

        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setPadding(0,getResources().getDimensionPixelSize(R.dimen.list_padding), 0, 0);
        listView.addHeaderView(headerLayout);

        // 添加ListView的尾部
        footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setClickable(true);
        listView.addFooterView(footerLayout);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestLocationPermission(){
        String[] requestPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        if(!PermissionChecker.hasPermissions(this, requestPermissions)){
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * When audio is playing and the button is already visible, the method returns early, so
     * resuming again does not restart the animation, re-log the show event or replace the
     * listener. The animation is loaded once, reused, and runs at a constant rate through the
     * linear interpolator. When nothing is playing, the animation is cleared and the button is
     * hidden.
     */
    private void updateAudioButton(){
        if(AudioPlayManager.getInstance().isPlaying()){
            if(audioButton.getVisibility() == View.VISIBLE){
                return;
            }
            audioButton.setVisibility(View.VISIBLE);
            if(audioAnimation == null){
                audioAnimation = AnimationUtils.loadAnimation(this,R.anim.ring_animation);
                audioAnimation.setInterpolator(new LinearInterpolator());
            }
            audioButton.startAnimation(audioAnimation);

            MobclickAgent.onEvent(this, "main_audio_s");
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayActivity.launch(MainActivity.this);
                    MobclickAgent.onEvent(MainActivity.this, "main_audio_c");
                }
            });
        }else{
            audioButton.clearAnimation();
            audioButton.setVisibility(View.GONE);
        }
    }

    private void initOptionalFeatures() {
    }

    private void findDrawerViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        settingMenu = (SettingMenuView) findViewById(R.id.setting_menu);
    }

    /**
     * The button is hidden only when the password question, the email and notification listener
     * access are all set. Otherwise it is shown, and its animation restarts on every resume.
     */
    private void updateProblemButton() {
        boolean isPWSet = !TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem());
        boolean isEmailSet = !TextUtils.isEmpty(PasswordStore.getInstance().getEmail());
        if (isPWSet && isEmailSet && PermissionUtils.isNotificationListenerEnabled()) {
            problemButton.clearAnimation();
            problemButton.setVisibility(View.GONE);
        } else {
            problemButton.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.problem_animation);
            problemButton.startAnimation(animation);
        }
    }

    /**
     * Listens for "word_change" broadcasts so the menu can refresh its titles. The receiver is
     * unregistered in onDestroy.
     */
    private void registerWordChangeReceiver() {
        wordChangeReceiver = new WordChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("word_change");
        registerReceiver(wordChangeReceiver, intentFilter);
    }


    /**
     * 判断PW和邮箱是否都设置了
     */
    public void updateSecurityHint() {
        // A hint counts as needed only when its config switch is on and its value is missing. The
        // icon shows if either hint is needed. For example, if the password hint is enabled, no
        // question is stored and an email is set, the icon is visible.
        boolean needPassword = AppConfig.getInstance().isPasswordHintEnabled()
                && TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem());

        boolean needEmail = AppConfig.getInstance().isEmailHintEnabled()
                && TextUtils.isEmpty(PasswordStore.getInstance().getEmail());

        if (!needPassword && !needEmail) {
            securityHint.setVisibility(View.GONE);
        } else {
            securityHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // onKeyDown consumes the first back press, so this runs only after a second press within
        // two seconds with the drawer closed. MoneyBaseLauncher.launch then runs after the default
        // back handling.
        super.onBackPressed();

        MoneyBaseLauncher.launch(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaHelper.restoreTempFiles();

        setContentView(R.layout.activity_main);

        ((TextView) findViewById(R.id.title_main)).setText(PermissionUtils.getAppName());
        findViewById(R.id.title_menu_button).setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.list_view_icon_grid);
        themeLayout = (ThemeRelativeLayout)findViewById(R.id.layout_container);
        securityHint = (ImageView)findViewById(R.id.security_hint);
        thiefButton = (ImageView) findViewById(R.id.thief_image_button);
        problemButton = (ImageView) findViewById(R.id.problem_image_button);
        audioButton = (ImageView) findViewById(R.id.audio_image_button);
        thiefButton.setOnClickListener(clickListener);
        problemButton.setOnClickListener(clickListener);

        // Must exist before the adapter, which takes it as a constructor argument.
        if (feedAdManager == null) {
            feedAdManager = new FeedAdManager(viewCallback);
        }

        addHeaderAndFooter();

        cardGridAdapter = new CardGridAdapter(MainActivity.this, feedAdManager);
        listView.setAdapter(cardGridAdapter);
        // Loading starts only after the adapter is attached, so delivered views have a list to
        // land in.
        feedAdManager.loadFeedAds(this, 4);

        findDrawerViews();

        registerWordChangeReceiver();

        // Runtime permissions apply from API 23. Posting with a 300 ms delay defers the request
        // until after onCreate has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(AppConfig.getInstance().isLocationRequestEnabled()){
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLocationPermission();
                    }
                }, 300);
            }
        }

        updateSecurityHint();

        EventBus.getDefault().register(this);

        // Hidden on devices that FileIcons reports as having no front camera.
        thiefButton.setVisibility(FileIcons.hasFrontCamera()?View.VISIBLE:View.GONE);

        FeedAdManager.showDialog(this);
        FeedAdManager.refreshReward(this);

        initOptionalFeatures();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations made in onCreate. The receiver is null-checked, and the ad
        // manager is released only if it exists.
        EventBus.getDefault().unregister(this);
        if (wordChangeReceiver != null) {
            unregisterReceiver(wordChangeReceiver);
        }
        if (feedAdManager != null) {
            feedAdManager.release();
        }
    }

    /**
     * Runs on the main thread because it touches views. It receives every posted object but acts
     * only on SettingsChangedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        if (object instanceof SettingsChangedEvent) {
            settingMenu.refresh();
            themeLayout.refreshColor();
            cardGridAdapter.notifyDataSetChanged();
            cardGridAdapter.refreshCard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key counts (repeat count 0), so holding the key
        // does not trigger exit. Example: with last = 0, a press at 10000 ms gives a difference
        // above 2000, so the toast shows, last becomes 10000 and the press is consumed. A press at
        // 11500 gives 1500, which falls through to super and exits. A press at 13000 instead would
        // show the toast again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0){
                // While the drawer is open, back only closes the drawer and leaves the exit timer
                // untouched.
                if(drawerLayout.isDrawerOpen(settingMenu)){
                    drawerLayout.closeDrawer(settingMenu);
                    return true;
                }else{
                    if(System.currentTimeMillis() - lastBackPressTime > 2000){
                        Toast.makeText(this,R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getLastCardView can be null before any card view exists, so it is checked before
        // stopping auto scroll.
        if(cardGridAdapter.getLastCardView() != null){
            cardGridAdapter.getLastCardView().stopAutoScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cardGridAdapter.getLastCardView() != null){
            cardGridAdapter.getLastCardView().startAutoScroll();
        }
        // Re-evaluated on every resume because the password, email, notification access and
        // playback can change while other screens are open.
        updateProblemButton();
        updateAudioButton();
    }

    /**
     * Inner, non-static class so it can reach settingMenu. The null check covers a broadcast that
     * arrives before the drawer views are found.
     */
    class WordChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (settingMenu != null) {
                settingMenu.refreshTitles();
            }
        }
    }
}
