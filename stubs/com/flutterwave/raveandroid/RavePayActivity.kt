// Stand-in for Flutterwave Rave's payment screen: it ends at once, unpaid.
package com.flutterwave.raveandroid

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class RavePayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Always cancels at once, unlike Flutterwave's screen, which first takes a payment.
        val response = "{\"status\":\"cancelled\",\"message\":\"Not paid: no payment service in this build\"}"
        setResult(RESULT_CANCELLED, Intent().putExtra("response", response))
        finish()
    }

    companion object {
        const val RESULT_SUCCESS = 111
        const val RESULT_ERROR = 222
        const val RESULT_CANCELLED = 333
    }
}
