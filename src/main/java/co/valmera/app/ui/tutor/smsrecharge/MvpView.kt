/*
 * The callbacks a recharge screen receives: loading state, errors, fetched SMS or live-stream
 * details, and a success signal for each kind of recharge.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel

interface MvpView {
    fun showLoading()
    fun hideLoading()
    fun showError(message: String?)
    fun onSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?)
    fun onSmsRechargeSuccess()
    fun onLiveStreamDetails(liveStreamData: LiveStreamResponseModel)
    fun onLiveStreamRechargeSuccess()
}
