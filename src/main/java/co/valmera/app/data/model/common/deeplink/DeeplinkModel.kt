/*
 * Mutable so that JSON parsing can fill screen; it is null when absent.
 */
package co.valmera.app.data.model.common.deeplink

/** A place in the app: the screen a deeplink leads to. */
class DeeplinkModel {
    var screen: String? = null
}
