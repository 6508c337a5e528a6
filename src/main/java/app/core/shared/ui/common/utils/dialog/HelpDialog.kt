/*
 * A plain alert with the given title and message. Its single OK button has an empty handler,
 * because AlertDialog dismisses itself when a button is pressed.
 */
package app.core.shared.ui.common.utils.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The organisation's OTP help. */
class HelpDialog(context: Context, message: String?, heading: String?) : AlertDialog(context) {
    init {
        setTitle(heading)
        setMessage(message)
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> }
    }
}
