/*
 * SMS credit details from sms/details; only tax and text may be null.
 */
package co.valmera.app.data.model.sms

class SmsDetailsModel(val data: SmsDetailsData?) {
    /** [perSmsCost] is in hundredths of the currency; [tax] in percent. */
    class SmsDetailsData(val smsLeft: Long, val minimumSMS: Long, val perSmsCost: Float, val tax: Float?, val text: String?)
}
