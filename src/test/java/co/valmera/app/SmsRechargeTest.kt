/*
 * Robolectric tests of SmsRechargeActivity, for SMS units or, with the live extra, live-stream
 * hours. PaymentGateway.answerPaid fixes beforehand whether the payment succeeds. pay() presses
 * pay, builds the payment screen from the Intent the activity started for result, hands that
 * screen's result back by hand and returns the amount asked for. balance() reads org 7's balance
 * from StubServer, so the tests can check what a recharge changed. Other tests cover the preset,
 * clear and minimum rules and who may open the screen.
 */
package co.valmera.app

import android.app.Activity
import android.content.Intent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.organization.OrganizationDetails
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import payment.gateway.PaymentGateway
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class SmsRechargeTest {

    private fun open(live: Boolean = false): SmsRechargeActivity {
        val intent = Intent(Intent.ACTION_MAIN).apply { if (live) putExtra("live", true) }
        return Robolectric.buildActivity(SmsRechargeActivity::class.java, intent).setup().get()
    }

    /** Pays through CommonOnlinePayActivity as the app does; returns the amount asked for. */
    private fun pay(activity: SmsRechargeActivity): Long {
        activity.btn_pay.performClick()
        // The Intent names the payment activity, which is built from it directly rather than
        // through the system.
        val pay = shadowOf(activity).nextStartedActivityForResult.intent
        val gateway = Robolectric.buildActivity(Class.forName(pay.component!!.className) as Class<Activity>, pay).setup().get()
        // Robolectric does not return results between built activities, so the result is delivered
        // here as the system would.
        shadowOf(activity).receiveResult(pay, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
        // The amount is in hundredths of the shown price: ₹354.00 is 35400.
        return pay.getLongExtra("PARAM_AMOUNT", 0)
    }

    /**
     * Reads data[key] from the server's answer for org 7; the casts throw if the answer is not a
     * map.
     */
    private fun balance(route: String, key: String) = (StubServer.call(route, mapOf("orgId" to "7")) as Map<*, *>)["data"].let { (it as Map<*, *>)[key] }

    @Test
    fun smsRechargeRaisesTheBalance() {
        loginAs()
        PaymentGateway.answerPaid(true)
        val activity = open()
        waitFor { activity.smsDetails != null }
        assertEquals("100", activity.tv_sms_left.text.toString())
        activity.tv_min_sms.performClick()
        activity.tv_min_sms_2x.performClick()
        // The two presets add up to 1500 units; 54.00 of tax on top of 300.00 gives the ₹354.00 on
        // the button.
        assertEquals("1500", activity.tv_sms_units.text.toString())
        assertEquals("54.00", activity.tv_gst_sms.text.toString())
        assertEquals("Recharge for ₹354.00", activity.btn_pay.text.toString())
        assertEquals(35400L, pay(activity))
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("SMS recharge successful", ShadowToast.getTextOfLatestToast())
        // 100 SMS before plus the 1500 bought.
        assertEquals(1600L, balance("GET sms/details", "smsLeft"))
    }

    @Test
    fun liveStreamRechargeAddsHours() {
        loginAs()
        PaymentGateway.answerPaid(true)
        val activity = open(live = true)
        waitFor { activity.liveStreamData != null }
        assertEquals("10 hrs", activity.tv_sms_left.text.toString())
        // From 10 hrs, the 5x preset adds 8 for 99.12, so 18 hrs are left after payment.
        assertEquals("+ 8", activity.tv_min_sms_5x.text.toString())
        activity.tv_min_sms_5x.performClick()
        assertEquals("99.12", activity.tv_price.text.toString())
        assertEquals(9912L, pay(activity))
        waitFor { activity.isFinishing }
        assertEquals("Live stream recharge successful", ShadowToast.getTextOfLatestToast())
        assertEquals("18 hrs", balance("GET live/details", "durationLeft"))
    }

    @Test
    fun payRules() {
        loginAs()
        // Before the details arrive, presets and clear do nothing.
        Robolectric.buildActivity(SmsRechargeActivity::class.java, Intent()).create().get().run { tv_min_sms.performClick(); tv_clear.performClick() }
        val activity = open(live = true)
        waitFor { activity.liveStreamData != null }
        // Negative credits raise the minimum: 2 + 3.
        activity.showLiveStreamDetails(LiveStreamResponseModel(LiveStreamResponseModel.Data("0 hrs", 2, 3, 10.5f, 18f, null)))
        activity.tv_min_sms.performClick()
        activity.btn_pay.performClick()
        // The min preset falls below the minimum of 5, so pay only shows a toast.
        assertEquals("Minimum recharge should be of 5", ShadowToast.getTextOfLatestToast())
        activity.tv_clear.performClick()
        activity.btn_pay.performClick()
        assertEquals("Select more than zero", ShadowToast.getTextOfLatestToast())
        // Neither refusal started the payment screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        // Unpaid: nothing is recharged. 12 units, in Arabic digits, ask for 148.68.
        PaymentGateway.answerPaid(false)
        Locale.setDefault(Locale("ar"))
        activity.tv_min_sms_5x.performClick()
        activity.tv_min_sms_2x.performClick()
        // 14868 hundredths is 148.68; the Arabic locale must not change the amount sent.
        assertEquals(14868L, pay(activity))
        waitFor { true }
        assertFalse(activity.isFinishing)
        // Unpaid, the screen stays open and the balance is still 10 hrs.
        assertEquals("10 hrs", balance("GET live/details", "durationLeft"))
    }

    @Test
    fun entryRules() {
        loginAs(user = UserBaseModel(2, "Ravi", 2, rechargePermission = false))
        val noPermission = open()
        assertEquals("You do not have permission to recharge", ShadowToast.getTextOfLatestToast())
        // A user without rechargePermission gets a toast and the screen finishes at once.
        assertTrue(noPermission.isFinishing)
        val support = DeeplinkModel().apply { screen = "SUPPORT" }
        loginAs(org = OrganizationDetails(7, OrganizationDetails.HelpAndSupport(true, support)))
        val redirected = open()
        // With help and support enabled, the screen opens the support deeplink with the user's
        // type, 2 here, and finishes.
        assertEquals("valmera://app/SUPPORT?userType=2", shadowOf(redirected).nextStartedActivity.data.toString())
        assertTrue(redirected.isFinishing)
    }
}
