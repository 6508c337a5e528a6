/*
 * Builds the deeplink that leads to the chats screen.
 */
package shared.app.core.utils

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

object DeeplinkFactory {
    fun createDefaultDeeplink() = DeeplinkModel().apply { screen = "SCREEN_CHATS" }
}
