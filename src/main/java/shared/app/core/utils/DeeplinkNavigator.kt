/*
 * Turns a deeplink's screen and the user type into an app URI and starts a view intent for it.
 */
package shared.app.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** Hands a deeplink to Android; the screens it leads to are outside this code. */
object DeeplinkNavigator {
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int) {
        // The screen becomes the path, and the user type is the only query parameter.
        val uri = Uri.parse("valmera://app/${deeplink.screen}?userType=$userType")
        // NEW_TASK lets a context that is not an activity start it.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
