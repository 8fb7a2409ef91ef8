// Stand-in for the Unity Ads SDK (not served; the ad service is not rebuilt). initialize reports
// an ad ready; show reports its start, then, once the main looper runs, its end watched to the end,
// and the next ad is ready. A host reports another end, such as a skip, through listener.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final String PLACEMENT = "video";
    public static IUnityAdsListener listener;
    private static boolean sReady;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        sReady = true;
        listener.onUnityAdsReady(PLACEMENT);
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void show(Activity activity) {
        sReady = false;
        listener.onUnityAdsStart(PLACEMENT);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                sReady = true;
                listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            }
        });
    }
}
