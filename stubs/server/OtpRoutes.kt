/*
 * Each send overwrites the destination's inbox entry, so only the latest code can be read, and a
 * resend needs an earlier send.
 */
package server

import kotlin.random.Random

/** OTPs: a new 4-digit code per request, under a new session id, by SMS (otpType 0) or mail (1); "otp/inbox" holds what arrived. */
internal fun otpRoutes(routes: MutableMap<String, (StubServer.Call) -> Any?>) {
    val inbox = HashMap<String, String>()
    var sessions = 0L

    fun send(call: StubServer.Call, resend: Boolean): Any {
        val to = call.body["destination"]?.asString ?: ""
        val email = call.body["otpType"]?.asInt == 1
        if (!Regex(if (email) "[^@\\s]+@[^@\\s]+\\.\\w+" else "\\d{7,15}").matches(to)) throw StubServer.Refused("Invalid destination: $to")
        if (resend && to !in inbox) throw StubServer.Refused("No OTP was sent to $to")
        val code = "%04d".format(Random.nextInt(10000))
        // The SMS Retriever takes an SMS ending with the app's hash.
        inbox[to] = if (email) "Your code is $code" else "<#> $code is your code. ${call.body["appSignature"]?.asString}"
        return mapOf("sessionId" to ++sessions)
    }
    routes["POST otp/generate"] = { send(it, false) }
    routes["POST otp/resend"] = { send(it, true) }
    routes["GET otp/inbox"] = { inbox[it.query["to"]] ?: throw StubServer.Refused("Nothing was sent") }
}
