package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which is not served here: ad events. The stand-in never loads
 * an ad, so none of these is ever called by it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
