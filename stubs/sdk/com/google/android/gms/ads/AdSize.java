// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only what the app calls.
package com.google.android.gms.ads;

/**
 * A banner's height in dp.
 */
public final class AdSize {

    /**
     * Fixed at 50dp here; the SDK's smart banner height varies.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
