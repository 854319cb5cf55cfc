// Stand-in for the Google Mobile Ads SDK, which is not served here: the members this app calls, no network.
package com.google.android.gms.ads

/**
 * Unlike the SDK's AdError, this one carries no error code or domain.
 */
open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)
