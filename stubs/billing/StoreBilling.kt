// Stand-in for the store's billing service, which is not here. It answers unpaid: a purchase never
// completes, and only a test's own call to setOwnedForTest makes a product owned.
package billing

import android.app.Activity

object StoreBilling {
    private val owned = mutableSetOf<String>()

    fun isOwned(productId: String) = productId in owned

    fun purchase(activity: Activity, productId: String) = isOwned(productId)

    fun setOwnedForTest(productId: String, isOwned: Boolean) {
        if (isOwned) owned += productId else owned -= productId
    }
}
