/*
 * Takes the result of a harmful package check and decides how the session goes on. If the scope is
 * active and names were found, it logs a "recording" analytics event with the names joined, starts
 * the session flow and shows the activity's sheet dialog listing the names one per line. Otherwise
 * it dismisses the dialog if it is showing and begins the session.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.Bundle
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import core.app.common.utils.HarmfulPackageChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import timber.log.Timber

internal class HarmfulPackagesCallback(
	private val scope: CoroutineScope,
	private val activity: LiveSessionActivity
) : HarmfulPackageChecker.Callback {
	override fun onHarmfulPackagesChecked(harmfulPackageNames: List<String>) {
		// An inactive scope also falls to the else branch, so onSessionBegin runs there even if
		// names were found.
		if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
			FirebaseAnalytics.getInstance(activity).logEvent(
				"recording",
				Bundle().apply {
					putString("app_name", harmfulPackageNames.joinToString())
				}
			)
			activity.startSessionFlow()
			activity.sheetDialog?.setTitle(R.string.warning)
			activity.sheetDialog?.setMessage(
				"${activity.getString(R.string.please_uninstall_following_apps)}${
					harmfulPackageNames.joinToString("\n")
				}"
			)
			activity.sheetDialog?.show()
		} else {
			Timber.e("No harmful Package Found!")
			if (activity.sheetDialog != null && activity.sheetDialog?.isShowing == true)
				activity.sheetDialog?.dismiss()
			activity.onSessionBegin()
		}
	}
}
