/*
 * The organisation's OTP settings, read from preferences: country code, number of OTP retries
 * allowed, help texts for mobile and e-mail, and their heading. Every parameter has a default, so
 * a missing entry reads as null, or as 0 for the retry count.
 */
package co.valmera.app.data.model.organization

/** The organisation's OTP settings, as the login saved them. */
class OrgSettings(private val data: Data? = null) {
    fun getData() = data

    class Data(
        private val countryISO: String? = null, private val retryOtpCount: Int = 0, private val otpDescriptionForMobile: String? = null,
        private val otpDescriptionForEmail: String? = null, private val otpHeading: String? = null
    ) {
        fun getCountryISO() = countryISO
        fun getRetryOtpCount() = retryOtpCount
        fun getOtpDescriptionForMobile() = otpDescriptionForMobile
        fun getOtpDescriptionForEmail() = otpDescriptionForEmail
        fun getOtpHeading() = otpHeading
    }
}
