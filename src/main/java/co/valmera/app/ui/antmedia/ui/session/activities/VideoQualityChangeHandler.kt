/*
 * Adapts a (Boolean, String) quality-change callback. Only choices made by the user are saved as
 * the last selected quality. After that, if the player is already set, it moves to the next item,
 * seeks to its default position and is prepared again.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.util.Log

internal class VideoQualityChangeHandler(private val activity: LiveSessionActivity) : (Boolean, String) -> Unit {
	override fun invoke(p1: Boolean, p2: String) = onVideoQualitySelected(p1, p2)

	private fun onVideoQualitySelected(isFromUser: Boolean, selectedQuality: String) {
		if (isFromUser) {
			Log.i("LiveSessionActivity", "onVideoSizeChanged: saving lastSelectedQuality: $selectedQuality")
			activity.dataManager.setLastSelectedQuality(selectedQuality)
			activity.apply {
				// simpleExoplayer is lateinit; reading it before it is set throws
				val isPlayerSet = try {
					simpleExoplayer
					true
				} catch (e: UninitializedPropertyAccessException) {
					false
				}
				if (isPlayerSet) {
					simpleExoplayer.next()
					simpleExoplayer.seekToDefaultPosition()
					simpleExoplayer.prepare()
				}
			}
		}
	}
}
