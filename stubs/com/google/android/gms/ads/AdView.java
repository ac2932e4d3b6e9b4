/*
 * Stand-in for the ad service's banner view (not the real ad SDK): a plain empty view that
 * keeps the calls the app makes and serves no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener mAdListener = null;
    private AdRequest mLastRequest = null;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad server is reached: the request is only kept. */
    public void loadAd(AdRequest request) {
        mLastRequest = request;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mAdListener = null;
        mLastRequest = null;
    }
}
