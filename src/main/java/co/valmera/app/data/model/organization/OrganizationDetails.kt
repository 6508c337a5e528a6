package co.valmera.app.data.model.organization

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** The user's organisation, as the login saved it. */
data class OrganizationDetails(val id: Int = 0, val helpAndSupport: HelpAndSupport? = null) {
    /** [redirect]: the organisation sends its users to support instead of its own screens. */
    data class HelpAndSupport(val redirect: Boolean = false, val deeplink: DeeplinkModel? = null)
}
