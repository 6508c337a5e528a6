/*
 * Waits 800 ms, then calls onTutorVideoMuted and shows the muted-video label with its text; the
 * label is left alone when binding is null.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import co.valmera.app.R
import kotlinx.coroutines.delay

internal suspend fun MutedVideoLabelCoroutine(activity: LiveSessionActivity) {
	delay(800)
	with(activity) {
		onTutorVideoMuted()
		binding?.mutedVideoLabel?.text = getString(R.string.tutor_muted_video)
		binding?.mutedVideoLabel?.visibility = View.VISIBLE
	}
}
