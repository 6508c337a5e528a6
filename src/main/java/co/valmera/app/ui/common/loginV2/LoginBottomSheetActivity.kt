/*
 * Hosts one OtpFragment in the content area, built from the manual-OTP mode and event-type extras
 * (defaults YES and LOGIN). It hands the fragment the credentials once the window is attached. id
 * exposes the "id" extra.
 */
package co.valmera.app.ui.common.loginV2

import android.os.Bundle
import app.core.shared.utils.AnalyticsLogger.OtpEventType
import app.core.shared.utils.AnalyticsLogger.OtpMode
import co.valmera.app.ui.base.BaseActivity

/** OTP entry for the mobile number or e-mail in "credentials"; with an "id", the code is the result. */
class LoginBottomSheetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager already holds the fragment, so it is reused
        // instead of being added a second time.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? OtpFragment ?: OtpFragment.newInstance(
            intent.getIntExtra("param_manual_otp", OtpMode.YES.value), OtpEventType.valueOf(intent.getStringExtra("PARAM_OTP_EVENT_TYPE") ?: "LOGIN")
        ).also { supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        // The fragment takes credentials once shown: after the window is attached.
        window.decorView.post { fragment.receivedCredentials = intent.getStringExtra("credentials") }
    }

    fun id(): String? = intent.getStringExtra("id")
}
