package co.valmera.app.ui.antmedia.ui.session.activities

internal class ReprepareIfPlayerExists(private val activity: LiveSessionActivity) : () -> Unit {
	override fun invoke() {
		// simpleExoplayer is lateinit; reading it before it is set throws
		val isPlayerSet = try {
			activity.simpleExoplayer
			true
		} catch (e: UninitializedPropertyAccessException) {
			false
		}
		// Does nothing before the player is created; otherwise moves to the next item and
		// re-prepares.
		if (isPlayerSet) {
			activity.simpleExoplayer.next()
			activity.simpleExoplayer.seekToDefaultPosition()
			activity.simpleExoplayer.prepare()
		}
	}
}
