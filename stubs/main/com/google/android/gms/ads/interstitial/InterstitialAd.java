// Stand-in for the Google Mobile Ads SDK, which is not served here. There is no ad service, so no ad ever loads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /**
     * Ends in onAdFailedToLoad: nothing here serves ads.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No ad service for " + adUnitId));
    }

    public abstract void show(Activity activity);
}
