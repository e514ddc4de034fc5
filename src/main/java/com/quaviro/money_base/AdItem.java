/*
 * Defines the base type that each ad implementation subclasses, with no-op hooks for loading,
 * showing, feed views and lifecycle. It also declares the callback interfaces that the managers
 * pass to those hooks, and the managers read adType and priority to choose and order instances.
 */
package com.quaviro.money_base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;
import java.util.List;

public class AdItem {
    public int adType;
    public int priority;
    public String configKey;

    public interface AdCallback {
        void onFinish(boolean hasskip);

        void onSkip();
    }

    /**
     * Orders ads by ascending priority, so after a sort the smallest value is tried first. For
     * example, priorities 3 and 5 compare as -1, which puts the 3 ahead, and equal priorities
     * compare as 0.
     */
    public static class AdPriorityComparator implements Comparator<AdItem> {
        public AdPriorityComparator() {
        }

        @Override
        public int compare(AdItem o1, AdItem o2) {
            if (o1.priority > o2.priority) {
                return 1;
            }
            if (o1.priority >= o2.priority) {
                return 0;
            }
            return -1;
        }
    }

    public interface AdResultListener {
        void onResult(boolean isSuccess);
    }

    public interface AdViewsListener {
        void onViews(List<View> list);
    }

    public void load(Context context) {
    }

    public void showAd(Activity activity, AdResultListener listener) {
    }

    /**
     * The base returns false, so a subclass that does not override this is never reported ready.
     */
    public boolean isReady(Context context) {
        return false;
    }

    public void showIn(Context context, ViewGroup container, AdCallback callback) {
    }

    public void showFeed(Context context, int position, AdViewsListener listener) {
    }

    public void onViewAttached(View view) {
    }

    public void onViewDetached(View view) {
    }

    public void release() {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void notifyEvent(Context context, int event) {
    }
}
