/*
 * Full-screen callback attached to each loaded interstitial in MainActivity; each of its four
 * events only writes a debug log line and changes no ad or app state.
 */
package com.meldatro.apps.fingerpicker.ui.main

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import logging.Logger

class InterstitialAdCallback : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        Logger.debug("initAdMobInterstitialAd onAdDismissedFullScreenContent")
    }

    override fun onAdShowedFullScreenContent() {
        Logger.debug("initAdMobInterstitialAd onAdShowedFullScreenContent")
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Logger.debug("initAdMobInterstitialAd onAdFailedToShowFullScreenContent")
    }

    override fun onAdImpression() {
        Logger.debug("initAdMobInterstitialAd onAdImpression")
    }
}
