// Stand-in for the Magnet SDK's banner (an ad service, not used here): shows no ad, only puts one
// blank banner-sized view into the container; no network.
package com.magnetadservices.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MagnetMobileBannerAd {
    private final Context context;

    private MagnetMobileBannerAd(Context context) {
        this.context = context;
    }

    public static MagnetMobileBannerAd create(Context context) {
        return new MagnetMobileBannerAd(context);
    }

    public void load(String adUnitId, ViewGroup container) {
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        container.removeAllViews();
        container.addView(new View(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
