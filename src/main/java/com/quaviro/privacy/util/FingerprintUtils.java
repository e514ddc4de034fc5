/*
 * Reports whether fingerprint unlock can be used, runs one fingerprint scan and opens a screen
 * where fingerprints can be enrolled. getStatus checks API level, sensor and enrollment in that
 * order and returns one of the three STATE_ codes. authenticate does none of these checks itself
 * and turns each framework callback into an integer code for AuthCallback. openFingerprintSettings
 * tries explicit settings screens one after another and stops at the first one that starts.
 */
package com.quaviro.privacy.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * 指纹管理工具包
 */
public class FingerprintUtils {

    /**
     * Codes returned by getStatus; they are public and not final, so any assignment to them
     * changes what getStatus returns.
     */
    public static int STATE_UNAVAILABLE = 0;
    public static int STATE_NOT_ENROLLED = 1;
    public static int STATE_ENROLLED = 2;


    public static int getStatus(Context context) {
        // Below API 23 the manager is never queried, so old devices always read as unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return STATE_UNAVAILABLE;
        }

        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        if (!fingerprintManagerCompat.isHardwareDetected()) {
            return STATE_UNAVAILABLE;
        }

        // Reached only when a sensor exists, so STATE_NOT_ENROLLED always means hardware is
        // present but no finger is registered.
        if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
            return STATE_NOT_ENROLLED;
        }

        return STATE_ENROLLED;
    }

    /**
     * Reports 2 when authentication failed, 1 on an error and 0 on success.
     */
    public static void authenticate(Context context, final AuthCallback callback, CancellationSignal cancellationSignal) {
        // No CryptoObject and flags 0, so the scan is not tied to any key; the caller's
        // cancellationSignal is the only way to stop it.
        FingerprintManagerCompat.from(context).authenticate(null,
                0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        // A finger that does not match does not end the session: the sensor keeps
                        // listening, so the callback can get 2 several times before a final 0 or
                        // 1.
                        callback.onResult(2);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Errors end the session, including cancellation through the signal;
                        // errorCode is dropped, so the callback cannot tell cancellation from
                        // lockout.
                        callback.onResult(1);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        callback.onResult(0);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        // Help hints such as a partial touch are not forwarded, so the callback
                        // hears nothing for them.
                        super.onAuthenticationHelp(helpCode, helpString);
                    }
                }, null);

    }

    /**
     * Each attempt returns as soon as startActivity does not throw; a component missing on this
     * device throws, the error is printed and the next screen is tried, ending with the general
     * settings screen.
     */
    public static void openFingerprintSettings(Context context) {
        try {
            openFingerprintSettingsActivity(context);
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            openNewFingerprintActivity(context);
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            openColorOsFingerprintActivity(context);
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            openFingerprintEnrollSuggestion(context);
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    private static void openFingerprintSettingsActivity(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Explicit class in the system settings package; where it does not exist, startActivity
        // throws and the caller moves on.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.fingerprint.FingerprintSettingsActivity"));
        context.startActivity(intent);
    }

    private static void openNewFingerprintActivity(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.NewFingerprintActivity"));
        context.startActivity(intent);
    }

    private static void openColorOsFingerprintActivity(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.coloros.fingerprint", "com.coloros.fingerprint.FingerLockActivity"));
        context.startActivity(intent);
    }

    private static void openFingerprintEnrollSuggestion(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$FingerprintEnrollSuggestionActivity"));
        context.startActivity(intent);
    }

    public interface AuthCallback {
        void onResult(int state);
    }

}
