/*
 * Opens the new-folder screen under Robolectric to create (type 1) and to edit (type 4), picks
 * tags and saves. It then checks the toolbar, the shown tags, the activity result and the data
 * StubServer stored. pickTags runs the picker by hand: it takes the intent the screen started,
 * builds the picker from it, toggles rows, confirms, and delivers the picker's result back to the
 * screen.
 */
package co.valmera.app

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class FolderTest {

    /**
     * Type null sends no extras; type 4 also sends the folder id, the name Old and the tag Physics
     * with id 1.
     */
    private fun open(type: Int?, id: Int = 1) = Robolectric.buildActivity(NewFolderActivity::class.java, Intent().apply {
        if (type != null) putExtra("PARAM_TYPE", type)
        if (type == 4) putExtra("PARAM_ID", id).putExtra("PARAM_NAME", "Old").putParcelableArrayListExtra("PARAM_TAGS", arrayListOf(NameId(1, "Physics")))
    }).setup().get()

    private fun pickTags(a: NewFolderActivity, vararg toggle: Int): List<Boolean> {
        a.binding.llCategories.performClick()
        waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        val start = shadowOf(a).nextStartedActivityForResult
        // Records the selected flags the picker was handed, before any toggle.
        val given = start.intent.getParcelableArrayListExtra<NameId>("param_selectable_list")!!.map { it.isSelected }
        val picker = Robolectric.buildActivity(SelectTagsActivity::class.java, start.intent).setup().get()
        toggle.forEach { picker.findViewById<ListView>(android.R.id.list).performItemClick(null, it, 0) }
        picker.findViewById<android.view.View>(android.R.id.button1).performClick()
        // The result is delivered by hand because the test builds the picker itself.
        shadowOf(a).receiveResult(start.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return given
    }

    private fun save(a: NewFolderActivity, name: String) {
        a.binding.etFolderName.setText(name)
        shadowOf(a).clickMenuItem(R.id.option_1)
    }

    @Test
    fun newFolderWithTag() {
        loginAs()
        val a = open(1)
        assertEquals("New folder", a.binding.toolbar.title)
        // Row 1 is Chemistry, id 2, so the stored tagIds is [2].
        pickTags(a, 1)
        assertEquals("Chemistry", a.binding.tvCategories.text.toString())
        save(a, "Notes")
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val f = a.viewModel.folderCreateResult.value!!.data as JsonObject
        assertEquals("Notes [2]", "${f["name"].asString} ${f["tagIds"]}")
    }

    @Test
    fun editReturnsNameAndSelectedTags() {
        loginAs()
        // Seeds a folder named Old with tag 1 under org id 7, so that the edit of id 1 finds it.
        StubServer.call("POST folder/create", mapOf("orgId" to "7"), JsonParser.parseString("""{"name":"Old","tagIds":[1]}""").asJsonObject)
        val a = open(4)
        assertEquals("Edit folder", a.binding.toolbar.title)
        assertEquals("Save", a.binding.toolbar.menu.findItem(R.id.option_1).title)
        assertEquals("Old Physics", "${a.binding.etFolderName.text} ${a.binding.tvCategories.text}")
        // Only Physics reaches the picker as selected; toggling row 2 adds Maths, id 3.
        assertEquals(listOf(true, false, false), pickTags(a, 2))
        assertEquals("Physics, Maths", a.binding.tvCategories.text.toString())
        save(a, "New")
        waitFor { a.isFinishing }
        val r = shadowOf(a).resultIntent
        assertEquals("New [1, 3]", "${r.getStringExtra("PARAM_FOLDER_NAME")} ${r.getParcelableArrayListExtra<NameId>("PARAM_FOLDER_TAGS")!!.map { it.id }}")
        // The update keeps Physics and adds Maths, giving tagIds [1,3].
        assertEquals("[1,3]", (a.viewModel.folderUpdateResult.value!!.data as JsonObject)["tagIds"].toString())
    }

    @Test
    fun refusals() {
        loginAs()
        // Without PARAM_TYPE the screen finishes at once with the Error loading toast.
        assertTrue(open(null).isFinishing)
        assertEquals("Error loading", ShadowToast.getTextOfLatestToast())
        val a = open(1)
        // An empty name is refused with a toast, and the screen stays open.
        save(a, "")
        assertEquals("Enter folder name", ShadowToast.getTextOfLatestToast())
        // Id 9 is unknown to the stub, so the update fails with No such folder.
        val b = open(4, 9)
        save(b, "X")
        waitFor { ShadowToast.getTextOfLatestToast() == "No such folder" }
        assertFalse(a.isFinishing || b.isFinishing)
    }
}
