package co.valmera.app

import android.app.Activity
import android.content.Intent
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payment.gateway.PaymentGateway
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class SmsRechargeTest {

    @Test
    fun smsRechargeRaisesTheBalance() {
        loginAs()
        val activity = Robolectric.buildActivity(SmsRechargeActivity::class.java).setup().get()
        waitFor { activity.smsDetails != null }
        assertEquals("100", activity.tv_sms_left.text.toString())
        activity.tv_min_sms.performClick()
        activity.tv_min_sms_2x.performClick()
        assertEquals("1500", activity.tv_sms_units.text.toString())
        assertEquals("54.00", activity.tv_gst_sms.text.toString())
        assertEquals("Recharge for ₹354.00", activity.btn_pay.text.toString())
        PaymentGateway.answerPaid(true)
        activity.btn_pay.performClick()
        val pay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(35400L, pay.intent.getLongExtra("PARAM_AMOUNT", 0))
        val result = Robolectric.buildActivity(Class.forName(pay.intent.component!!.className) as Class<Activity>, pay.intent).setup().get()
        shadowOf(activity).receiveResult(pay.intent, shadowOf(result).resultCode, shadowOf(result).resultIntent)
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("SMS recharge successful", ShadowToast.getTextOfLatestToast())
        assertEquals(1600.0, StubServer.call("GET sms/details", mapOf("orgId" to "7")).toString().substringAfter("smsLeft=").substringBefore(",").toDouble(), 0.0)
    }
}
