/*
 * Runs one payment through PaymentGateway as soon as the screen is created and finishes at once,
 * so the caller only ever sees the result intent; nothing is shown or kept.
 */
package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import payment.gateway.PaymentGateway

/**
 * Takes PARAM_AMOUNT (hundredths), PARAM_ID and PARAM_ID_LABEL to the payment gateway. Paid: RESULT_OK
 * with PARAM_RAZORPAY_ID, PARAM_ID and PARAM_AMOUNT; otherwise RESULT_CANCELED.
 */
class CommonOnlinePayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing PARAM_AMOUNT reads as 0, and that 0 still goes to the gateway.
        val amount = intent.getLongExtra("PARAM_AMOUNT", 0)
        val paymentId = PaymentGateway.pay(amount, intent.getStringExtra("PARAM_ID_LABEL"))
        if (paymentId == null) setResult(Activity.RESULT_CANCELED)
        else setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_RAZORPAY_ID", paymentId)
            .putExtra("PARAM_ID", intent.getStringExtra("PARAM_ID")).putExtra("PARAM_AMOUNT", amount))
        finish()
    }
}
