/*
 * isManualOtp returns the raw mode number, where -1 means unset.
 */
package co.valmera.app.data.model.login_signup_otp

class GenerateOtpResponse(private val sessionId: Long = 0, private val manualOtp: Int = -1) {
    fun getSessionId() = sessionId
    fun isManualOtp() = manualOtp
}
