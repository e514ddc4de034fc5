/*
 * Loads application icons into ImageViews. A cached icon is shown at once, and then a single
 * background thread fetches the icon again from the package manager and posts it to the main
 * thread. There the icon is cached and applied if the view's tag still names the package. Fetches
 * run one at a time in call order, and the cache is written only on the main thread.
 */
package com.quaviro.privacy.applock.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.quaviro.privacy.MainApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppIconLoader {
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is one eighth of maxMemory; since sizeOf is not overridden, each entry counts as
     * one unit against it.
     */
    LruCache<String, Drawable> iconCache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 8));
    private static AppIconLoader instance;

    private AppIconLoader() {
    }

    public synchronized static AppIconLoader getInstance() {
        if (instance == null) {
            instance = new AppIconLoader();
        }
        return instance;
    }

    /**
     * A null or empty package leaves the view unchanged. Tagging the view with the package lets a
     * later call for another package supersede this one.
     */
    public void loadIcon(ImageView imageView, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Drawable drawable = iconCache.get(pkg);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        imageView.setTag(pkg);
        executor.execute(new IconFetchTask(pkg, imageView));
    }

    class IconFetchTask implements Runnable {
        final String pkg;
        final ImageView view;

        IconFetchTask(String pkg, ImageView view) {
            this.pkg = pkg;
            this.view = view;
        }

        public void run() {
            try {
                // Runs off the main thread; a missing package throws, and the error is only
                // printed, leaving the view as it was.
                Drawable applicationIcon = MainApp.getAppContext().getPackageManager().getApplicationIcon(pkg);
                if (applicationIcon == null) {
                    return;
                }
                mainHandler.post(new IconApplyTask(applicationIcon));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        class IconApplyTask implements Runnable {
            private final Drawable drawable;

            IconApplyTask(Drawable drawable) {
                this.drawable = drawable;
            }

            public void run() {

                iconCache.put(pkg, drawable);
                // Only apply if the view has not been reused for another package
                if (view.getTag() == pkg) {
                    view.setImageDrawable(drawable);
                }
            }
        }
    }
}
