package com.meldatro.apps.fingerpicker

import android.view.View
import android.widget.Button
import billing.StoreBilling
import com.meldatro.apps.fingerpicker.manager.BillingManager
import com.meldatro.apps.fingerpicker.ui.main.MainActivity
import com.meldatro.apps.fingerpicker.ui.purchase.RemoveAdsActivity
import common.utils.CommonUtils
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class AdsTest : AppTest() {
    @After
    fun unpaid() = StoreBilling.setOwnedForTest(BillingManager.PRODUCT_REMOVE_ADS, false)

    private fun logged(message: String) = ShadowLog.getLogsForTag(Logger.TAG).count { it.msg == message }

    private fun playRound(activity: MainActivity) {
        putFingers(activity.binding.shootingPointerView, 2)
        waitMillis(5500)
    }

    private fun openRemoveAds(main: MainActivity): ActivityController<RemoveAdsActivity> {
        main.binding.removeAdsBtn.performClick()
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(RemoveAdsActivity::class.java, intent).setup()
    }

    @Test
    fun everyThirdRoundShowsTheInterstitial() {
        val activity = startFromLauncher().get()
        repeat(2) { playRound(activity) }
        assertEquals(0, logged("initAdMobInterstitialAd onAdShowedFullScreenContent"))
        playRound(activity)
        assertEquals(1, logged("initAdMobInterstitialAd onAdShowedFullScreenContent"))
        assertEquals(1, logged("initAdMobInterstitialAd onAdDismissedFullScreenContent"))
        assertEquals(4, CommonUtils.getInt(activity, "RANDOM_INTERSTITIAL_AD_COUNT", 1))
    }

    @Test
    fun ownedRemoveAdsHidesTheAdsAndLoadsNone() {
        StoreBilling.setOwnedForTest(BillingManager.PRODUCT_REMOVE_ADS, true)
        val activity = startFromLauncher().get()
        assertEquals(View.GONE, activity.binding.removeAdsBtn.visibility)
        assertEquals(View.GONE, activity.binding.adViewContainer.visibility)
        playRound(activity)
        assertEquals(0, logged("initAdMobInterstitialAd onAdLoaded"))
    }

    @Test
    fun unpaidPurchaseChangesNothingAndTellsTheUser() {
        val main = startFromLauncher().get()
        val removeAds = openRemoveAds(main).get()
        removeAds.findViewById<Button>(R.id.buyButton).performClick()
        assertEquals(removeAds.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast())
        assertFalse(removeAds.isFinishing)
        assertFalse(CommonUtils.getBoolean(main, "remove_ads", false))
    }

    @Test
    fun paidPurchaseRemovesTheAdsFromTheMainScreen() {
        val controller = startFromLauncher()
        val main = controller.get()
        val removeAds = openRemoveAds(main).get()
        controller.pause()
        StoreBilling.setOwnedForTest(BillingManager.PRODUCT_REMOVE_ADS, true)
        removeAds.findViewById<Button>(R.id.buyButton).performClick()
        assertTrue(removeAds.isFinishing)
        assertTrue(CommonUtils.getBoolean(main, "remove_ads", false))
        controller.resume()
        assertEquals(View.GONE, main.binding.removeAdsBtn.visibility)
        assertEquals(View.GONE, main.binding.adViewContainer.visibility)
    }
}
