/*
 * Small helpers for the OTP screen: telling an e-mail address from a number, mapping a flag to
 * visibility, a horizontal shake, and the verify button's look and busy state.
 */
package app.core.shared.ui.common.utils

import android.content.Context
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.AppCompatTextView

fun isEmail(value: String?) = value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches()

/** A mode the server set (-1: none). */
fun isValid(value: Int) = value >= 0

fun visibleOrInvisible(visible: Boolean) = if (visible) View.VISIBLE else View.INVISIBLE

/**
 * Moves the view 12 pixels across and back over 400 ms; CycleInterpolator(4f) makes the movement
 * repeat in four cycles.
 */
fun View.shake() = startAnimation(TranslateAnimation(0f, 12f, 0f, 0f).apply { duration = 400; interpolator = CycleInterpolator(4f) })

fun VerifyButton.setVerificationState(ready: Boolean) {
    alpha = if (ready) 1f else 0.5f
}

class VerifyButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setupMessage(busy: Boolean, message: String, icon: Int = 0) {
        text = message
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        isEnabled = !busy
    }
}
