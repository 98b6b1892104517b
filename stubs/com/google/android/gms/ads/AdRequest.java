package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which is not served here: an ad request. It carries nothing,
 * since the stand-in never requests an ad.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
