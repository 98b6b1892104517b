package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads, which is not served here: a full-screen ad that never loads,
 * so {@link #isLoaded()} is always false, {@link #show()} does nothing and the listener is never
 * called.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Ignored: no ad is requested. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing: no ad is requested. */
    public void loadAd(AdRequest request) {
    }

    /** Ignored: no ad event ever happens. */
    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never a loaded ad to show. */
    public void show() {
    }
}
