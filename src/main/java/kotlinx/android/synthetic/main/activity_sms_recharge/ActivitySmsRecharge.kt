// Hand-written in place of what the Kotlin Android Extensions plugin generates for layout
// activity_sms_recharge: one property per view id, looked up in the activity.
package kotlinx.android.synthetic.main.activity_sms_recharge

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import android.view.View
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R

/**
 * Each property calls findViewById on every read and caches nothing, so it only finds a view once
 * the activity's content holds activity_sms_recharge.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tv_sms_left_text: TextView get() = findViewById(R.id.tv_sms_left_text)
val Activity.tv_sms_left: TextView get() = findViewById(R.id.tv_sms_left)
val Activity.tv_note: TextView get() = findViewById(R.id.tv_note)
val Activity.tv_min_sms: TextView get() = findViewById(R.id.tv_min_sms)
/**
 * tv_min_sms, tv_min_sms_2x and tv_min_sms_5x are three separate views, each with its own id.
 */
val Activity.tv_min_sms_2x: TextView get() = findViewById(R.id.tv_min_sms_2x)
val Activity.tv_min_sms_5x: TextView get() = findViewById(R.id.tv_min_sms_5x)
val Activity.tv_sms_units: TextView get() = findViewById(R.id.tv_sms_units)
val Activity.tv_clear: TextView get() = findViewById(R.id.tv_clear)
/**
 * totalText, gstText and llGst keep camel case while the rest use underscores; each property name
 * must match its view id exactly.
 */
val Activity.totalText: TextView get() = findViewById(R.id.totalText)
val Activity.tv_total_sms: TextView get() = findViewById(R.id.tv_total_sms)
val Activity.tv_subtotal_sms: TextView get() = findViewById(R.id.tv_subtotal_sms)
/**
 * Typed as plain View, so only visibility and other View members are reachable through it.
 */
val Activity.llGst: View get() = findViewById(R.id.llGst)
val Activity.gstText: TextView get() = findViewById(R.id.gstText)
val Activity.tv_gst_sms: TextView get() = findViewById(R.id.tv_gst_sms)
val Activity.tv_price: TextView get() = findViewById(R.id.tv_price)
val Activity.btn_pay: Button get() = findViewById(R.id.btn_pay)
