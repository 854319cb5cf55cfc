package config

object AdConfig {
    /** Every this many finished selections an interstitial is shown. */
    fun interstitialInterval() = 3
}
