/*
 * Drives one app screen from system properties and prints what it shows after each scripted step.
 * launch() logs in through loginAs, copies pref.* properties into the preferences, builds the
 * Intent from screen and extras, fills in-memory rooms from room.* properties, then opens the
 * screen. Each entry of steps clicks, types, goes back, calls StubServer or moves the clock, and
 * always ends in settle(). settle() idles the main looper, pushes screens this app starts onto
 * stack, pops finished ones and hands their results down, then prints the top screen, its dialogs
 * and any toast.
 */
package co.valmera.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.TextView
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.organization.OrganizationDetails
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.webrtc.SurfaceViewRenderer
import server.StubServer
import java.time.Duration
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.HMSRole
import live.hms.video.sdk.models.HMSRoom

/** The start: opens -Dscreen as README.md says and prints what it shows after each of -Dsteps. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    private val gson = Gson()
    /**
     * Open screens, top last, each paired with the Intent it was started for result with; open()
     * pushes and settle() pops, using that Intent to deliver the result to the screen below.
     */
    private val stack = ArrayList<Pair<Activity, Intent?>>()
    /**
     * Kept so print() can tell which of the room.* video tracks draw on each renderer.
     */
    private val videoTracks = ArrayList<HMSVideoTrack>()

    @Test
    fun launch() {
        val dataManager = loginAs(
            System.getProperty("user")?.let { gson.fromJson(it, UserBaseModel::class.java) } ?: UserBaseModel(1, "Asha", 2, rechargePermission = true),
            System.getProperty("org")?.let { gson.fromJson(it, OrganizationDetails::class.java) } ?: OrganizationDetails(7))
        // Each -Dpref.NAME=value becomes the String preference NAME, committed before the screen
        // is built: pref.quality=480p stores quality as 480p.
        System.getProperties().stringPropertyNames().filter { it.startsWith("pref.") }
            .forEach { dataManager.prefs.edit().putString(it.removePrefix("pref."), System.getProperty(it)).commit() }
        val intent = Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("screen")))
        // Pairs split on ';', then on the first '=' only, so a value may hold '='; a pair with no
        // '=' throws in the destructuring.
        System.getProperty("extras", "").split(";").filter { it.isNotBlank() }.forEach { extra ->
            val (key, value) = extra.split("=", limit = 2)
            // A value such as pkg.Item[{...}] is a class name followed by a JSON array; each
            // element is read as that class and the whole list is put as Parcelables.
            val list = Regex("([\\w.]+)(\\[.*])").matchEntire(value)
            // Cases are tried in order, so a|b becomes a String array, true a Boolean, 7 an Int,
            // and a number too large for Int stays a String.
            when {
                list != null -> intent.putParcelableArrayListExtra(key, JsonParser.parseString(list.groupValues[2]).asJsonArray
                    .mapTo(ArrayList()) { gson.fromJson(it, Class.forName(list.groupValues[1])) as Parcelable })
                value.contains("|") -> intent.putExtra(key, value.split("|").toTypedArray())
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                else -> intent.putExtra(key, value)
            }
        }
        // Each room.NAME lists peers split on ';' as peer/role/sources. audio makes a plain track
        // and any other source a video track; a trailing '!' starts it muted.
        // room.r1=Tutor/tutor/regular!,audio adds a muted video track Tutor-regular and an unmuted
        // Tutor-audio to room r1.
        System.getProperties().stringPropertyNames().filter { it.startsWith("room.") }.forEach { name ->
            System.getProperty(name).split(";").forEach { peerSpec ->
                val (peer, role, sources) = peerSpec.split("/")
                val hmsPeer = HMSPeer(peer, HMSRole(role))
                sources.split(",").forEach {
                    val source = it.removeSuffix("!")
                    val track = if (source == "audio") HMSTrack("$peer-$source", source) else HMSVideoTrack("$peer-$source", source).also(videoTracks::add)
                    track.isMute = it.endsWith("!")
                    HMSRoom.get(name.removePrefix("room.")).addTrack(hmsPeer, track)
                }
            }
        }
        // The first screen has no request, so a result it sets when closing is only printed.
        open(intent, null)
        System.getProperty("steps", "").split(",").filter { it.isNotBlank() }.forEach { step ->
            println("\n> $step")
            // Once every screen has closed, the remaining steps are skipped.
            val top = stack.lastOrNull()?.first ?: return
            // A step with no '=' gets empty text: ok gives (ok, ""), and et_name=hi gives
            // (et_name, hi).
            val (name, text) = (step.split("=", limit = 2) + "").take(2)
            // 0 when no id resource has this name; findIn then matches a view by its text instead.
            val id = top.resources.getIdentifier(name, "id", top.packageName)
            when {
                // back cancels the topmost showing dialog, and presses back on the screen only
                // when no dialog is showing.
                name == "back" -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.cancel() ?: top.onBackPressed()
                // The text must contain '?', or the destructuring throws; each a=b in the query
                // becomes a map entry.
                name == "server" -> text.split("?").let { (route, query) ->
                    println(StubServer.call(route, query.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }))
                }
                name == "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(text.toLong()))
                // NAME=TEXT clicks list item TEXT in a list view and sets TEXT on any other view,
                // which must then be a TextView.
                step.contains("=") -> findIn(top, id, name)?.let {
                    if (it is AbsListView) it.performItemClick(it.getChildAt(text.toInt()), text.toInt(), 0) else (it as TextView).text = text
                }
                else -> findIn(top, id, name)?.performClick() ?: shadowOf(top).clickMenuItem(id)
            }
            settle()
        }
    }

    /** The view with this id, or without one the view showing this text, in the screen or its dialogs. */
    private fun findIn(top: Activity, id: Int, text: String): View? = (listOf(top.window) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!! })
        .firstNotNullOfOrNull { if (id != 0) it.findViewById(id) else withText(it.decorView, text) }

    /**
     * Depth first, the first TextView whose whole text equals text; hidden views are searched too.
     */
    private fun withText(view: View, text: String): View? = if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { withText(group.getChildAt(it), text) } }

    /**
     * request is the Intent the screen was started with for result, and null only for the first
     * screen.
     */
    private fun open(intent: Intent, request: Intent?) {
        @Suppress("UNCHECKED_CAST")
        stack.add(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get() to request)
        settle()
    }

    /** Lets the screen and the server answer, follows screens opened and closed, and prints what shows. */
    private fun settle() {
        // Idling with short sleeps, about a second in all, lets answers from background threads
        // such as StubServer's reach the main looper.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val (top, request) = stack.last()
        shadowOf(top).nextStartedActivityForResult?.intent?.let {
            // A screen of this app goes on top and settles in turn; any other Intent is only
            // printed with its action and its data or class.
            if (it.component?.packageName == top.packageName) return open(it, it)
            println("opened: ${it.action} ${it.data ?: it.component?.className}")
        }
        // A finished top is popped and its result printed. If it was started for result, the
        // screen below receives that result, and settle() then repeats for that screen.
        if (top.isFinishing) {
            stack.removeAt(stack.size - 1)
            println("closed ${top.javaClass.simpleName}: result ${shadowOf(top).resultCode} ${shadowOf(top).resultIntent?.extras ?: ""}")
            if (stack.isEmpty()) return
            request?.let { shadowOf(stack.last().first).receiveResult(it, shadowOf(top).resultCode, shadowOf(top).resultIntent) }
            return settle()
        }
        println("== ${top.javaClass.simpleName}")
        print(top.window.decorView, "")
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("-- dialog"); print(it.window!!.decorView, "") }
        ShadowToast.getLatestToast()?.let { println("toast: ${ShadowToast.getTextOfLatestToast()}"); ShadowToast.reset() }
    }

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        // Only ids above 0xFFFFFF are looked up as resource names; smaller ones, such as those
        // from View.generateViewId, print the class name instead.
        val name = if (view.id > 0xFFFFFF) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // Lists the ids of every track that has this renderer among its sinks, e.g. video
        // [Tutor-regular].
        if (view is SurfaceViewRenderer) println("$indent$name: video ${videoTracks.filter { view in it.sinks }.map { it.trackId }}")
        // TextViews without text are printed only when they have an id.
        if (view is TextView && (view.text.isNotEmpty() || view.id != View.NO_ID)) {
            val mark = if (view is CompoundButton || view is CheckedTextView) (if ((view as Checkable).isChecked) "[x] " else "[ ] ") else ""
            println("$indent${name ?: view.javaClass.simpleName}: $mark${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent ") }
    }
}
