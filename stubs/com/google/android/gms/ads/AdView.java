// Stand-in for the Google Mobile Ads SDK, which is not served: it loads and shows no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank view that takes the banner's size. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void loadAd(AdRequest adRequest) {
    }
}
