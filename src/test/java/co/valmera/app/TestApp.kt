/*
 * Helpers shared by the Robolectric tests. loginAs gets StubServer and the saved login ready
 * before a screen is built. waitFor lets the tests wait for the server's answers, which come back
 * on background threads.
 */
package co.valmera.app

import android.os.Looper
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.organization.OrganizationDetails
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** Starts the stub server with fresh data; saves the login's server address, user and organisation. */
fun loginAs(
    user: UserBaseModel = UserBaseModel(1, "Asha", 2, rechargePermission = true),
    org: OrganizationDetails = OrganizationDetails(7)
): DataManager {
    val url = StubServer.start()
    val dataManager = (RuntimeEnvironment.getApplication() as ValmeraApplication).dataManager
    // commit() writes at once, so a screen built right after reads these values.
    dataManager.prefs.edit().putString(DataManager.PREF_BASE_URL, url).putString(DataManager.PREF_USER, Gson().toJson(user))
        .putString(DataManager.PREF_ORGANIZATION, Gson().toJson(org)).commit()
    return dataManager
}

/** Runs the main looper until [done] holds: the server's answers arrive on OkHttp's threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        // Fails the test after 5 seconds instead of spinning forever.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
