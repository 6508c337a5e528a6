/*
 * Builds the dialog in its constructor and reports the positive button and a cancel to the
 * listener with its requestId.
 */
package shared.app.core.ui.common.helpers.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A dialog with one positive button; cancelling counts as the negative answer. */
class LiveSessionStateHolder(
    context: Context, requestId: Int, icon: Int, title: String, message: String, positive: String,
    listener: Listener, enableCancel: Boolean, var isActioned: Boolean = false
) : AlertDialog(context) {

    interface Listener {
        fun onPositiveClick(requestId: Int)
        fun onNegativeClick(requestId: Int)
    }

    init {
        setIcon(icon)
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, positive) { _, _ ->
            isActioned = true
            listener.onPositiveClick(requestId)
        }
        setCancelable(enableCancel)
        // The positive button dismisses rather than cancels, so this never follows a positive
        // click; with enableCancel false, back cannot cancel.
        setOnCancelListener { listener.onNegativeClick(requestId) }
    }
}
