/*
 * Drives the feedback and category screens under Robolectric against StubServer. The tests click
 * the sheets' check boxes and buttons and check what is shown, what the server stores and which
 * deeplink opens. Sheets load asynchronously, so each step waits for its condition before
 * asserting.
 */
package co.valmera.app

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.widget.*
import androidx.fragment.app.Fragment
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import com.google.gson.JsonParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import shared.app.core.ui.common.categories.UserSession
import shared.app.core.ui.common.helpers.dialogs.LiveSessionStateHolder
import shared.app.core.utils.events.CategoryEvent

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val user = mapOf("userId" to "1")

    /**
     * Only CheckBox children count; the question headings in the same list are skipped.
     */
    private fun checks(sheet: Fragment) = sheet.requireView().findViewById<LinearLayout>(R.id.list)
        .let { l -> (0 until l.childCount).map { l.getChildAt(it) }.filterIsInstance<CheckBox>() }

    private fun click(sheet: Fragment, id: Int) = sheet.requireView().findViewById<TextView>(id).performClick()

    /**
     * Checks the title and message, presses the positive button, lets the main looper run, then
     * expects the activity to finish and returns the data URI of the intent it started.
     */
    private fun thankYou(activity: Activity, message: String): String {
        waitFor { ShadowDialog.getLatestDialog() is LiveSessionStateHolder }
        val dialog = ShadowDialog.getLatestDialog() as LiveSessionStateHolder
        assertEquals("Thank you, Asha!", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity.data.toString()
    }

    private fun feedback() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    private fun category(student: Boolean, tag: String): Pair<CategoryActivity, Fragment> {
        val a = Robolectric.buildActivity(CategoryActivity::class.java, Intent().putExtra("IS_FROM_STUDENT", student)).setup().get()
        val sheet = a.supportFragmentManager.findFragmentByTag(tag)!!
        // Three boxes mean the categories have been rendered.
        waitFor { sheet.view != null && checks(sheet).size == 3 }
        return a to sheet
    }

    @Test
    fun feedbackIsSubmittedAndRecorded() {
        loginAs()
        val a = feedback()
        waitFor { a.bottomSheet?.view != null }
        val s = a.bottomSheet!!
        val boxes = checks(s)
        // Box indexes run across all questions, so 0 and 4 may belong to different questions.
        boxes[0].performClick()
        boxes[4].performClick()
        click(s, R.id.submit)
        // A new first CheckBox means the list was rendered again from the submit's reply.
        waitFor { checks(s)[0] !== boxes[0] }
        assertEquals(listOf(true, false, false, false, true), checks(s).map { it.isChecked })
        // After the submit, the stub has no sheet left for this user.
        assertEquals("No feedback pending", runCatching { StubServer.call("GET feedback/sheet", user) }.exceptionOrNull()?.message)
    }

    @Test
    fun joiningTheCommunityOpensItsDeeplinkAndAFetchErrorCloses() {
        loginAs()
        val a = feedback()
        waitFor { a.bottomSheet?.view != null }
        click(a.bottomSheet!!, R.id.join)
        // onClose after a join must not finish the screen.
        a.onClose()
        assertFalse(a.isFinishing)
        assertEquals("valmera://app/SCREEN_COMMUNITY?userType=2", thankYou(a, "You will join our community group."))
        // Submitting straight to the stub leaves no feedback pending, so the next screen's fetch
        // fails and that screen finishes.
        StubServer.call("POST feedback/submit", user, JsonParser.parseString("""{"id":"fb1","answers":{"1":["1.0"]}}""").asJsonObject)
        val closed = feedback()
        waitFor { closed.isFinishing }
    }

    @Test
    fun optionsFlowSubmitsCategoriesAndOpensTheChats() {
        loginAs()
        val (a, sheet) = category(false, "OptionsBottomSheet")
        val boxes = checks(sheet)
        boxes[1].performClick()
        click(sheet, R.id.back)
        // Back causes a refetch; the new boxes show that the choice not yet submitted is ticked
        // again.
        waitFor { checks(sheet)[1] !== boxes[1] }
        assertEquals(listOf(false, true, false), checks(sheet).map { it.isChecked })
        click(sheet, R.id.submit)
        assertEquals("valmera://app/SCREEN_CHATS?userType=2", thankYou(a, "You will get updates on Science."))
        // The submitted choice is stored, and the server now lists Science as selected.
        assertTrue(StubServer.call("GET categories", user).toString().contains("name=Science, selected=true"))
    }

    @Test
    fun studentDoneSendsTheCategoryEventOnlyWithACallbackSource() {
        loginAs()
        val events = ArrayList<Any>()
        (RuntimeEnvironment.getApplication() as ValmeraApplication).getRxBus().toObservable().subscribe { events.add(it) }
        // With a callback source set, done must post one CategoryEvent; with none, it posts
        // nothing. Both screens finish either way.
        UserSession.setCallbackSource("chats")
        val (a, sheet) = category(true, "CategoriesBottomSheet")
        checks(sheet)[2].performClick()
        click(sheet, R.id.filter)
        // Filter saves the choice, and the wait ends when the server lists English as selected.
        waitFor { StubServer.call("GET categories", user).toString().contains("name=English, selected=true") }
        click(sheet, R.id.done)
        UserSession.setCallbackSource(null)
        val (b, other) = category(true, "CategoriesBottomSheet")
        click(other, R.id.done)
        assertTrue(a.isFinishing && b.isFinishing)
        assertEquals(listOf(CategoryEvent("CATEGORY_CALLBACK")), events)
    }
}
