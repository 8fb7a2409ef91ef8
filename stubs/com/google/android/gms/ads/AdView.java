// Stand-in for AdMob's banner view (the ad service is not rebuilt): a loaded banner is a plain
// solid placeholder of the ad size, with a word on it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (mAdSize.width * density));
        setHeight((int) (mAdSize.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA0));
        setTextColor(Color.WHITE);
        setText("Ad");
        setContentDescription(mAdUnitId);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
