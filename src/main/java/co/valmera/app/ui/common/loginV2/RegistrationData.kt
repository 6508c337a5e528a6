/*
 * Holds the values a sign-in or sign-up flow collects in one data record, passed whole between
 * steps; only the country list and user can be replaced later.
 */
package co.valmera.app.ui.common.loginV2

import androidx.annotation.Keep

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.signups.CountryResponse

import com.truecaller.android.sdk.TrueProfile

@Keep
data class RegistrationData (
    val enteredMobileNumberOrEmail: String,
    val otp: String? = null,
    val sessionId: Long? = null,
    val isEmailRequired: Int,
    val isParentLogin: Int,
    val logInType: Int,
    val isRetryViaCall: Int,
    val isMobileVerificationRequired: Int,
    val isStartedByGuest: Int,
    val trueCallerProfile: TrueProfile? = null,
    var countryResponse: ArrayList<CountryResponse>? = arrayListOf(),
    var user: UserBaseModel? = UserBaseModel(),
    val countryCode: String? = null
)
