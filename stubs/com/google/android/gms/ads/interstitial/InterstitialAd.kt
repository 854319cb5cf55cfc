// Stand-in for the Google Mobile Ads SDK, which is not served here: the members this app calls, no network.
// A load with an ad unit id hands over an ad at once; showing it only reports the full-screen events.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        // All three callbacks run before show returns, whereas the SDK reports dismissal only
        // after the user closes the ad.
        fullScreenContentCallback?.run {
            onAdShowedFullScreenContent()
            onAdImpression()
            onAdDismissedFullScreenContent()
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            if (adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(LoadAdError("no ad unit id"))
            } else {
                callback.onAdLoaded(InterstitialAd())
            }
        }
    }
}
