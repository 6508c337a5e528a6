/*
 * The contract that the SMS and live-stream recharge screen uses: attach a view, read the user and
 * organization, fetch details or send a paid recharge, with the answers coming back through
 * MvpView, and detach at the end.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.organization.OrganizationDetails

interface MvpPresenter<V : MvpView> {
    fun onAttach(view: V)
    fun onDetach()
    fun getDataManager(): DataManager
    fun getCurrentUser(): UserBaseModel
    fun getOrganizationDetails(): OrganizationDetails?
    fun shouldRedirectToSupport(): Boolean
    fun hasRechargePermission(): Boolean
    fun fetchSmsDetails()
    fun fetchLiveStreamDetails()
    fun rechargeSms(paymentId: String, amount: Long, units: Long)
    fun rechargeLiveStream(paymentId: String, amount: Long, units: Long)
}
