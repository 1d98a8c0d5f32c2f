package com.daldeVia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds at most one loaded interstitial. mInterstitialAd is null while loading, after a failed
 * load or show, and after the ad has been dismissed.
 */
public class AdmobInterstital {
    static String adId = "ca-app-pub-0000000000000000/0000000000";//ads interstitial

    public InterstitialAd mInterstitialAd = null;

    public void LoadIntAd(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous, so CheckIfLoaded stays false until onAdLoaded runs in a later
        // callback.
        InterstitialAd.load(context, adId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("Ad","onAdLoaded");
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // An ad that could not be shown is not shown again.
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.d("Ad", loadAdError.toString());
                mInterstitialAd = null;
            }
        });
    }

    public boolean CheckIfLoaded() {
        return mInterstitialAd != null;
    }

    /**
     * Does nothing when no ad is loaded, so callers need not check first.
     */
    public void ShowAd(Activity context) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(context);
        }
    }
}
