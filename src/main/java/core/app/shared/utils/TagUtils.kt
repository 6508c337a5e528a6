/*
 * Turns a tag list into the text the screen shows for the chosen tags.
 */
package core.app.shared.utils

import co.valmera.app.data.model.base.NameId

object TagUtils {
    /** The names of the selected tags, comma-separated. */
    fun getTagNamesText(tags: List<NameId>) = tags.filter { it.isSelected }.joinToString(", ") { it.name }
}
