/*
 * Payment ids count up from pay_1 for the whole process, and an amount of zero or less is never
 * taken.
 */
package payment.gateway

/**
 * Stand-in for the online payment gateway (a billing service, not rebuilt here). It answers unpaid:
 * only a test's own call to [answerPaid] makes it take payments, each with a new payment id.
 */
object PaymentGateway {
    private var paid = false
    private var count = 0

    fun answerPaid(paid: Boolean) {
        this.paid = paid
    }

    /** The payment id of a taken payment, or null when the payment is not made. */
    fun pay(amount: Long, label: String?): String? = if (paid && amount > 0) "pay_${++count}" else null
}
