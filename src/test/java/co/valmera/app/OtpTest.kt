/*
 * Robolectric tests of the OTP step in LoginBottomSheetActivity against StubServer's OTP routes.
 * The dm field logs in and saves org settings whose country code, 91, shows in the sent-to text.
 * open() starts the screen with the credential, id and manual-typing extras, takes its first
 * fragment as OtpFragment, and waits in sent() until the view model reports the OTP generated.
 * code() reads the four digits from the server's inbox message for that address. verify() types a
 * code, submits it and returns the error label. result() reads the token and session id the screen
 * sets as its result.
 */
package co.valmera.app

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.core.shared.ui.common.login.LoginBottomSheetActivityViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.organization.OrgSettings
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.OtpFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.StubServer
import shared.app.core.ui.base.ResourceStatus
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OtpTest {
    /**
     * A field initialiser, so it runs again for every test, because JUnit makes a new instance per
     * test: each test gets a fresh server and settings before any screen opens.
     */
    private val dm = loginAs().apply { prefs.edit().putString(DataManager.PREF_ORG_SETTINGS, Gson().toJson(OrgSettings(OrgSettings.Data("91", 3)))).commit() }
    private val mobile = "9876543210"
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Kept so tests can take the open screen through pause, stop and resume.
     */
    private lateinit var screen: ActivityController<LoginBottomSheetActivity>

    private fun open(to: String = mobile, id: String? = "login", manual: Int = 1): OtpFragment {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginBottomSheetActivity::class.java)
            .putExtra("credentials", to).putExtra("id", id).putExtra("param_manual_otp", manual)
        // Returns only after sent() sees the OTP generated, so a code is already in the inbox.
        return (Robolectric.buildActivity(LoginBottomSheetActivity::class.java, intent).setup().also { screen = it }.get().supportFragmentManager.fragments[0] as OtpFragment).also(::sent)
    }

    private fun sent(f: OtpFragment) = waitFor {
        ViewModelProvider(f)[LoginBottomSheetActivityViewModel::class.java].getGenerateOtpLiveData().value?.status == ResourceStatus.SUCCESS
    }

    private fun message(to: String = mobile) = StubServer.call("GET otp/inbox", mapOf("to" to to)) as String

    private fun code(to: String = mobile) = Regex("\\d{4}").find(message(to))!!.value

    private fun OtpFragment.verify(otp: String) = otpBinding.run {
        etOtp.setText(otp)
        llVerifyOtp.performClick()
        tvErrorInfo.text.toString()
    }

    /**
     * Pairs the returned token with the session id, which is 0 when the extra is missing.
     */
    private fun OtpFragment.result() = shadowOf(requireActivity()).resultIntent.run { getStringExtra("param_otp_token") to getLongExtra("param_session_id", 0) }

    @Test
    fun mobileOtpIsTypedAndReturned() {
        val f = open()
        assertEquals("Enter the 4-digit code sent to +91-9876543210", f.otpBinding.tvOtpSentTo.text.toString())
        f.verify(code())
        // Session id 1 after the first send on a fresh server; after the resend in the last test
        // it is 2.
        assertEquals(code() to 1L, f.result())
    }

    @Test
    fun codeRules() {
        var f = open()
        // An empty code and a wrong five-digit code get different error texts.
        assertEquals("Enter the OTP", f.verify(""))
        assertEquals("Wrong OTP", f.verify("12345"))
        f.otpBinding.tvRetryViaCall.performClick()
        assertEquals("Not available", ShadowToast.getTextOfLatestToast())
        // A refused resend is offered again.
        idle(17)
        StubServer.reset()
        f.otpBinding.tvResendOtp.performClick()
        waitFor { f.otpBinding.tvResendOtp.visibility == View.VISIBLE }
        // With manual set to 0, typing a correct code is refused with a toast.
        open(manual = 0).verify(code())
        assertEquals("Typing the OTP is disabled", ShadowToast.getTextOfLatestToast())
        // E-mail codes can be typed; with no id the address is kept.
        f = open("asha@example.com", null, 0)
        assertEquals("Verify your e-mail", f.otpBinding.tvVerifyTitle.text.toString())
        f.verify(code("asha@example.com"))
        // With no id, the mobile preference ends up empty rather than missing.
        assertEquals("asha@example.com" to "", dm.prefs.getString(DataManager.PREF_EMAIL, null) to dm.prefs.getString(DataManager.PREF_MOBILE, null))
    }

    @Test
    fun resendAfterCountdownAndSmsFillsTheCode() {
        val f = open()
        val resend = f.otpBinding.tvResendOtp
        // Away and back: one timer, and no retry counted after the countdown.
        idle(5)
        screen.pause().stop().restart().start().resume()
        // Left and resumed at 5 s, the resend link is still hidden at 14 s; three more 3 s steps,
        // 23 s in all, show it.
        idle(9)
        assertEquals(View.INVISIBLE, resend.visibility)
        repeat(3) { idle(3); screen.pause().stop().restart().start().resume() }
        assertEquals(View.VISIBLE, resend.visibility)
        assertEquals(View.GONE, f.otpBinding.tvRetryLimitReached.visibility)
        resend.performClick()
        sent(f)
        // A successful SMS Retriever broadcast carrying the server's message fills the field and
        // completes the verification, as the result shows.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS)).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message()))
        idle()
        assertEquals(code(), f.otpBinding.etOtp.text.toString())
        assertEquals(code() to 2L, f.result())
    }
}
