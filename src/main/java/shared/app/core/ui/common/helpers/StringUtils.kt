/*
 * Small helpers: blank text counts as invalid, and hidden views take no space.
 */
package shared.app.core.ui.common.helpers

import android.view.View

object StringUtils {
    fun isValid(value: String?) = !value.isNullOrBlank()

    fun getVisibility(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
