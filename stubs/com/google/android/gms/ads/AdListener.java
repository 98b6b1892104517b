package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which is not served here: an ad event. The stand-in never loads
 * an ad, so it is never called by it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
