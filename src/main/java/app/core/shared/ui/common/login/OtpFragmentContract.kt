/*
 * Callback a screen implements so that its verify step can be triggered.
 */
package app.core.shared.ui.common.login

interface OtpFragmentContract {
    fun onVerifyAction()
}
