package com.meldatro.apps.fingerpicker.manager

import android.app.Activity
import billing.StoreBilling
import common.utils.CommonUtils

/** Keeps "remove_ads" in the preferences in step with what the store says is owned. */
object BillingManager {
    const val PRODUCT_REMOVE_ADS = "remove_ads"

    fun initialize(activity: Activity) {
        CommonUtils.putBoolean(activity, "remove_ads", StoreBilling.isOwned(PRODUCT_REMOVE_ADS))
    }

    /** Runs the store's purchase flow; true when the product is owned afterwards. */
    fun purchase(activity: Activity): Boolean {
        val owned = StoreBilling.purchase(activity, PRODUCT_REMOVE_ADS)
        CommonUtils.putBoolean(activity, "remove_ads", owned)
        return owned
    }
}
