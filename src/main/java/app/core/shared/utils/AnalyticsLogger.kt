package app.core.shared.utils

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

object AnalyticsLogger {
    fun logEvent(event: String) = Timber.i("event: %s", event)

    fun trackEvent(context: Context, event: String) = FirebaseAnalytics.getInstance(context).logEvent(event, null)
}
