/*
 * Puts the user on stage and starts the session only when the tutor isn't muted and speaking isn't
 * allowed.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal class StartSessionIfIdle(private val activity: LiveSessionActivity) : () -> Unit {
	override fun invoke() {
		if (!activity.isTutorMuted && !activity.isSpeakingAllowed) {
			activity.isOnStage = true
			activity.startSession()
		}
	}
}
