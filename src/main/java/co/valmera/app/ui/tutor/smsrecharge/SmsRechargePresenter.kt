/*
 * Every fetch and recharge goes through request, which shows loading, runs one Api call on a
 * main-thread scope, then either reports the error or hands the data to the matching view
 * callback. The view may be null at any step, and then results are dropped. onDetach cancels the
 * scope for good, so requests launched after it never run.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.Api
import co.valmera.app.data.DataManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Fetches the SMS or live-stream details and sends paid recharges to the server. */
class SmsRechargePresenter<V : MvpView>(private val dataManager: DataManager) : MvpPresenter<V> {

    private var view: V? = null
    private val scope = MainScope()
    /**
     * Falls back to 0 when there are no organization details, and the request is still sent with
     * that id.
     */
    private val orgId get() = getOrganizationDetails()?.id ?: 0

    override fun onAttach(view: V) {
        this.view = view
    }

    override fun onDetach() {
        view = null
        scope.cancel()
    }

    override fun getDataManager() = dataManager

    override fun getCurrentUser() = dataManager.getLoggedInUser()

    override fun getOrganizationDetails() = dataManager.getOrganizationDetails()

    /**
     * Only an explicit true counts; missing details, support settings or redirect all give false.
     */
    override fun shouldRedirectToSupport() = getOrganizationDetails()?.helpAndSupport?.redirect == true

    override fun hasRechargePermission() = getCurrentUser().rechargePermission

    override fun fetchSmsDetails() = request({ getSmsDetails(orgId) }) { view?.onSmsDetails(it.data) }

    override fun fetchLiveStreamDetails() = request({ getLiveStreamDetails(orgId) }) { view?.onLiveStreamDetails(it) }

    override fun rechargeSms(paymentId: String, amount: Long, units: Long) =
        request({ rechargeSms(orgId, mapOf("paymentId" to paymentId, "amount" to amount, "units" to units)) }) { view?.onSmsRechargeSuccess() }

    override fun rechargeLiveStream(paymentId: String, amount: Long, units: Long) =
        request({ rechargeLiveStream(orgId, mapOf("paymentId" to paymentId, "amount" to amount, "units" to units)) }) { view?.onLiveStreamRechargeSuccess() }

    private fun <T> request(call: suspend Api.() -> T, done: (T) -> Unit) {
        view?.showLoading()
        scope.launch {
            val result = dataManager.resource(call)
            view?.hideLoading()
            // hideLoading comes before either outcome, so the spinner is already gone when the
            // error or success callback runs.
            if (result.error != null) view?.showError(result.error.message) else done(result.data!!)
        }
    }
}
