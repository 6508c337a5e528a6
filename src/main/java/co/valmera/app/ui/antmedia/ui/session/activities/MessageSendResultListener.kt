/*
 * Logs the outcome of sending a message: the error message at error level on failure, and the sent
 * text at info level on success.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.util.Log
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSMessageResultListener
import live.hms.video.sdk.models.HMSMessage

internal class MessageSendResultListener : HMSMessageResultListener {
	override fun onError(error: HMSException) {
		Log.e("LiveSessionActivity", error.message)
	}

	override fun onSuccess(hmsMessage: HMSMessage) {
		Log.i("LiveSessionActivity", hmsMessage.message)
	}
}
