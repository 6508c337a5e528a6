/*
 * A data class, so two events with the same type compare equal.
 */
package shared.app.core.utils.events

data class CategoryEvent(val type: String)
