// Hand-written in place of the view-binding class generated for layout fragment_otp.
package app.core.shared.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.core.shared.ui.common.utils.VerifyButton
import co.valmera.app.R

class FragmentOtpBinding(val root: View) {
    /**
     * Typed lookup shared by every field below. The type argument comes from each field's declared
     * type, so one helper serves TextView, EditText and VerifyButton alike.
     */
    private fun <T : View> v(id: Int): T = root.findViewById(id)
    /**
     * All fields are looked up once, when the binding is built, so root must already hold the
     * fragment_otp views.
     */
    val tvVerifyTitle: TextView = v(R.id.tvVerifyTitle)
    val tvOtpSentTo: TextView = v(R.id.tvOtpSentTo)
    val etOtp: EditText = v(R.id.etOtp)
    val tvErrorInfo: TextView = v(R.id.tvErrorInfo)
    /**
     * llVerifyOtp is typed as VerifyButton, so the view under that id must be a VerifyButton or
     * the cast fails.
     */
    val llVerifyOtp: VerifyButton = v(R.id.llVerifyOtp)
    val tvResendTimer: TextView = v(R.id.tvResendTimer)
    val tvResendOtp: TextView = v(R.id.tvResendOtp)
    val viewCallDivider: View = v(R.id.viewCallDivider)
    val tvRetryViaCall: TextView = v(R.id.tvRetryViaCall)
    val tvRetryLimitReached: TextView = v(R.id.tvRetryLimitReached)
    val tvHelp: TextView = v(R.id.tvHelp)

    companion object {
        // With attach true, LayoutInflater returns parent itself, so root is then parent and the
        // lookups search through it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentOtpBinding(inflater.inflate(R.layout.fragment_otp, parent, attach))
    }
}
