// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only what the
// app calls.
package com.facebook.ads;

/**
 * A banner's height in dp.
 */
public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
