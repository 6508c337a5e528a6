/*
 * Moves the activity's player to the next item, seeks to its default position and prepares it
 * again.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal suspend fun PlayNextAfterErrorCoroutine(activity: LiveSessionActivity) {
	activity.simpleExoplayer.next()
	activity.simpleExoplayer.seekToDefaultPosition()
	activity.simpleExoplayer.prepare()
}
