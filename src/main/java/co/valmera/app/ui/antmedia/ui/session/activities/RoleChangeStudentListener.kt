package co.valmera.app.ui.antmedia.ui.session.activities

import android.util.Log
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener

internal class RoleChangeStudentListener : HMSActionResultListener {
	/**
	 * Only logs the result of a role change to student; errors are never rethrown.
	 */
	override fun onError(error: HMSException) {
		Log.i("LiveSessionActivity", "changeRole to student: onError: ${error.description}")
	}

	override fun onSuccess() {
		Log.i("LiveSessionActivity", "changeRole to student: onSuccess:")
	}
}
