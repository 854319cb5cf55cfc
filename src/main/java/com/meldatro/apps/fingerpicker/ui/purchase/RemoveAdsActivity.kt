package com.meldatro.apps.fingerpicker.ui.purchase

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.meldatro.apps.fingerpicker.R
import com.meldatro.apps.fingerpicker.manager.BillingManager

/** Buys the remove-ads product; closes once it is owned. */
class RemoveAdsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            id = R.id.buyButton
            setText(R.string.remove_ads)
            setOnClickListener { buy() }
        })
    }

    private fun buy() {
        if (BillingManager.purchase(this)) {
            setResult(RESULT_OK)
            finish()
        } else {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show()
        }
    }
}
