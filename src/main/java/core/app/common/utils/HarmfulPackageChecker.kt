/*
 * Checks a fixed list of package names against the installed apps and reports, through the
 * callback, those found.
 */
package core.app.common.utils

import android.content.Context
import android.content.pm.PackageManager

/** Finds which of the apps that record or mirror the screen are installed. */
class HarmfulPackageChecker(private val context: Context) {
    interface Callback {
        fun onHarmfulPackagesChecked(harmfulPackageNames: List<String>)
    }

    /**
     * The callback runs once, right away, with the found names in list order; an empty list means
     * none is installed.
     */
    fun check(callback: Callback) = callback.onHarmfulPackagesChecked(HARMFUL_PACKAGES.filter {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    })

    companion object {
        val HARMFUL_PACKAGES = listOf("com.hecorat.screenrecorder.free", "com.kimcy929.screenrecorder", "com.duapps.recorder",
            "com.rsupport.mvagent", "videoeditor.videorecorder.screenrecorder")
    }
}
