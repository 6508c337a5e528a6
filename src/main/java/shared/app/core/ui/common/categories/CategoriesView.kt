/*
 * Declares the callbacks the category sheets report to, and holds which screen, if any, is waiting
 * for the categories flow to end.
 */
package shared.app.core.ui.common.categories

import co.valmera.app.data.model.chatV2.Category

interface CategoriesView {
    fun onCategoriesUpdated(selectedItems: HashSet<Category>)
    fun onCategoriesFiltered(selectedItems: HashSet<Category>)
    fun onCategoriesConfirmed(selectedItems: HashSet<Category>)
    fun onDone()
}

/** The screen that opened the categories flow and waits for its end, if any. */
object UserSession {
    /**
     * null means no screen is waiting.
     */
    private var callbackSource: String? = null

    fun getCallbackSource() = callbackSource

    fun setCallbackSource(source: String?) { callbackSource = source }
}
