// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): the banner is
// a plain grey view of the ad size's height; it fetches nothing.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (adSize.heightDp * getResources().getDisplayMetrics().density)));
    }

    /**
     * Empty here; the SDK's loadAd requests an ad.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
