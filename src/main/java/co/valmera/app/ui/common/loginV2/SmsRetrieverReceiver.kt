/*
 * Turns an SMS Retriever broadcast into a local "INTENT_FILTER_SMS" broadcast. Its "PARAM_SMS"
 * extra is the first standalone four-digit number, or null on a failure status, a timeout or no
 * match.
 */
package co.valmera.app.ui.common.loginV2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/** Hands the OTP screen the code of a retrieved SMS (none on a timeout). */
class SmsRetrieverReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val code = if (intent.getParcelableExtra<Status>(SmsRetriever.EXTRA_STATUS)?.statusCode != CommonStatusCodes.SUCCESS) null
        else intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { Regex("\\b\\d{4}\\b").find(it)?.value }
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("INTENT_FILTER_SMS").putExtra("PARAM_SMS", code))
    }
}
