// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): a load always
// succeeds, reported later on the main looper, and show() reports the ad closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Never reports onAdOpened first, unlike the SDK.
     */
    public void show() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
