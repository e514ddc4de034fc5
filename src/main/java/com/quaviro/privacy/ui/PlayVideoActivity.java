/*
 * Plays one private video, taken from the launching intent, with its own controls, touch gestures
 * and two ad slots. initPlayer hands the file path to the video view, and the prepared callback
 * starts playback. From then on progressTask ticks about once a second, refreshing the seek bar,
 * the time labels and savedPosition. The seek bar and horizontal drags on the touch area both
 * convert between per-mille progress and milliseconds, while vertical drags change media volume or
 * window brightness. The play, gesture and tick code all read and write playState, gestureMode,
 * seekTarget and seeking. One ad manager fills the end-of-play container and the other supplies
 * rotating ads shown while paused.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quaviro.money_base.AdItem;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.service.AudioPlayService;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.AudioPlayManager;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.widget.MyVideoView;
import com.quaviro.privacy.widget.VideoPauseMoneyView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class PlayVideoActivity extends BaseActivity {
    private int orientationMode = 0; // 现在视频的显示模式: 0 竖屏 1 横屏
    private MyVideoView videoView;
    private TextView titleText; // 文件名称
    private ImageView playIcon; // 播放器状态图标（播放, 暂停）
    private SeekBar seekBar;// 进度条控件
    private TextView positionText; // 当前时间进度
    private TextView durationText; // 文件总时长
    private PrivacyFile privacyTable; // 隐私文件数据
    private View topBar;  // 上面所有的控制按钮
    private View bottomBar; // 下面所有的控制按钮
    private FrameLayout endLayout;
    private FrameLayout adContainer; // 广告内容容器
    private View touchArea; // 拖动区域
    private ImageView orientationButton; // 横竖屏按钮
    private ImageView overlayIcon;
    private TextView overlayText; // 拖动时的操作提示文字
    private int playState = 0; // 播放器状态: 0 播放器没初始化 1 表示正在播放 2表示播放暂停
    /**
     * Last playing position in ms, refreshed by every updateProgress tick; the prepared callback
     * seeks back to it when the view prepares again.
     */
    private int savedPosition = 0;
    private AudioManager audioManager;
    private int maxVolume;
    private VideoPauseMoneyView pauseMoneyView;
    /**
     * Drag kind locked on the first scroll of a gesture: -1 undecided, 0 seek, 1 volume, 2
     * brightness.
     */
    private int gestureMode = -1;
    private Handler handler = new Handler();

    /**
     * Feeds the end-of-play ad; its listener keeps whatever list arrives, and attachAdView uses
     * only the first view.
     */
    private FeedAdManager primaryHelper;
    private List<View> viewList;
    AdItem.AdViewsListener primaryAdListener = new AdItem.AdViewsListener() {
        @Override
        public void onViews(List<View> adViews) {
            viewList = adViews;
        }
    };
    /**
     * Passes every event to the gesture detector, then on lift or cancel commits any drag seek and
     * clears the gesture state.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            // 如果手抬起, 就赶紧处理掉
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // seekTarget is -1 unless a horizontal drag moved it, so a plain tap or a vertical
                // drag never seeks.
                if (seekTarget != -1) {
                    videoView.seekTo(seekTarget);
                    seekTarget = -1;
                    // The tick loop stopped during the drag, so it is restarted here.
                    videoView.removeCallbacks(progressTask);
                    videoView.post(progressTask);
                }
                // Must run after the seek, because it sets seekTarget back to -1.
                resetGesture();
                // 一秒之后隐藏"操作状态图标"
                hideOverlayLater();
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    };
    private GestureDetector gestureDetector;
    /**
     * Feeds the ads shown on pause; its list is rotated by nextAdView.
     */
    private FeedAdManager secondaryHelper;
    private List<View> adViews;
    /**
     * True while the user holds the seek bar thumb; it stops progressTask from rescheduling so
     * ticks don't move the thumb under the finger.
     */
    private boolean seeking;
    /**
     * The video view calls this when it reports a visibility change: hidden pauses playback, shown
     * tries to put up the pause ad.
     */
    public MyVideoView.OperateListener operateListener = new MyVideoView.OperateListener() {
        @Override
        public void onVisibilityChanged(boolean isShowing) {
            if (!isShowing) { // 关掉
                pauseVideo();
                MobclickAgent.onEvent(PlayVideoActivity.this, "video_pause_auto");
            } else { // 显示
                showPauseMoney();
            }
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play:
                    // playState 1 means playing; from state 0 or 2 a tap starts playback.
                    if (playState == 1) {
                        pauseVideo();
                        MobclickAgent.onEvent(PlayVideoActivity.this, "video_pause_c");
                        // Runs after pauseVideo has set playState to 2, which showPauseMoney
                        // requires.
                        showPauseMoney();
                    } else {
                        startVideo();
                    }
                    break;
                case R.id.back:
                case R.id.play_back:
                    finish();
                    break;
                case R.id.orientation:
                    // Toggles between forced portrait and forced landscape; the icon shows the
                    // mode a tap would switch to.
                    if (orientationMode == 0) {
                        orientationButton.setImageResource(R.drawable.sv_ic_player_n);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        orientationMode = 1;
                    } else {
                        orientationButton.setImageResource(R.drawable.sv_ic_player_h);
                        orientationMode = 0;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    break;
                case R.id.replay:
                    // Starts before seeking to 0; the end layout then fades out over 300 ms and is
                    // hidden when the fade finishes.
                    startVideo();
                    videoView.seekTo(0);
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(300);
                    endLayout.setAnimation(animation);
                    endLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endLayout.setVisibility(View.GONE);
                        }
                    }, 300);
                    break;

                // Both buttons open the same "open with another app" popup.
                case R.id.system_player:
                case R.id.share:

                    showPopup(v);
                    MobclickAgent.onEvent(PlayVideoActivity.this, "system_play");
                    break;
            }
        }
    };
    /**
     * Progress tick: refreshes the UI, then reschedules itself at the next whole second of
     * playback. For example, at 12300 ms it waits 1000 - 300 = 700 ms. It stops when the thumb is
     * held, when playback is not running, or during a horizontal drag (gestureMode 0).
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            if (!seeking && videoView.isPlaying() && gestureMode != 0) {
                videoView.postDelayed(progressTask, 1000 - position % 1000);
            }
        }
    };
    /**
     * Index of the last pause ad shown; nextAdView increments before reading, so the first pause
     * shows index 1 when the list has more than one view.
     */
    int adIndex = 0;
    PopupWindow popupWindow;
    /**
     * Target position in ms for a drag seek in progress, -1 when none; it is applied on finger
     * lift.
     */
    private int seekTarget = -1;
    /**
     * Set after the first brightness drag reads the system brightness, so later drags start from
     * the window's own value.
     */
    private boolean brightnessRead = false;
    /**
     * Distinguishes the first prepare, which starts playback, from later ones, which only restore
     * savedPosition.
     */
    private boolean prepared = false;
    /**
     * Unlike the primary listener, ignores null or empty results so an earlier ad list is kept.
     */
    AdItem.AdViewsListener secondaryAdListener = new AdItem.AdViewsListener() {
        @Override
        public void onViews(List<View> adViews) {
            if (adViews != null && !adViews.isEmpty()) {
                PlayVideoActivity.this.adViews = adViews;
            }
        }
    };
    /**
     * Shared buffer for formatTime; formatTime clears it before every use, and each call returns a
     * separate String.
     */
    StringBuilder timeBuilder;
    Formatter timeFormatter;

    /**
     * Shows the drag hint: mode 1 volume icon, 2 brightness icon, 0 text only. The pending hide is
     * cancelled first so the hint stays up while a drag continues.
     */
    private void showOverlay(int mode, String text) {
        handler.removeCallbacks(hideOverlayTask);
        overlayIcon.setVisibility(View.VISIBLE);
        overlayText.setVisibility(View.VISIBLE);
        overlayText.setText(text);
        if (mode == 1) { // 音量
            overlayIcon.setImageResource(R.drawable.sv_ic_volume_small);
        } else if (mode == 2) { // 亮度
            overlayIcon.setImageResource(R.drawable.sv_ic_sunny_small);
        } else if (mode == 0) { // seek
            overlayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The context is cast to Activity, so it must be one; the result comes back to the caller
     * under requestCode.
     */
    public static void launch(Context context, PrivacyFile privacyFile, int requestCode) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("privacyTable", privacyFile);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 使用系统播放器打开当前文件
     */
    private void openWithExternalApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = getPackageName() + ".fileprovider";
                uri = FileProvider.getUriForFile(this, authority, new File(privacyTable.filePath));
            } else {
                uri = Uri.fromFile(new File(privacyTable.filePath));
            }
            intent.setDataAndType(uri, "video/*");
        } catch (Throwable th) {
            Toast.makeText(this, R.string.privacy_open_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PermissionUtils.startActivitySafely(this, intent)) {
            Toast.makeText(this, R.string.privacy_open_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever returns a result, the screen closes.
        super.onActivityResult(requestCode, resultCode, data);
        // 一次性查看，返回后直接关闭
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the pause ad is visible, back only clears the ad and stays on this screen.
        if (pauseMoneyView.getVisibility() == View.VISIBLE) {
            pauseMoneyView.clear();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout.LayoutParams layoutParams;
        // Landscape gives the ad container a fixed 350 dp width at full height; any other
        // orientation gives full width and wrap-content height.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:     //横屏
                layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
                layoutParams.width = DensityUtils.dpToPx(this, 350);
                break;
            default:      //竖屏
                layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                break;
        }
        layoutParams.height = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(layoutParams);
        adContainer.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen for playback; must come before setContentView to take effect on the first
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The formatter writes into timeBuilder, so both must exist before any formatTime call.
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        // Builds gestureDetector before touchListener is attached below, because that listener
        // calls it unguarded.
        initGestures();
        orientationMode = 0;
        // Every launch starts in portrait to match orientationMode 0.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.sv_activity_video_play);
        videoView = (MyVideoView) findViewById(R.id.video_view);
        titleText = (TextView) findViewById(R.id.title);
        playIcon = (ImageView) findViewById(R.id.play);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        positionText = (TextView) findViewById(R.id.position);
        durationText = (TextView) findViewById(R.id.duration);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        endLayout = (FrameLayout) findViewById(R.id.end);
        adContainer = (FrameLayout) findViewById(R.id.video_ad_container);
        touchArea = findViewById(R.id.touch_area);
        orientationButton = (ImageView) findViewById(R.id.orientation);
        overlayIcon = (ImageView) findViewById(R.id.ic_overlay);
        overlayText = (TextView) findViewById(R.id.tv_overlay);
        pauseMoneyView = (VideoPauseMoneyView) findViewById(R.id.pause_money);


        orientationButton.setOnClickListener(clickListener);

        findViewById(R.id.back).setOnClickListener(clickListener);
        findViewById(R.id.play).setOnClickListener(clickListener);
        findViewById(R.id.system_player).setOnClickListener(clickListener);
        findViewById(R.id.play_back).setOnClickListener(clickListener);
        findViewById(R.id.replay).setOnClickListener(clickListener); // 重播按钮
        findViewById(R.id.share).setOnClickListener(clickListener);
        videoView.setOperateListener(operateListener);
        touchArea.setOnTouchListener(touchListener);
        // Runs after the views are found, because initPlayer sets the title and posts the tip on
        // touchArea.
        initPlayer(); // 初始化播放器

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by code, such as updateProgress, are ignored, so only a user drag
                // shows the overlay.
                if (!fromUser) { // 手动设置进度不处理
                    return;
                }
                int duration = videoView.getDuration();
                // Progress is treated as per-mille of duration: with 90000 ms and progress 250,
                // newPosition is 22500 ms. The long cast keeps duration × progress from
                // overflowing int on long videos.
                int newPosition = (int) ((long) duration * seekBar.getProgress() / 1000L);
                showOverlay(0, formatTime(newPosition) + " / " + formatTime(duration));
                if (positionText != null) {
                    positionText.setText(formatTime(newPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops progressTask from rescheduling until the thumb is released.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                hideOverlayLater();
                int duration = videoView.getDuration();
                // Same per-mille-to-ms mapping as onProgressChanged.
                long newPosition = (long) duration * seekBar.getProgress() / 1000L;

                videoView.seekTo((int) newPosition);

                // Cleared before the tick is restarted; progressTask checks this flag and would
                // otherwise stop again.
                seeking = false;
                updateProgress();
                videoView.post(progressTask);
            }
        });
        MobclickAgent.onEvent(this, "play_video");

        // Pause ads are requested at once, so they may be ready by the first pause.
        loadSecondaryAd();
        if (AudioPlayManager.getInstance().isPlaying()) { // 如果有音乐在播放，暂停
            AudioPlayService.pause(this);
        }
        // 加载主要的广告
        loadPrimaryAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Managers are released only if they were created.
        if (secondaryHelper != null) {
            secondaryHelper.release();
        }
        if (primaryHelper != null) {
            primaryHelper.release();
        }
    }

    /**
     * Builds a one-item popup whose tap opens the file in another app, and records the tip as
     * shown.
     */
    private void showPopup(View anchor) {

        TextView text = new TextView(this);
        text.setText(R.string.privacy_open_with_app);
        text.setTextColor(getResources().getColor(R.color.main_color));
        text.setTextSize(17);
        int d = DensityUtils.dpToPx(this, 15);
        text.setPadding(d, d, d, d);
        text.setBackgroundColor(Color.WHITE);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                openWithExternalApp();
            }
        });
        View contentView = text;
        AppConfig.getInstance().setPlayerTipShown();
        // Measuring with UNSPECIFIED gives the text's natural size, which the PopupWindow needs up
        // front.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = contentView.getMeasuredHeight();
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(contentView,
                contentView.getMeasuredWidth(), popupHeight, true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The offsets put the popup's right edge at the anchor's horizontal centre and lift it by
        // half the anchor's height.
        popupWindow.showAsDropDown(anchor, -contentView.getMeasuredWidth() + anchor.getWidth() / 2, -anchor.getHeight() / 2);
    }

    /**
     * Puts the first primary ad view, centred, into the given container; nothing happens without
     * ads.
     */
    private void attachAdView(final FrameLayout frameLayout) {
        if (viewList == null || viewList.isEmpty()) {
            return;
        }
        final View adView = viewList.get(0);
        // A view can have only one parent, and addView throws if it still has one.
        if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(adView, layoutParams);
        primaryHelper.onViewDetached(adView);
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour up. For example, 3725000 ms gives
     * 3725 s, so 1 h, 2 min, 5 s and "1:02:05"; 65000 ms gives "01:05".
     */
    private String formatTime(int duration) {
        int totalSeconds = duration / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to timeBuilder, so it is emptied first.
        timeBuilder.setLength(0);
        return (hours > 0)
                ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 使用系统播放器
     */
    private void showPlayerTip() {
        // AppConfig decides whether the tip still needs showing; showPopup records it as shown.
        if (!AppConfig.getInstance().shouldShowPlayerTip()) {
            return;
        }
        // Delayed so the popup is shown after the layout has had time to run and the anchor has a
        // size.
        touchArea.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopup(findViewById(R.id.system_player));
            }
        }, 300);
    }

    /***
     * 获取下一个要显示的广告
     */
    private View nextAdView() {
        // Returns ads round-robin: with three views, successive calls give indexes 1, 2, 0, 1 and
        // so on.
        if (adViews == null || adViews.isEmpty()) {
            return null;
        }
        adIndex++;
        if (adIndex >= adViews.size()) {
            adIndex = 0;
        }
        return adViews.get(adIndex);
    }

    /**
     * Fetched lazily on the first volume drag; maxVolume is the top of the music stream range.
     */
    private void initAudio() {
        if (audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private void initPlayer() {
        // The file comes from the extra set by launch; a launch without it would fail at the next
        // line.
        privacyTable = (PrivacyFile) getIntent().getSerializableExtra("privacyTable");
        titleText.setText(privacyTable.name);
        showPlayerTip();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The first prepare starts playback; any later prepare only restores savedPosition
                // without changing playState.
                if (!prepared) {
                    prepared = true;
                    startVideo();
                } else {
                    videoView.seekTo(savedPosition);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayEnd();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any playback error falls back to another app, and returning true marks the error
                // as handled.
                Toast.makeText(PlayVideoActivity.this, "error", Toast.LENGTH_SHORT).show();
                openWithExternalApp();
                MobclickAgent.onEvent(PlayVideoActivity.this, "play_video_error");
                return true;
            }
        });

        try {
            // Failures here are only logged, and the screen stays open.
            videoView.setVideoPath(privacyTable.filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGestures() {
        // Turns drags on the touch area into seek, volume or brightness changes, and a single tap
        // into toggling the control bars.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            /**
             * 重置拖动状态
             * */
            @Override
            public boolean onDown(MotionEvent e) {
                // Each new touch clears the previous drag's mode and seek target.
                resetGesture();
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The mode is picked on the first scroll that can decide it. A mostly vertical
                // drag in the middle fifth of the width leaves it at -1, so the next scroll tries
                // again.
                if (gestureMode == -1) { // 判断是什么样的状态
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) { // 操作视频进度
                        gestureMode = 0;
                    } else { // 调节音量或者亮度
                        // Right two fifths of the width control volume, left two fifths control
                        // brightness.
                        if (e1.getX() > touchArea.getWidth() * 3d / 5) { // 手机屏幕右侧，修正音量
                            gestureMode = 1;
                        } else if (e1.getX() < touchArea.getWidth() * 2d / 5) { // 手机屏幕左侧，调整亮度
                            gestureMode = 2;
                        }
                    }
                }
                if (gestureMode == 0) { // 调节视屏进度
                    int duration = videoView.getDuration();
                    // The drag starts from the current playback position.
                    if (seekTarget == -1) {
                        seekTarget = videoView.getCurrentPosition();
                    }
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        // distanceX is the previous x minus the current one, so positive means the
                        // finger moved left, which steps back 1 s, floored at 0.
                        if (distanceX > 0) {
                            if (seekTarget <= 1000) {
                                seekTarget = 0;
                            } else {
                                seekTarget -= 1000;
                            }
                        } else if (distanceX < 0) {
                            // Forward steps stop 2 s before the end: with 60000 ms duration, a
                            // target of 58500 becomes 58000.
                            if (seekTarget >= duration - 2000) {
                                seekTarget = duration - 2000;
                            } else {
                                seekTarget += 1000;
                            }
                        }
                        if (seekTarget < 0) {
                            seekTarget = 0;
                        }
                        showOverlay(gestureMode, formatTime(seekTarget) + " / " + formatTime(duration));
                        if (duration > 0) {
                            // Mirrors the target onto the per-mille seek bar; skipped when
                            // duration is 0, which would divide by zero.
                            long newPosition = (seekTarget * 1000L) / duration;
                            seekBar.setProgress((int) newPosition);
                        }
                        if (positionText != null) {
                            positionText.setText(formatTime(seekTarget));
                        }
                    }
                } else if (gestureMode == 1) { // 调整音量
                    initAudio();
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Positive distanceY means the finger moved up, which raises volume by one
                    // step within 0..maxVolume.
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        if (distanceY > 0) { // 距离大于0,往上滑动
                            if (currentVolume < maxVolume) {
                                currentVolume += 1;
                            }
                        } else if (distanceY < 0) {
                            if (currentVolume > 0) {
                                currentVolume -= 1;
                            }
                        }
                        // For example, maxVolume 15 and volume 8 gives 800 / 15 = 53 %.
                        int percent = (currentVolume * 100) / maxVolume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        showOverlay(gestureMode, percent + " %");
                    }
                } else if (gestureMode == 2) { // 调整亮度
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // The system setting is 0..255, scaled here to the 0..1 window brightness; if
                    // it can't be read, the window's current value is used.
                    if (!brightnessRead) {
                        brightnessRead = true;
                        try {
                            params.screenBrightness = Settings.System.getInt(getContentResolver(),
                                    android.provider.Settings.System.SCREEN_BRIGHTNESS) * 1.0f / 255.0f;
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Up raises and down lowers the window brightness by 0.01 per scroll event.
                    if (distanceY > 0) {
                        params.screenBrightness += 0.01f;
                    } else if (distanceY < 0) {
                        params.screenBrightness -= 0.01f;
                    }
                    // Clamped to 0.01..1, so a drag can never set the brightness to 0.
                    if (params.screenBrightness > 1) {
                        params.screenBrightness = 1;
                    } else if (params.screenBrightness < 0.01f) {
                        params.screenBrightness = 0.01f;
                    }

                    getWindow().setAttributes(params);
                    showOverlay(gestureMode, (int) (params.screenBrightness * 100) + " %");
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 单击上下控制条隐藏
                int visibility = topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                topBar.setVisibility(visibility);
                bottomBar.setVisibility(visibility);
                return super.onSingleTapUp(e);
            }
        });
    }

    /**
     * Requests 5 feed ads; the manager is reused if it already exists.
     */
    private void loadPrimaryAd() {
        if (primaryHelper == null) {
            primaryHelper = new FeedAdManager(primaryAdListener);
        }
        primaryHelper.loadFeedAds(this, 5);
    }

    private void loadSecondaryAd() {
        if (secondaryHelper == null) {
            secondaryHelper = new FeedAdManager(secondaryAdListener);
        }
        // Requests 10 feed ads for the pause rotation.
        secondaryHelper.loadFeedAds(this, 10);
    }

    /**
     * Sets state 2 and shows both bars so the controls stay reachable while paused.
     */
    private void pauseVideo() {
        playState = 2;
        playIcon.setImageResource(R.drawable.sv_ic_player_play);
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // Stops the tick so a paused video doesn't keep rescheduling.
        videoView.removeCallbacks(progressTask);
        // Exceptions from the view are swallowed, and the UI still shows paused.
        try {
            videoView.pause();
        } catch (Throwable t) {

        }
    }

    /**
     * Fades in the end layout over 300 ms and fills the ad container once; a non-empty container
     * is left as it is, so replays don't add more ads.
     */
    private void onPlayEnd() {
        endLayout.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        endLayout.setAnimation(animation);
        MobclickAgent.onEvent(this, "play_end");
        if (adContainer.getChildCount() > 0) {
            return;
        }
        attachAdView(adContainer);
    }

    /**
     * Sets state 1, restarts the tick and clears any pause ad, even if start threw.
     */
    private void startVideo() {
        try {
            videoView.start();
        } catch (Throwable t) {

        }
        playState = 1;
        playIcon.setImageResource(R.drawable.sv_ic_player_pause);
        // progressTask reschedules itself only while the view reports it is playing.
        videoView.post(progressTask);
        pauseMoneyView.clear();
    }

    /**
     * Returns the drag state to its idle values: mode -1, no pending seek.
     */
    private void resetGesture() {
        gestureMode = -1;
        seekTarget = -1;
    }

    /**
     * Returns the current position in ms, or 0 without updating anything when the view is not
     * playing.
     */
    private int updateProgress() {
        if (videoView == null || !videoView.isPlaying()) {
            return 0;
        }
        int position = videoView.getCurrentPosition();
        savedPosition = position;
        int duration = videoView.getDuration();
        if (seekBar != null && duration > 0) {
            // Position as per-mille of duration: 30000 of 120000 ms gives progress 250; the long
            // keeps the product from overflowing.
            long pos = 1000L * position / duration;
            seekBar.setProgress((int) pos);
        }


        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        if (positionText != null) {
            positionText.setText(formatTime(position));
        }
        return position;
    }

    /**
     * Shows the next pause ad, but only while paused (state 2) and once secondary ads have
     * arrived.
     */
    private void showPauseMoney() {
        if (playState != 2) {
            return;
        }
        if (adViews == null || adViews.isEmpty()) {
            return;
        }
        View view = nextAdView();
        pauseMoneyView.show(view);
        secondaryHelper.onViewDetached(view);
    }

    /**
     * Hides the hint icon and text after 1 s unless showOverlay cancels it first.
     */
    private void hideOverlayLater() {
        handler.postDelayed(hideOverlayTask, 1000L);
    }

    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            overlayIcon.setVisibility(View.GONE);
            overlayText.setVisibility(View.GONE);
        }
    };
}
