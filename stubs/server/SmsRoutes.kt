/*
 * Each organisation gets default balances on first use. A payment id is taken once across both
 * kinds, and its amount must be units times the taxed price within 2: 100 SMS at 20 plus 18% is
 * 2360. A live recharge must cover the minimum plus negative credits, which it then clears.
 */
package server

import kotlin.math.abs

private class SmsAccount(var smsLeft: Long = 100, val minimumSMS: Long = 500, val perSmsCost: Float = 20f, val tax: Float = 18f)

private class LiveAccount(var hoursLeft: Long = 10, var negativeCredits: Int = 0, val minimumLive: Long = 2, val perLiveCost: Float = 10.5f, val tax: Float = 18f)

/** SMS and live-stream balances of each organisation; a paid recharge raises them by what was bought. */
internal fun smsRoutes(routes: MutableMap<String, (StubServer.Call) -> Any?>) {
    val sms = HashMap<Int, SmsAccount>()
    val live = HashMap<Int, LiveAccount>()
    val payments = HashSet<String>()

    // A payment is used once, and its amount (in hundredths) must be the price of what it buys.
    fun checkPayment(call: StubServer.Call, price: Double): Long {
        val paymentId = call.body["paymentId"]?.asString ?: throw StubServer.Refused("Payment missing")
        val units = call.body["units"]?.asLong ?: 0
        if (units <= 0) throw StubServer.Refused("Nothing to recharge")
        if (abs(call.body["amount"].asLong - units * price) > 2) throw StubServer.Refused("Amount does not match the price")
        if (!payments.add(paymentId)) throw StubServer.Refused("Payment already used")
        return units
    }

    routes["GET sms/details"] = { call ->
        val a = sms.getOrPut(call.orgId()) { SmsAccount() }
        mapOf("data" to mapOf("smsLeft" to a.smsLeft, "minimumSMS" to a.minimumSMS, "perSmsCost" to a.perSmsCost, "tax" to a.tax,
            "text" to "Each SMS costs ${a.perSmsCost / 100} plus ${a.tax}% tax. Buy at least ${a.minimumSMS}."))
    }
    routes["POST sms/recharge"] = { call ->
        val a = sms.getOrPut(call.orgId()) { SmsAccount() }
        a.smsLeft += checkPayment(call, a.perSmsCost * (1 + a.tax / 100.0))
        mapOf("smsLeft" to a.smsLeft)
    }
    routes["GET live/details"] = { call ->
        val a = live.getOrPut(call.orgId()) { LiveAccount() }
        mapOf("data" to mapOf("durationLeft" to "${a.hoursLeft} hrs", "minimumLive" to a.minimumLive, "negativeCredits" to a.negativeCredits,
            "perLiveCost" to a.perLiveCost, "tax" to a.tax, "text" to "Each hour of live streaming costs ${a.perLiveCost} plus ${a.tax}% tax."))
    }
    routes["POST live/recharge"] = { call ->
        val a = live.getOrPut(call.orgId()) { LiveAccount() }
        val units = checkPayment(call, a.perLiveCost * (1 + a.tax / 100.0) * 100)
        if (units < a.minimumLive + a.negativeCredits) throw StubServer.Refused("Minimum recharge is ${a.minimumLive + a.negativeCredits} hrs")
        // Bought hours first pay off the hours used beyond the balance.
        a.hoursLeft += units - a.negativeCredits
        a.negativeCredits = 0
        mapOf("hoursLeft" to a.hoursLeft)
    }
}
