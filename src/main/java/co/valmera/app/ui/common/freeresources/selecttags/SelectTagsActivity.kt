/*
 * Builds its screen in code: a Done button above a multiple-choice list of the names from
 * "param_selectable_list". Toggling a row writes the check state into that NameId. Done returns
 * the same list under "PARAM_ITEMS" with RESULT_OK.
 */
package co.valmera.app.ui.common.freeresources.selecttags

import android.content.Intent
import android.os.Bundle
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId

/** Shows the list it gets with each item's selection, lets the user toggle items, returns the whole list. */
class SelectTagsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty list, leaving only the Done button.
        val items = intent.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: arrayListOf()
        val list = ListView(this).apply { id = android.R.id.list; choiceMode = ListView.CHOICE_MODE_MULTIPLE }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, items.map { it.name })
        items.forEachIndexed { i, item -> list.setItemChecked(i, item.isSelected) }
        // List positions match items' indexes because the adapter is built from items in the same
        // order.
        list.setOnItemClickListener { _, _, i, _ -> items[i].isSelected = list.isItemChecked(i) }
        val done = Button(this).apply { id = android.R.id.button1; setText(R.string.done) }
        done.setOnClickListener {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", items))
            finish()
        }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(done); addView(list) })
    }
}
