/*
 * Caches at most one UnifiedNativeAd per ad unit string, along with the time it was stored, and
 * fetches new ones from the SDK. requestAd stores every loaded ad under its unit, replacing any
 * older one, then notifies the optional listener. getCachedAd returns an ad only while it is under
 * 30 minutes old and evicts older ones. Both maps are plain HashMaps on a singleton, touched from
 * callers and SDK callbacks.
 */
package com.quaviro.money_mob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;

public class NativeAdCache {

    /**
     * adCache and loadTimes share keys, and putAd and removeAd always change both together.
     */
    private HashMap<String, UnifiedNativeAd> adCache;
    private HashMap<String, Long> loadTimes;
    private static NativeAdCache instance;

    private NativeAdCache() {
        adCache = new HashMap<>();
        loadTimes = new HashMap<>();
    }

    public static synchronized NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    public UnifiedNativeAd getCachedAd(String adUnitId) {
        if (adCache.containsKey(adUnitId)) {
            // An entry with no time, or one 30 minutes old or more, is evicted and null is
            // returned. For example, an ad stored at t and read at t + 29 min is returned, but at
            // t + 30 min the result is null.
            if (!loadTimes.containsKey(adUnitId) ||
                    Math.abs(loadTimes.get(adUnitId) - System.currentTimeMillis()) >= 30 * 60 * 1000) {
                removeAd(adUnitId);
            } else {
                return adCache.get(adUnitId);
            }
        }
        return null;
    }

    public void putAd(String key, UnifiedNativeAd nativeAd) {
        adCache.put(key, nativeAd);
        loadTimes.put(key, System.currentTimeMillis());
    }

    public void removeAd(String key) {
        adCache.remove(key);
        loadTimes.remove(key);
    }

    public void requestAd(final Context context, final String adUnitId,
                          final AdLoadListener listener) {

        // Each call builds a new loader, so repeated calls for one unit can load in parallel and
        // the later result overwrites the earlier one.
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The ad is stored before the listener runs. A listener that removes it, as
                // callers do, leaves the cache empty until the next request.
                putAd(adUnitId, nativeAd);
                if (listener != null) {
                    listener.onLoaded(nativeAd);
                }
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With a null listener the request is a silent refill and failures are dropped.
                super.onAdFailedToLoad(errorCode);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

        builder.build().loadAd(new AdRequest.Builder().build());
    }

    public interface AdLoadListener {
        void onLoaded(UnifiedNativeAd nativeAd);

        void onFailed();
    }
}
