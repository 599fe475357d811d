// Stand-in for Flutterwave Rave's payment launcher (billing): opens the stand-in payment screen.
package com.flutterwave.raveandroid

import android.app.Activity
import android.content.Intent

class RaveUiManager(private val activity: Activity) {

    private var amount = 0.0
    private var narration = ""

    fun setAmount(amount: Double): RaveUiManager {
        this.amount = amount
        return this
    }

    fun setNarration(narration: String): RaveUiManager {
        this.narration = narration
        return this
    }

    // The settings below mean nothing to a screen that never takes a payment.
    fun setCurrency(currency: String): RaveUiManager = this
    fun setPublicKey(publicKey: String): RaveUiManager = this
    fun setEncryptionKey(encryptionKey: String): RaveUiManager = this
    fun acceptAccountPayments(accept: Boolean): RaveUiManager = this
    fun acceptCardPayments(accept: Boolean): RaveUiManager = this
    fun allowSaveCardFeature(allow: Boolean): RaveUiManager = this
    fun onStagingEnv(staging: Boolean): RaveUiManager = this
    fun acceptMpesaPayments(accept: Boolean): RaveUiManager = this
    fun shouldDisplayFee(display: Boolean): RaveUiManager = this
    fun setTxRef(txRef: String): RaveUiManager = this
    fun showStagingLabel(show: Boolean): RaveUiManager = this

    /**
     * Only amount and narration reach the screen; Flutterwave's launcher also passes the key,
     * currency and other settings set above.
     */
    fun initialize() {
        val intent = Intent(activity, RavePayActivity::class.java)
            .putExtra("amount", amount)
            .putExtra("narration", narration)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    private companion object {
        const val REQUEST_CODE = 4199
    }
}
