/*
 * logEvent only writes to the Timber log, while trackEvent sends a parameterless event to Firebase
 * Analytics. The enums hold the OTP event names and mode values.
 */
package app.core.shared.utils

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

object AnalyticsLogger {
    fun logEvent(event: String) = Timber.i("event: %s", event)

    fun trackEvent(context: Context, event: String) = FirebaseAnalytics.getInstance(context).logEvent(event, null)

    enum class OtpEventType(val eventType: String) { LOGIN("login") }

    enum class OtpMode(val value: Int) { YES(1), NO(0) }
}
