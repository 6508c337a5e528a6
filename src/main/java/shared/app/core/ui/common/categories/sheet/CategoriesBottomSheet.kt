/*
 * A ViewModel loads the logged-in user's categories once, when it is created. The sheet shows them
 * as check boxes and keeps the ticked ones in chosen. Each button hands a copy of chosen, or
 * nothing for done, to the CategoriesView given at construction.
 */
package shared.app.core.ui.common.categories.sheet

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.*
import co.valmera.app.R
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.chatV2.*
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import kotlinx.coroutines.*
import shared.app.core.ui.base.*
import shared.app.core.ui.common.categories.CategoriesView
import shared.app.core.ui.common.helpers.ListSheet

class CategoriesViewModel(dataManager: DataManager) : ViewModel() {
    /**
     * Starts as loading, so the first observation already shows the progress bar.
     */
    val categories = MutableLiveData<Resource<CategoryResponseModel>>(Resource.loading())

    init {
        viewModelScope.launch { categories.value = dataManager.resource { getCategories(dataManager.getLoggedInUser().id) } }
    }
}

/** Lists the categories it loads; reports choices, filter, confirm and done. */
class CategoriesBottomSheet(val deeplink: DeeplinkModel, private val vmFactory: ViewModelProvider.Factory, private val categoriesView: CategoriesView) : ListSheet() {
    private val chosen = HashSet<Category>()

    fun setSheetCancelable(cancelable: Boolean) { isCancelable = cancelable }

    override fun onViewCreated(view: View, state: Bundle?) {
        onClick(R.id.submit) { categoriesView.onCategoriesConfirmed(HashSet(chosen)) }
        onClick(R.id.filter) { categoriesView.onCategoriesFiltered(HashSet(chosen)) }
        onClick(R.id.done) { categoriesView.onDone() }
        // The ViewModel is kept in this sheet's own ViewModelStore, so a configuration change does
        // not load the categories again.
        ViewModelProvider(this, vmFactory)[CategoriesViewModel::class.java].categories.observe(viewLifecycleOwner) {
            setShown(R.id.progress, it.status == ResourceStatus.LOADING)
            it.error?.let { e -> Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show() }
            // The loading value carries no data and adds no rows; the success value adds one box
            // per category.
            addCategories(it.data?.data?.categories, chosen, categoriesView)
        }
    }
}
