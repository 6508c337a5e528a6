/*
 * After handlePlayerReady, shows an indefinite snackbar about the tutor's muted mic only if the
 * mic is muted, pollQuestion doesn't already hold that text, and no snackbar is showing.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R
import com.google.android.material.snackbar.Snackbar

internal suspend fun MutedMicSnackbarCoroutine(activity: LiveSessionActivity) {
	with(activity) {
		handlePlayerReady()
		if (mLiveSessionViewModel.isMicMuted && pollQuestion != getString(R.string.tutor_muted_mic)) {
			snackbar?.run {
				if (!isShowing())
					showMessage(getString(R.string.tutor_muted_mic), Snackbar.LENGTH_INDEFINITE, 108)
			}
		}
	}
}
