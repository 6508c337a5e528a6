/*
 * Gives every sheet the same sheet_list layout and a few helpers: show or hide its parts, wire a
 * button, and fill the list with headed groups of check boxes whose changes go to a callback.
 */
package shared.app.core.ui.common.helpers

import android.os.Bundle
import android.view.*
import android.widget.*
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import shared.app.core.ui.common.categories.CategoriesView

/** A sheet of check boxes; its buttons show when used. */
abstract class ListSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        inflater.inflate(R.layout.sheet_list, container, false)

    fun showLoading() = setShown(R.id.progress, true)

    fun hideLoading() = setShown(R.id.progress, false)

    /**
     * Does nothing when there is no view yet or the id is not in it.
     */
    fun setShown(id: Int, shown: Boolean) {
        view?.findViewById<View>(id)?.visibility = StringUtils.getVisibility(shown)
    }

    /**
     * Needs the view, since requireView throws before onCreateView has returned one; wiring a
     * button is also what makes it visible.
     */
    fun onClick(id: Int, action: () -> Unit) {
        setShown(id, true)
        requireView().findViewById<View>(id).setOnClickListener { action() }
    }

    fun clearList() = requireView().findViewById<LinearLayout>(R.id.list).removeAllViews()

    /** [toggle] hears each change, preset checks too. */
    fun <T> addChecks(heading: String?, items: List<T>?, label: (T) -> String?, checked: (T) -> Boolean, toggle: (T, Boolean) -> Unit) {
        val list = requireView().findViewById<LinearLayout>(R.id.list)
        heading?.let { list.addView(TextView(context).apply { text = it }) }
        items?.forEach { item ->
            list.addView(CheckBox(context).apply {
                text = label(item)
                // The listener is set before the preset state, so a box preset to checked fires
                // toggle with true at once, while one preset unchecked fires nothing.
                setOnCheckedChangeListener { _, on -> toggle(item, on) }
                isChecked = checked(item)
            })
        }
    }

    fun addCategories(categories: List<Category>?, chosen: HashSet<Category>, view: CategoriesView) =
        addChecks(null, categories, { it.name }, { it.selected }) { c, on ->
            if (on) chosen.add(c) else chosen.remove(c)
            view.onCategoriesUpdated(HashSet(chosen))
        }
}
