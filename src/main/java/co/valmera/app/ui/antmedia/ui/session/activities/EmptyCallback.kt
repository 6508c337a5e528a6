/*
 * A no-argument callback that does nothing, for places that need a () -> Unit.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal object EmptyCallback : () -> Unit {
	override fun invoke() { }
}
