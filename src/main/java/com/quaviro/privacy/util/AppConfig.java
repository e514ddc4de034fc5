package com.quaviro.privacy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.applock.db.AppLockManager;

/**
 * The app's persistent settings, kept in SharedPreferences.
 */
public class AppConfig {
    /** Theme colours by theme index (ThemeActivity offers 0..3). */
    private static final int[] THEME_COLORS = {0xff3f51b5, 0xff009688, 0xffe91e63, 0xffff9800};
    /** The splash ad shows at most once in this time. */
    private static final long SPLASH_AD_INTERVAL = 60 * 60 * 1000;

    private static AppConfig instance;
    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(MainApp.getAppContext());
        }
        return instance;
    }

    public int getThemeIndex() {
        return preferences.getInt("theme_index", 0);
    }

    public void setThemeIndex(int index) {
        preferences.edit().putInt("theme_index", index).apply();
    }

    public int getThemeColor() {
        int index = getThemeIndex();
        return index >= 0 && index < THEME_COLORS.length ? THEME_COLORS[index] : THEME_COLORS[0];
    }

    /** A tip card type shows until the user dismisses it. */
    public boolean isTipEnabled(int type) {
        return preferences.getBoolean("tip_" + type, true);
    }

    public void dismissTip(int type) {
        preferences.edit().putBoolean("tip_" + type, false).apply();
    }

    /** The backup tip shows until a backup has been made (status 0). */
    public boolean canAddStatusTip() {
        return preferences.getInt("backup_status", 1) != 0;
    }

    public void setBackupStatus(int status) {
        preferences.edit().putInt("backup_status", status).apply();
    }

    /** The app lock tip shows while no app is locked. */
    public boolean canAddLockTip() {
        return AppLockManager.getInstance().isEmpty();
    }

    /** After a disguise is chosen, the dismissed tips show again. */
    public void reset() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("tip_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public boolean isEmailHintEnabled() {
        return preferences.getBoolean("email_hint", true);
    }

    public void onEmailEntryClicked() {
        preferences.edit().putBoolean("email_hint", false).apply();
    }

    public boolean isProtectHintEnabled() {
        return preferences.getBoolean("protect_hint", true);
    }

    public boolean isPasswordHintEnabled() {
        return isProtectHintEnabled();
    }

    public void onProtectEntryClicked() {
        preferences.edit().putBoolean("protect_hint", false).apply();
    }

    /** The drawer's switch row (MenuAdapter entry 11). */
    public boolean isOptionChecked() {
        return preferences.getBoolean("option_checked", false);
    }

    public void setOptionChecked(boolean checked) {
        preferences.edit().putBoolean("option_checked", checked).apply();
    }

    public boolean isLocationRequestEnabled() {
        return preferences.getBoolean("location_request", true);
    }

    public boolean shouldShowNotice() {
        return !preferences.getBoolean("notice_confirmed", false);
    }

    public void setNoticeConfirmed() {
        preferences.edit().putBoolean("notice_confirmed", true).apply();
    }

    public boolean isSplashAdEnabled() {
        return System.currentTimeMillis() - preferences.getLong("splash_ad_time", 0) >= SPLASH_AD_INTERVAL;
    }

    public void markSplashAdShown() {
        preferences.edit().putLong("splash_ad_time", System.currentTimeMillis()).apply();
    }

    /** True once the user closed the storage guide: no storage is then reported as uncovered. */
    public boolean isUnrestricted() {
        return preferences.getBoolean("storage_guide_closed", false);
    }

    public void onStorageGuideClosed() {
        preferences.edit().putBoolean("storage_guide_closed", true).apply();
    }

    public void markDialogClosed() {
        onStorageGuideClosed();
    }

    /** 0 loop all, 1 repeat one, else shuffle. */
    public int getPlayMode(int def) {
        return preferences.getInt("play_mode", def);
    }

    public void setPlayMode(int mode) {
        preferences.edit().putInt("play_mode", mode).apply();
    }

    public boolean shouldShowPlayerTip() {
        return !preferences.getBoolean("player_tip_shown", false);
    }

    public void setPlayerTipShown() {
        preferences.edit().putBoolean("player_tip_shown", true).apply();
    }

    /** Intruder capture: a silent front-camera photo on wrong passwords. */
    public boolean isIntruderCaptureEnabled() {
        return preferences.getBoolean("thief_enabled", false);
    }

    public boolean isSilentStartEnabled() {
        return isIntruderCaptureEnabled();
    }

    public void setThiefEnabled(boolean enabled) {
        preferences.edit().putBoolean("thief_enabled", enabled).apply();
    }

    /** Capture is switched on by itself the first time, unless the user has set it already. */
    public boolean shouldAutoEnableThief() {
        return !preferences.contains("thief_enabled");
    }

    public boolean isFingerprintEnabled() {
        return preferences.getBoolean("fingerprint_enabled", true);
    }

    public void setFingerprintEnabled(boolean enabled) {
        preferences.edit().putBoolean("fingerprint_enabled", enabled).apply();
    }
}
