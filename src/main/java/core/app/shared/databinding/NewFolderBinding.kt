// Hand-written in place of the view-binding class generated from layout new_folder.
package core.app.shared.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R

/**
 * Every view is looked up once, at construction, so root must already hold the new_folder layout.
 */
class NewFolderBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val etFolderName: EditText = root.findViewById(R.id.etFolderName)
    val tvCategories: TextView = root.findViewById(R.id.tvCategories)
    val llCategories: View = root.findViewById(R.id.llCategories)

    companion object {
        // Inflates with no parent, so layout parameters set on the layout's root element are
        // ignored.
        fun inflate(inflater: LayoutInflater) = NewFolderBinding(inflater.inflate(R.layout.new_folder, null))
    }
}
