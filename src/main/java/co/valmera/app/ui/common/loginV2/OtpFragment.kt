/*
 * Runs a four-digit verification-code screen for a phone number or an email address. Once a
 * destination arrives through receivedCredentials, setupViews asks the view model to generate a
 * code, and the generate LiveData drives a one-second resend countdown that ends by showing resend
 * links. The code can be typed and checked by verifyEnteredOtp, or it can arrive as a local
 * broadcast handled by SMSBroadcastReceiver; both paths end in verifyOtp. verifyOtp either returns
 * the token and session id as the hosting activity's result or hands them to the host's
 * OtpSubmitListener.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.shared.databinding.FragmentOtpBinding
import app.core.shared.ui.base.BaseFragment
import shared.app.core.ui.base.ResourceStatus
import app.core.shared.ui.common.login.LoginBottomSheetActivityViewModel
import app.core.shared.ui.common.login.OtpFragmentContract
import app.core.shared.ui.common.utils.dialog.HelpDialog
import app.core.shared.ui.common.utils.isEmail
import app.core.shared.ui.common.utils.isValid
import app.core.shared.ui.common.utils.setVerificationState
import app.core.shared.ui.common.utils.shake
import app.core.shared.ui.common.utils.visibleOrInvisible
import app.core.shared.utils.AnalyticsLogger.OtpEventType
import app.core.shared.utils.AnalyticsLogger.OtpMode
import app.core.shared.utils.AppSignatureHelper
import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.truecaller.android.sdk.TrueProfile
import j.o.x
import kotlin.properties.Delegates

class OtpFragment : BaseFragment(), OtpFragmentContract {

    private var activityId: String? = null
    private var mobileDescription: String? = null
    private var emailDescription: String? = null
    private var otpHeading: String? = null
    private var countryIso: String? = null
    private var eventType: String? = null
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause. onDestroy sets
     * it to null, so a later onResume registers nothing.
     */
    private var smsReceiver: SMSBroadcastReceiver? = null
    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    lateinit var otpBinding: FragmentOtpBinding
    // Seconds left before resending is offered
    private var resendCountdown = 16
    var handler: Handler? = null
        private set
    /**
     * Non-null while a countdown tick is pending, or when updateResendTimer's visibility check
     * stopped the chain. onStop reads it to decide whether onStart resumes the timer.
     */
    private var resendRunnable: Runnable? = null
    private val resendHandler = Handler()
    /**
     * Set from the generate response and passed on with the entered code. It stays 0 until a
     * generation succeeds.
     */
    private var sessionId: Long = 0
    /**
     * Counts finished countdowns. It is compared with retryLimit in updateResendViews and sent
     * with each resend or call request.
     */
    private var retryCount: Int = 0
    var isCallOtp = false
    /**
     * Starts as YES, then is replaced by the fragment argument and by any valid value in a
     * generate response. A value of NO blocks typed mobile codes in verifyEnteredOtp.
     */
    private var manualOtp = OtpMode.YES.value
    /**
     * 0 marks a mobile code and 1 an email code, as set in setupViews and handlePhoneOrEmail.
     */
    private var otpType: Int = 0

    private var resendOnStart: Boolean = false


    private var actionListener: OtpActionListener? = null
    private var submitListener: OtpSubmitListener? = null

    private var destination: String? = null

    /**
     * Each assignment runs handlePhoneOrEmail, which drops the value unless the fragment is added
     * and visible.
     */
    var receivedCredentials: String? by Delegates.observable(null) { _, _, newValue -> handlePhoneOrEmail(newValue) }

    private var mobileOtp = false
    private var emailOtp = false
    private val otpMode = OtpMode.NO.value
    /**
     * Replaced by the organisation's retry count in setupViews when settings are available.
     */
    private var retryLimit = OtpMode.NO.value


    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        // Runs on each edit, so the verify button tracks whether the field holds any text.
        override fun afterTextChanged(s: Editable) {
            updateVerifyButtonState()
        }
    }

    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        /**
         * Expects the code in the "PARAM_SMS" extra. A broadcast without it, or with a null value,
         * only prompts the user to enter the code.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("PARAM_SMS")) {
                val smsText = intent.getStringExtra("PARAM_SMS")
                if (smsText != null) {
                    deliverSms(smsText)
                    return
                }
            }
            showMessage(R.string.please_enter_otp)
        }
    }

    interface OtpActionListener {
        fun onSmsOtpSelected()
        fun onCallOtpSelected()
    }

    interface OtpSubmitListener {
        fun onOTPSubmit(data: String? = "", otp: String? = "", otpType: Int, sessionId: Long = -1, isCallOtp: Boolean = false, profile: TrueProfile? = null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        otpBinding = FragmentOtpBinding.inflate(inflater, container, false)
        val rootView = otpBinding.root
        injectDependencies()
        viewModel = ViewModelProvider(this, vmFactory)[LoginBottomSheetActivityViewModel::class.java]
        // The observer is bound to viewLifecycleOwner and attached before setupViews can send the
        // first generate request.
        observeViewModel()
        // Read before setupViews, which needs eventType before it can request a code.
        arguments?.apply {
            manualOtp = getInt("param_manual_otp")
            eventType = getString("PARAM_OTP_EVENT_TYPE")
        }
        setupViews(rootView)

        smsReceiver = SMSBroadcastReceiver()
        return rootView
    }

    private fun injectDependencies() {
        getFragmentComponent().inject(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        smsReceiver = null
    }

    override fun onPause() {
        super.onPause()
        if (smsReceiver != null) LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(smsReceiver!!)
    }

    override fun onResume() {
        super.onResume()
        // Skipped entirely once onDestroy has cleared smsReceiver, including the SMS Retriever
        // start.
        smsReceiver?.let {
            startSmsRetriever()
            // Local intents on "INTENT_FILTER_SMS" reach the receiver only between onResume and
            // onPause.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(it, IntentFilter("INTENT_FILTER_SMS"))
        }

    }


    /**
     * The pending tick is cancelled here, and onStart restarts the timer from the value that
     * remains, if it was still running.
     */
    override fun onStop() {
        super.onStop()
        if (resendRunnable != null) resendHandler.removeCallbacks(resendRunnable!!)
        resendOnStart = resendRunnable != null
    }

    override fun onStart() {
        super.onStart()
        // The resumed countdown always shows the resend-code wording, because false is passed
        // whatever mode it ran in before.
        if (resendOnStart) {
            resendOnStart = false
            startResendTimer(false)
        }
    }

    fun observeViewModel() {
        viewModel.getGenerateOtpLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceStatus.LOADING -> {
                    // When offline, only the toast is shown and the resend views are left as they
                    // were.
                    if (!isNetworkConnected()) {
                        showToast(R.string.no_internet_error)
                        return@observe
                    }
                    // false hides the resend links, and the call links when enabled, while the
                    // request is in flight.
                    updateResendViews(false)
                    showToast(R.string.lbl_otp_generate_msg)
                }
                ResourceStatus.SUCCESS -> {
                    it.data?.run {
                        handleOtpResponse(this)
                    }
                    resetResendCount(false)
                    startResendTimer(false)
                }

                ResourceStatus.ERROR -> {
                    showError(it.error?.localizedMessage)
                    showToast(R.string.otp_generate_error)
                    // The resend links return so the user can try again.
                    updateResendViews(true)
                }
            }
        }

    }

    fun handleOtpResponse(response: GenerateOtpResponse) {
        sessionId = response.getSessionId()
        // manualOtp is overridden only when isValid accepts the response value. Otherwise the
        // fragment argument stands.
        if (isValid(response.isManualOtp()))
            manualOtp = response.isManualOtp()
    }


    override fun setupViews(rootView: View?) {
        setClickListeners()
        viewModel.setAppSignature(appSignature())

        otpBinding.etOtp.requestFocus()
        otpBinding.etOtp.setText("")
        otpBinding.tvRetryLimitReached.visibility = View.GONE
        retryCount = 0
        otpBinding.llVerifyOtp.setVerificationState(false)
        otpBinding.llVerifyOtp.setupMessage(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
        // Before any destination arrives, both flags are false, so otpType starts at 1.
        otpType = if (!mobileOtp) 1 else 0

        // If org settings are missing, these fields keep their earlier values.
        with(viewModel.getDataManager().getOrgSettings()?.getData()) {
            this?.let {
                countryIso = it.getCountryISO()
                retryLimit = it.getRetryOtpCount()
                mobileDescription = it.getOtpDescriptionForMobile()
                emailDescription = it.getOtpDescriptionForEmail()
                otpHeading = it.getOtpHeading()
            }
        }


        if (mobileOtp || emailOtp) {
            // For example, countryIso "91" and destination "9876543210" give "+91-9876543210"
            // inside a black font tag. An email is shown as given.
            val boldText = "<font color='#000000'>" +
                    (if (mobileOtp) ("+$countryIso-$destination") else destination) + "</font>"

            // The flag form of Html.fromHtml exists only from API 24. Older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvOtpSentTo.text = (Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, boldText), Html.FROM_HTML_MODE_LEGACY))
            } else {
                otpBinding.tvOtpSentTo.text = (Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, boldText)))
            }

            if (mobileOtp) otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_mobile_number)
            else otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_email_address)
        }

        // On the first call from onCreateView, destination is null unless handlePhoneOrEmail
        // already set it, so no request is sent then.
        destination?.let {
            eventType?.let { type ->
                viewModel.generateOtp(it, organizationId, otpType, false, type)
            }
        }

        otpBinding.etOtp.apply {
            // setupViews can run several times, so removing the watcher before adding it keeps
            // exactly one attached.
            removeTextChangedListener(textWatcher)
            addTextChangedListener(textWatcher)
        }
    }

    private fun handlePhoneOrEmail(value: String?) {
        if (isAdded && isVisible) {
            destination = value
            // isEmail decides the mode. Anything that is not an email is treated as a mobile
            // number.
            emailOtp = isEmail(destination)
            if (emailOtp) otpType = 1
            mobileOtp = !emailOtp
            // Re-running setupViews clears the field, resets retryCount and the verify button, and
            // requests a code for the new destination.
            setupViews(null)
        }
    }


    fun setClickListeners() {
        otpBinding.tvResendOtp.setOnClickListener {
            resendOtp()
        }
        otpBinding.etOtp.setOnClickListener { e ->
            e.requestFocus()
        }
        otpBinding.llVerifyOtp.setOnClickListener {
            verifyEnteredOtp()
        }
        otpBinding.tvRetryViaCall.setOnClickListener {
            requestCallOtp()
        }

        otpBinding.tvHelp.setOnClickListener {
            showOtpHelpDialog()
        }
    }

    fun showOtpHelpDialog() {
        // Either text can still be null if org settings were missing.
        val message = if (emailOtp) emailDescription else mobileDescription
        HelpDialog(requireContext(), message, otpHeading).show()

    }

    fun verifyEnteredOtp() {
        // Manual entry is blocked only for mobile OTPs (otpType 0) when manualOtp is NO. Email
        // codes can always be typed.
        if (manualOtp == OtpMode.NO.value && otpType == 0) {
            showToast(R.string.manual_entry_otp_has_been_disabled_by_app_owner)
            return
        }

        val otp: String = otpBinding.etOtp.text.toString()
        // Exactly four characters are accepted. For example, "" shows please_enter_valid_otp and
        // "12345" shows wrong_otp; digits are not checked here.
        if (otp.isNotEmpty() && otp.length == 4) {
            // Zero makes the next pending countdown tick end the countdown, counting a retry and
            // showing the resend views.
            resendCountdown = 0
            verifyOtp(otp)
        } else {
            otpBinding.tvErrorInfo.visibility = View.VISIBLE

            if (otp.isEmpty()) otpBinding.tvErrorInfo.text = getString(R.string.please_enter_valid_otp)
            else otpBinding.tvErrorInfo.text = getString(R.string.wrong_otp)

            otpBinding.tvErrorInfo.shake()
            // These links stay hidden during the error. resetErrorState restores them after 2000
            // ms only if the countdown has ended.
            otpBinding.tvResendOtp.visibility = View.GONE
            otpBinding.tvRetryViaCall.visibility = View.GONE
            otpBinding.viewCallDivider.visibility = View.GONE
            Handler().postDelayed({ resetErrorState() }, 2000)
        }
    }

    fun updateVerifyButtonState() {
        if (otpBinding.etOtp.text.toString().isNotEmpty()) otpBinding.llVerifyOtp.setVerificationState(true)
        else otpBinding.llVerifyOtp.setVerificationState(false)
    }

    fun verifyOtp(otp: String) {
        handler?.removeCallbacksAndMessages(null)
        hideKeyboard()
        // The cast yields null for any other host activity, which leads to the listener path
        // below.
        val activity = activity as? LoginBottomSheetActivity
        activityId = activity?.id()

        // With an activity id, the token and session id go back as RESULT_OK extras and the host
        // finishes; nothing is sent from here.
        if (activityId != null) {
            val bundle = Bundle().apply {
                putString("param_otp_token", otp)
                putLong("param_session_id", sessionId)
            }
            val intent = Intent().apply {
                putExtras(bundle)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        } else {
            if (emailOtp) otpBinding.llVerifyOtp.setupMessage(true, getString(R.string.verifying_email))
            else otpBinding.llVerifyOtp.setupMessage(true, getString(R.string.verifying_mobile_no))

            // Stores the destination as mobile or email and blanks the other, then hands the code
            // to the host's listener. Without a destination, nothing is submitted.
            destination?.let { value ->
                if (mobileOtp) {
                    viewModel.getDataManager().setUserMobile(value)
                    viewModel.getDataManager().setUserEmail("")
                } else {
                    viewModel.getDataManager().setUserMobile("")
                    viewModel.getDataManager().setUserEmail(value)
                }
                submitListener?.onOTPSubmit(value, otp, otpType, sessionId, isCallOtp)
                // Restores the verify label after 800 ms, whatever the listener does.
                Handler().postDelayed({ resetVerifyButton() }, 800)
            }
        }
    }


    fun requestCallOtp() {
        // A call request is sent only when otpMode is YES, and it carries the current retryCount.
        if (otpMode == OtpMode.YES.value) {
            destination?.let {
                viewModel.resendOtp(it, organizationId, otpType, true, eventType, retryCount)
            }
        } else {
            showMessage(R.string.this_feature_not_available)
        }
    }


    private fun resetVerifyButton() {
        if (isAdded || isVisible) otpBinding.llVerifyOtp.setupMessage(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
    }

    override fun onVerifyAction() {
        // If the host does not implement OtpActionListener, nothing happens.
        if (isCallOtp)
            actionListener?.onCallOtpSelected()
        else
            actionListener?.onSmsOtpSelected()
    }

    fun resendOtp() {
        // The link stays hidden until updateResendViews shows it again.
        otpBinding.tvResendOtp.visibility = View.GONE

        destination?.let {
            viewModel.resendOtp(it, organizationId, otpType, false, eventType, retryCount)

        }
    }

    private fun updateResendTimer(isCallOtp: Boolean) {
        // If the fragment is not added and visible, the chain stops here. resendRunnable stays
        // set, so onStop and onStart can resume it.
        if (isAdded && isVisible) {
            // Reaching zero ends the chain. Clearing resendRunnable stops onStart from resuming
            // it, retryCount rises and the resend links show.
            if (resendCountdown <= 0) {
                resendRunnable = null
                retryCount++
                updateResendViews(true)
            } else {
                otpBinding.tvResendTimer.visibility = View.VISIBLE
                otpBinding.tvResendTimer.setTextColor(resources.getColor(R.color.gray100))

                if (isCallOtp) otpBinding.tvResendTimer.text = getString(R.string.retry_via_call_in_seconds, resendCountdown.toString())
                else otpBinding.tvResendTimer.text = getString(R.string.resend_code_in, resendCountdown.toString())
                startResendTimer(isCallOtp)
            }
        }
    }

    fun updateResendViews(resetVisibility: Boolean) {
        // For example, with retryLimit 3, the third finished countdown makes retryCount 3 and
        // shows the limit label. Only setupViews hides it again.
        if (retryCount >= retryLimit) otpBinding.tvRetryLimitReached.visibility = View.VISIBLE
        if (resetVisibility) otpBinding.tvResendTimer.visibility = View.GONE

        otpBinding.tvResendOtp.visibility = visibleOrInvisible(resetVisibility)
        if (otpMode == OtpMode.YES.value) {
            otpBinding.tvRetryViaCall.visibility = visibleOrInvisible(resetVisibility)
            otpBinding.viewCallDivider.visibility = visibleOrInvisible(resetVisibility)
        }
    }

    /**
     * Trace after a successful generate: resetResendCount sets 16 and this call makes it 15. Each
     * tick shows the value (15, 14, ... 1) and calls back here. After the tick showing 1 the count
     * becomes 0, and the next tick, about 16 seconds after success, shows the resend views.
     */
    fun startResendTimer(isCallOtp: Boolean) {
        resendCountdown--
        resendRunnable?.let { resendHandler.removeCallbacks(it) }
        resendRunnable = Runnable { updateResendTimer(isCallOtp) }
        resendHandler.postDelayed(resendRunnable!!, 1000)
    }

    fun resetResendCount(showCounter: Boolean) {
        // Restores the start value the countdown decrements from.
        resendCountdown = 16
    }

    fun appSignature(): String {
        // The signature from AppSignatureHelper goes through x.G, and setupViews hands the result
        // to the view model.
        return x.G(AppSignatureHelper(requireContext()).appSignature)
    }


    fun startSmsRetriever() {
        // Success and failure are only logged here. Codes enter the screen through
        // SMSBroadcastReceiver.
        val client = SmsRetriever.getClient(requireActivity())
        val task = client.startSmsRetriever()
        task.addOnSuccessListener(::onSmsSuccess)
        task.addOnFailureListener(::onSmsFailure)
    }

    private fun onSmsFailure(it: Exception) {
        Log.d("SMS", "failure")
    }

    private fun onSmsSuccess(void: Void?) {
        Log.e("SMS", "success")
    }

    fun deliverSms(smsText: String) {
        // Unlike verifyEnteredOtp, this path skips the manual-entry and four-character checks and
        // verifies the text as received.
        otpBinding.etOtp.setText(smsText)
        verifyOtp(smsText)
    }

    private fun resetErrorState() {
        otpBinding.tvErrorInfo.visibility = View.GONE
        // The resend and call links return only once the countdown is over.
        if (resendCountdown <= 0) {
            if (otpMode == OtpMode.YES.value) {
                otpBinding.tvRetryViaCall.visibility = View.VISIBLE
                otpBinding.viewCallDivider.visibility = View.VISIBLE
            }
            otpBinding.tvResendOtp.visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each cast gives null when the host does not implement that interface. Calls go through
        // ?., so they are then skipped.
        actionListener = context as? OtpActionListener
        submitListener = context as? OtpSubmitListener
    }

    companion object Factory {
        /**
         * The argument keys must match those read in onCreateView.
         */
        fun newInstance(manualOtp: Int, otpEventType: OtpEventType): OtpFragment {
            val fragment = OtpFragment()
            Bundle().apply {
                putInt("param_manual_otp", manualOtp)
                putString("PARAM_OTP_EVENT_TYPE", otpEventType.eventType)
                fragment.arguments = this
            }
            return fragment
        }
    }
}
