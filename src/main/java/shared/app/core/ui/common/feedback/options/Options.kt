/*
 * The presenter runs the category fetch and the submit on a main-thread scope and reports through
 * OptionsContract. The sheet lists the categories and sends each change and the submit to its
 * Listener. updateSelectedCategories stores a choice so that the next fetchCategories ticks it
 * again.
 */
package shared.app.core.ui.common.feedback.options

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import co.valmera.app.R
import co.valmera.app.data.*
import co.valmera.app.data.model.chatV2.*
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import kotlinx.coroutines.*
import shared.app.core.ui.common.categories.CategoriesView
import shared.app.core.ui.common.helpers.ListSheet

interface OptionsContract {
    fun showLoading()
    fun hideLoading()
    fun showError(message: String?)
    fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?)
    fun showThankYouDialog(message: String?, deeplinkModel: DeeplinkModel?)
}

/** Loads the categories and submits the choice; a refetch keeps the choice not yet submitted. */
class OptionsPresenter<V : OptionsContract>(private val dataManager: DataManager) {
    private var view: V? = null
    private val scope = MainScope()
    /**
     * Replaced, not merged, on each update.
     */
    private val selected = HashSet<Category>()
    private val userId get() = getLoggedInUser().id

    fun onAttach(view: V) { this.view = view }

    fun onDetach() {
        view = null
        scope.cancel()
    }

    fun getLoggedInUser() = dataManager.getLoggedInUser()

    fun updateSelectedCategories(categories: HashSet<Category>) {
        selected.clear()
        selected.addAll(categories)
    }

    fun fetchCategories() = request({ getCategories(userId) }) { response ->
        response.data?.categories?.forEach { if (it in selected) it.selected = true }
        view?.onCategoryResponse(response.data)
    }

    fun submitCategories(categories: HashSet<Category>) =
        request({ saveCategories(userId, mapOf("ids" to categories.map { it.id })) }) { view?.showThankYouDialog(it.data?.message, it.data?.deeplink) }

    private fun <T> request(call: suspend Api.() -> T, done: (T) -> Unit) {
        view?.showLoading()
        scope.launch {
            val result = dataManager.resource(call)
            view?.hideLoading()
            if (result.error != null) view?.showError(result.error.message) else done(result.data!!)
        }
    }
}

/** Choices reach the listener as updates, submit as a confirm. */
class OptionsBottomSheet(private val listener: Listener) : ListSheet() {
    interface Listener : CategoriesView {
        fun onBackClicked()
        fun onClose()
    }

    private val chosen = HashSet<Category>()
    /**
     * Kept so that a response arriving before the view exists is rendered in onViewCreated.
     */
    private var response: CategoryResponseModel.CategoryResponse? = null

    override fun onViewCreated(view: View, state: Bundle?) {
        onClick(R.id.back) { listener.onBackClicked() }
        onClick(R.id.submit) { listener.onCategoriesConfirmed(HashSet(chosen)) }
        onCategoryResponse(response)
    }

    fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?) {
        this.response = response
        view ?: return
        clearList()
        // Cleared before rendering; preset ticks refill it through addCategories, which also
        // reports each one as an update.
        chosen.clear()
        addCategories(response?.categories, chosen, listener)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.onClose()
    }
}
