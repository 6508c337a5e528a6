/*
 * Only keeps events in a list; Firebase uploads them.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/** Stand-in for the Firebase analytics service (not served here): it records the events it gets. */
class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        val events = mutableListOf<Pair<String, Bundle?>>()
        private val instance = FirebaseAnalytics()
        fun getInstance(context: Context) = instance
    }
}
