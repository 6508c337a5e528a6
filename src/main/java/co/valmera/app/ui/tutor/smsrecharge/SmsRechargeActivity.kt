/*
 * Lets a user buy SMS units or live-stream hours, chosen by the "live" intent extra, and pay for
 * them through CommonOnlinePayActivity. onCreate attaches the presenter and asks it for the
 * matching details. It answers through onSmsDetails or onLiveStreamDetails, which store the
 * response and reset the form. The preset and clear buttons then edit tv_sms_units, and each edit
 * recomputes the subtotal, tax and total from the stored details. Pay checks the units and starts
 * the payment screen with request code 6009 and an amount 100 times the displayed total. That
 * screen's result hands the payment id, amount and units to the presenter, whose success callbacks
 * close this screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import shared.app.core.ui.common.helpers.StringUtils
import co.valmera.app.utils.AmountFormatter
import shared.app.core.utils.DeeplinkNavigator
import java.util.Locale
import kotlin.math.roundToLong
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_sms_recharge.*

class SmsRechargeActivity : BaseActivity(), MvpView {

    // Set by injectDependencies in onCreate; reading it before then makes lateinit throw.
    @Inject
    lateinit var presenter: MvpPresenter<MvpView>

    // Assigned only in showSmsDetails, so it stays null until the SMS details response arrives,
    // and the SMS summary and presets return early while it is null.
    var smsDetails: SmsDetailsModel.SmsDetailsData? = null
    // Assigned only in showLiveStreamDetails; the live summary and presets return early while it
    // or its data is null.
    var liveStreamData: LiveStreamResponseModel? = null

    // Read once from the "live" extra (false when absent) and fixes, for the screen's whole life,
    // which toolbar title, fetch, price rules and recharge call are used.
    var isLive: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)
        // Runs after setContentView and before the first presenter call below, which would
        // otherwise hit the uninitialized lateinit field.
        injectDependencies()
        if (presenter.shouldRedirectToSupport()) {
            presenter.getOrganizationDetails()?.helpAndSupport?.deeplink?.let {
                DeeplinkNavigator.openDeeplink(this, it, presenter.getCurrentUser().type)
            }
            // The screen closes even when the organization has no help deeplink, in which case
            // nothing else opens.
            finish()
        } else {
            isLive = intent.getBooleanExtra("live", false)
            setupListeners()
            if (presenter.hasRechargePermission()) {
                if (isLive) {
                    presenter.fetchLiveStreamDetails()
                } else {
                    presenter.fetchSmsDetails()
                }
            } else {
                // Without permission nothing is fetched and the screen closes right after the
                // toast.
                showToast(getString(R.string.no_permission))
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the onAttach call in injectDependencies.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar(isLive: Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isLive) {
            supportActionBar!!.setTitle(getString(R.string.recharge_live))
        } else {
            supportActionBar!!.setTitle(getString(R.string.sms_recharge_header))
        }
    }

    fun setupListeners() {
        setupToolbar(isLive)
        // Each preset adds to the current units rather than replacing them. Tapped before the
        // details response has arrived, it does nothing.
        tv_min_sms.setOnClickListener {
            if (isLiveMode()) {
                // Example: with 5 units already entered and minimumLive 2, the field becomes 7.
                tv_sms_units.text = (getSmsUnits() + (liveStreamData?.data?.minimumLive ?: return@setOnClickListener)).toString()
                updateLiveSummary()
            } else {
                tv_sms_units.text = (getSmsUnits() + (smsDetails ?: return@setOnClickListener).minimumSMS).toString()
                updateSmsSummary()
            }
        }
        tv_min_sms_2x.setOnClickListener {
            if (isLiveMode()) {
                tv_sms_units.text = (getSmsUnits() + (liveStreamData?.data?.minimumLive ?: return@setOnClickListener) * 2).toString()
                updateLiveSummary()
            } else {
                tv_sms_units.text = (getSmsUnits() + (smsDetails ?: return@setOnClickListener).minimumSMS * 2).toString()
                updateSmsSummary()
            }
        }
        tv_min_sms_5x.setOnClickListener {
            if (isLiveMode()) {
                tv_sms_units.text = (getSmsUnits() + (liveStreamData?.data?.minimumLive ?: return@setOnClickListener) * 4).toString()
                updateLiveSummary()
            } else {
                tv_sms_units.text = (getSmsUnits() + (smsDetails ?: return@setOnClickListener).minimumSMS * 5).toString()
                updateSmsSummary()
            }
        }
        tv_clear.setOnClickListener {
            // Null text counts as 0 units in getSmsUnits, so the summary redraws as zeros and the
            // clear label turns to the secondary colour.
            tv_sms_units.text = null
            if (isLiveMode()) {
                updateLiveSummary()
            } else {
                updateSmsSummary()
            }
        }

        btn_pay.setOnClickListener {
            if (getSmsUnits() == 0L) {
                showError(R.string.select_non_zero_value)
            } else {
                if (isLiveMode()) {
                    // The floor is the debt plus one minimum pack, e.g. negativeCredits 3 and
                    // minimumLive 2 give 5, so 4 units are rejected.
                    val minimumCredits = (liveStreamData?.data?.negativeCredits?.toLong() ?: 0L) + liveStreamData?.data?.minimumLive!!
                    Log.d("mincredits", minimumCredits.toString())
                    if (getSmsUnits() < minimumCredits) {
                        showErrorMessage(getString(R.string.minimun_recharge_should_be_of, minimumCredits))
                    } else {
                        // Live prices are in whole currency units. The subtotal is rounded before
                        // tax, then the total is multiplied by 100 and rounded, e.g. 5 × 10.5 = 52.5,
                        // tax 18% adds 9.45, total 61.95 and amount 6195.
                        var rupees = roundToTwoDecimals(getSmsUnits() * liveStreamData?.data?.perLiveCost!!)
                        rupees += roundToTwoDecimals(liveStreamData?.data?.tax!! * rupees / 100)
                        openPayment((rupees * 100).roundToLong(), getSmsUnits(), "Live Recharge")
                    }
                } else {
                    // Unlike updateSmsSummary, this does not divide by 100. For 100 units at
                    // perSmsCost 25 with 18% tax, it gives 2500 + 450 = 2950, while the summary
                    // shows 25 + 4.5 = 29.5.
                    val rupees = getSmsUnits() * smsDetails!!.perSmsCost
                    val total = rupees + roundToTwoDecimals(smsDetails?.tax!! * rupees / 100)
                    // toLong drops any fraction rather than rounding it.
                    openPayment(total.toLong(), getSmsUnits(), "SMS Recharge")
                }
            }
        }
    }

    // Reads the units straight from the text field; empty or null text counts as 0, and text that
    // is not a whole number makes toLong throw.
    fun getSmsUnits(): Long {
        return if (TextUtils.isEmpty(tv_sms_units.text))
            0
        else
            tv_sms_units.text.toString().toLong()
    }

    fun isLiveMode(): Boolean {
        return isLive
    }

    // Rounds to two decimals; Locale.US keeps the digits parseable in any locale
    fun roundToTwoDecimals(value: Float): Float {
        val string = String.format(Locale.US, "%.2f", value)
        return string.replace(",", ".").toFloat()
    }

    fun updateSmsSummary() {
        tv_total_sms.text = getSmsUnits().toString()
        // Dividing by 100 makes this shown subtotal one hundredth of the value btn_pay sends as
        // the amount.
        var rupees = getSmsUnits() * (smsDetails ?: return).perSmsCost / 100
        var tax = roundToTwoDecimals((smsDetails?.tax!! * rupees) / 100)

        tv_subtotal_sms.text = AmountFormatter.getInstance().format(rupees.toString())
        tv_gst_sms.text = AmountFormatter.getInstance().format(tax.toString())
        tv_price.text = AmountFormatter.getInstance().format((rupees + tax).toString())


        // Shows the unrounded sum here, unlike updateLiveSummary, which rounds the total again
        // before showing it on the button.
        btn_pay.text = getString(R.string.recharge_for, presenter.getDataManager().getCurrencySymbol(), rupees + tax)


        if (getSmsUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    fun updateLiveSummary() {
        tv_total_sms.text = getSmsUnits().toString()
        var rupees = getSmsUnits() * (liveStreamData?.data?.perLiveCost ?: return)
        var roundedRupees = roundToTwoDecimals(rupees)
        // Tax is taken on the already rounded subtotal, the same order the pay handler uses for
        // live recharges.
        var tax = roundToTwoDecimals(liveStreamData?.data?.tax!! * roundedRupees / 100)

        tv_subtotal_sms.text = AmountFormatter.getInstance().format(roundedRupees.toString())
        tv_gst_sms.text = AmountFormatter.getInstance().format(tax.toString())
        tv_price.text = AmountFormatter.getInstance().format((roundedRupees + tax).toString())

        // Example: 3 units at perLiveCost 10.5 give 31.5, 18% tax adds 5.67, and the button shows
        // 37.17.
        var roundedAmount = roundToTwoDecimals(roundedRupees + tax)
        btn_pay.text = getString(R.string.recharge_for, presenter.getDataManager().getCurrencySymbol(), roundedAmount)


        if (getSmsUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    override fun onSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {
        showSmsDetails(smsDetails)
    }

    fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {
        this.smsDetails = smsDetails
        tv_sms_left_text.text = getString(R.string.sms_left)
        tv_sms_left.text = smsDetails!!.smsLeft.toString()
        tv_min_sms.text = String.format("+ %d", smsDetails.minimumSMS)
        tv_min_sms_2x.text = String.format("+ %d", (2 * smsDetails.minimumSMS))
        tv_min_sms_5x.text = String.format("+ %d", (5 * smsDetails.minimumSMS))
        tv_note.text = smsDetails.text
        // Resets every figure and empties the units, so nothing carries over from an earlier
        // response; updateSmsSummary then redraws from zero units.
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)
        totalText.text = resources.getString(R.string.total_sms)
        // The GST row and its percentage label appear only for a positive tax; otherwise the row
        // is removed from the layout.
        if (smsDetails.tax!! > 0) {
            llGst.visibility = View.VISIBLE
            gstText.text = getString(R.string.gst_percent, smsDetails.tax)
        } else {
            llGst.visibility = View.GONE
        }
        updateSmsSummary()
    }

    override fun onSmsRechargeSuccess() {
        showToast(getString(R.string.sms_recharge_success))
        // An empty result intent with RESULT_OK tells the caller that the SMS recharge completed.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onLiveStreamDetails(liveStreamData: LiveStreamResponseModel) {
        showLiveStreamDetails(liveStreamData)
    }

    fun showLiveStreamDetails(liveStreamDetails: LiveStreamResponseModel) {
        this.liveStreamData = liveStreamDetails
        tv_sms_left_text.text = getString(R.string.duration_left)
        tv_sms_left.text = liveStreamDetails.data?.durationLeft
        tv_min_sms.text = String.format("+ %d", liveStreamDetails.data?.minimumLive)
        tv_min_sms_2x.text = String.format("+ %d", (2 * liveStreamDetails.data?.minimumLive!!))
        tv_min_sms_5x.text = String.format("+ %d", (4 * liveStreamDetails.data?.minimumLive!!))
        tv_note.text = liveStreamDetails.data?.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)
        totalText.text = resources.getString(R.string.total_duration_in_hrs)
        val data = liveStreamDetails.data
        // When data or tax is null, the GST row keeps whatever visibility it already had.
        if (data != null) {
            val tax = data.tax
            if (tax != null) {
                // Passes whether the tax is positive to StringUtils.getVisibility for the GST row,
                // and sets the percentage text only in that case.
                llGst.visibility = StringUtils.getVisibility(tax > 0)
                if (tax > 0) {
                    gstText.text = getString(R.string.gst_percent, tax)
                }
            }
        }
        updateLiveSummary()
    }

    override fun onLiveStreamRechargeSuccess() {
        showToast(getString(R.string.live_stream_recharge_success))
        // Same result contract as the SMS success path, for the live recharge.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    // Sends the amount as a long, the unit count as a string id and a label naming the recharge
    // kind; request code 6009 is matched in onActivityResult.
    fun openPayment(amount: Long, id: Long, idLabel: String) {
        Log.d("amount", amount.toString())
        startActivityForResult(
            Intent(this, CommonOnlinePayActivity::class.java).putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", id.toString())
                .putExtra("PARAM_ID_LABEL", idLabel),
            6009
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored, so the form stays as it was.
        if ((requestCode == 6009) && (resultCode == Activity.RESULT_OK)) {
            val paymentId = data?.getStringExtra("PARAM_RAZORPAY_ID")
            // Without a payment id no recharge call is made and only an error is shown.
            if (data == null || paymentId == null) {
                showError(R.string.error_occured)
                return
            }
            // Uses the returned id when it parses as a number, and otherwise falls back to the
            // units now in the field.
            val rechargeId = data.getStringExtra("PARAM_ID")?.toLongOrNull() ?: getSmsUnits()
            if (isLive) {
                // A result without PARAM_AMOUNT passes 0 as the amount.
                presenter.rechargeLiveStream(paymentId, data.getLongExtra("PARAM_AMOUNT", 0L), rechargeId)
            } else {
                presenter.rechargeSms(paymentId, data.getLongExtra("PARAM_AMOUNT", 0L), rechargeId)
            }
        }
    }
}
