/*
 * Adapts Unity Ads to AdInterface: the constructor initializes the SDK with a listener that logs
 * its events and forwards finish results to the listener saved by the latest show call. isReady
 * asks the SDK, load does nothing and reports true, and show saves the listener before asking the
 * SDK to play, so the finish callback reaches the caller that started playback.
 */
package com.torrario.ad.adapter;

import android.app.Activity;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.util.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdapter implements AdInterface{

    /**
     * Null until the first show; each show replaces it, so only the most recent caller hears
     * onShowFinish.
     */
    private AdPlugin.adShowListener mAdShowListener;
    private Activity mAct;

    public UnityAdapter(final Activity act, String adId){
        mAct = act;
        if (adId == null || adId.isEmpty()){
            // A null or empty id is replaced before the SDK is initialized.
            adId = "YOUR_UNITY_GAME_ID";
        }

        UnityAds.initialize(act, adId, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                LogUtil.d("UnityAdapter", " ready " + placementId);
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                LogUtil.d("UnityAdapter", " start " + placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                LogUtil.d("UnityAdapter", " ads finish ");
                if (mAdShowListener != null){
                    // The listener gets 1 only for an ad watched to the end; a skip or an error
                    // reports 2.
                    mAdShowListener.onShowFinish(finishState == UnityAds.FinishState.COMPLETED ? 1 : 2);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                LogUtil.i("UnityAdapter", " error " + unityAdsError + "  " + message);
            }
        });
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady();
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.d("UnityAdapter", " show ");
        // Saved before UnityAds.show so it is in place when the finish callback runs.
        mAdShowListener = listener;
        UnityAds.show(mAct);
        return true;
    }
}
