/*
 * Gives an Activity an AdMob banner, full-screen and rewarded ads, share and store intents, and a
 * quit confirmation view. The full-screen and rewarded ads both go through the single AdInterface
 * built in the constructor. The banner and the quit view are built on the UI thread on their first
 * call and kept in fields, so later calls only change their visibility. setBannerPos must run
 * before the first showBanner, because the layout rules are read only when the banner is created.
 * The host forwards onResume, onPause, onDestroy and onBackPressed so that the banner follows the
 * activity's lifecycle and Back can close the quit view.
 */
package com.torrario.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeren.ad.R;
import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.adapter.UnityAdapter;
import com.torrario.ad.util.LogUtil;

/**
 * The game's ads and store links: the AdMob banner, full-screen ads and rewarded video through
 * UnityAdapter, sharing, the store pages and the quit view.
 */
public class AdPlugin {

    /** status is 1 when the ad was shown to the end, 2 when it was skipped or failed. */
    public interface adShowListener {
        void onShowFinish(int status);
    }

    private static final String TAG = "AdPlugin";

    private final Activity mAct;
    private final AdInterface mAdapter;
    /**
     * Empty by default, so a banner shown without setBannerPos gets no rules and sits at the
     * top-left corner of its layout.
     */
    private int[] mBannerRules = new int[0];
    private AdView mBanner;
    private View mQuitView;

    public AdPlugin(Activity act) {
        mAct = act;
        mAdapter = new UnityAdapter(act, act.getString(
                com.torrario.hexpuzzleclassic.R.string.unity_game_id));
    }

    /** Two RelativeLayout rules, such as ALIGN_PARENT_BOTTOM and CENTER_IN_PARENT. */
    public void setBannerPos(int rule1, int rule2) {
        // Read only when showBanner first builds the banner, so a later call does not move a
        // banner that already exists.
        mBannerRules = new int[] {rule1, rule2};
    }

    public void showBanner() {
        // runOnUiThread runs the block at once on the UI thread and posts it from any other
        // thread, so view work never happens off the UI thread.
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // Only the first call builds the banner and calls loadAd; every later call just
                // makes it visible again.
                if (mBanner == null) {
                    mBanner = new AdView(mAct);
                    mBanner.setAdSize(AdSize.BANNER);
                    mBanner.setAdUnitId(mAct.getString(
                            com.torrario.hexpuzzleclassic.R.string.admob_banner_id));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (int rule : mBannerRules) {
                        lp.addRule(rule);
                    }
                    // The banner sits in a full-screen RelativeLayout that is added over the
                    // existing content, so its rules place it against the whole window. After the
                    // game view, this wrapper is the second child of the content frame.
                    RelativeLayout layout = new RelativeLayout(mAct);
                    layout.addView(mBanner, lp);
                    mAct.addContentView(layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mBanner.loadAd(new AdRequest.Builder().build());
                }
                mBanner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideBanner() {
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                if (mBanner != null) {
                    mBanner.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showInterstitial(String page) {
        LogUtil.d(TAG, "interstitial " + page);
        // The same adapter serves showVideoAd, so an interstitial shown here uses up the ad that
        // canShowVideo reports. When no ad is ready, this call only asks for a load and shows
        // nothing.
        if (mAdapter.isReady()) {
            // A null listener means no completion status comes back for interstitials.
            mAdapter.show(null);
        } else {
            mAdapter.load();
        }
    }

    public void showSplashInterstitial() {
        showInterstitial("splash");
    }

    public boolean canShowVideo() {
        return mAdapter.isReady();
    }

    public void showVideoAd(adShowListener listener) {
        // isReady is not checked here, so callers check canShowVideo first; what a show with no
        // ready ad does is left to the adapter.
        mAdapter.show(listener);
    }

    public void share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The store link is built from the running app's package name; the text also serves as the
        // chooser's title.
        send.putExtra(Intent.EXTRA_TEXT, text
                + " https://play.google.com/store/apps/details?id=" + mAct.getPackageName());
        mAct.startActivity(Intent.createChooser(send, text));
    }

    public void viewAppInMarket(String packageName) {
        mAct.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    public void showMoreApps() {
        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
                + mAct.getString(com.torrario.hexpuzzleclassic.R.string.publisher))));
    }

    public void switchQuitViewInUIThread() {
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // The first call inflates the view and adds it visible over the content. OK
                // finishes the activity and Cancel hides the view. Every later call toggles its
                // visibility.
                if (mQuitView == null) {
                    mQuitView = mAct.getLayoutInflater().inflate(R.layout.ad_quit, null);
                    mQuitView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mAct.finish();
                        }
                    });
                    mQuitView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mQuitView.setVisibility(View.GONE);
                        }
                    });
                    mAct.addContentView(mQuitView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    mQuitView.setVisibility(isQuitViewShown() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /** Back closes the quit view when it shows; otherwise the caller handles Back. */
    public boolean onBackPressed() {
        // Returns false both before the quit view exists and while it is hidden, which leaves Back
        // to the caller.
        if (!isQuitViewShown()) {
            return false;
        }
        mQuitView.setVisibility(View.GONE);
        return true;
    }

    private boolean isQuitViewShown() {
        return mQuitView != null && mQuitView.getVisibility() == View.VISIBLE;
    }

    /**
     * Empty: the banner is paused and resumed in onPause and onResume instead.
     */
    public void onStart() {
    }

    public void onResume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    public void onPause() {
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    public void onStop() {
    }

    /**
     * The banner field stays set after destroy.
     */
    public void onDestroy() {
        if (mBanner != null) {
            mBanner.destroy();
        }
    }
}
