package co.valmera.app.data.model.base

/** The logged-in user, as the login saved it. */
data class UserBaseModel(val id: Long = 0, val name: String? = null, val type: Int = 0, val rechargePermission: Boolean = false)
