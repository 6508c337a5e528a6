/*
 * Asks the server for one-time codes and publishes each request's progress and result through one
 * LiveData: loading first, then success or error. generateOtp is resendOtp with retry count 0 and
 * action "generate", so both share the body and the posting path. setAppSignature must run before
 * a request for the signature to reach its body.
 */
package app.core.shared.ui.common.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import kotlinx.coroutines.launch
import shared.app.core.ui.base.Resource

/** The login sheet's OTP requests, their states as LiveData. */
class LoginBottomSheetActivityViewModel(private val dataManager: DataManager) : ViewModel() {
    private val generateOtp = MutableLiveData<Resource<GenerateOtpResponse>>()
    private var appSignature = ""

    fun getGenerateOtpLiveData(): LiveData<Resource<GenerateOtpResponse>> = generateOtp

    fun setAppSignature(signature: String) {
        appSignature = signature
    }

    fun getDataManager() = dataManager

    fun generateOtp(destination: String, orgId: Int, otpType: Int, isCallOtp: Boolean, eventType: String) =
        resendOtp(destination, orgId, otpType, isCallOtp, eventType, 0, "generate")

    fun resendOtp(destination: String, orgId: Int, otpType: Int, isCallOtp: Boolean, eventType: String?, retryCount: Int, action: String = "resend") {
        val body = mapOf("destination" to destination, "otpType" to otpType, "isCallOtp" to isCallOtp, "eventType" to eventType, "retryCount" to retryCount,
            "appSignature" to appSignature)
        // Set before the coroutine starts, so observers see loading at once. The coroutine later
        // replaces it on the main thread, since viewModelScope runs on the main dispatcher.
        generateOtp.value = Resource.loading()
        viewModelScope.launch {
            generateOtp.value = dataManager.resource { otp(action, orgId, body) }
        }
    }
}
