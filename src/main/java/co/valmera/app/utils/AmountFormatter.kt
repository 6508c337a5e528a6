/*
 * One shared formatter for amounts shown on screen.
 */
package co.valmera.app.utils

import java.text.DecimalFormat

/** Shows an amount with two decimals and grouped thousands. */
class AmountFormatter private constructor() {
    private val decimal = DecimalFormat("#,##0.00")

    fun format(amount: String): String = decimal.format(amount.toDouble())

    companion object {
        private val instance = AmountFormatter()
        fun getInstance() = instance
    }
}
