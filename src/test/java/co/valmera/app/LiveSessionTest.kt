/*
 * Robolectric tests of LiveSessionActivity against in-memory rooms, StubServer and the recorded
 * analytics events. Each test logs in with loginAs, may fill an HMSRoom by name, then calls
 * start() with that room name, session s1 and four stream items; the room's tracks, mutes and
 * messages reach the screen when it joins. The tests then change the room by adding, removing or
 * muting tracks, sending messages or requesting roles, and check the views, the player and the
 * server, idling the main looper where the screen waits.
 */
package co.valmera.app

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.valmera.app.data.DataManager
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.antmedia.ui.session.activities.VideoQualityChangeHandler
import com.google.android.exoplayer2.Player
import com.google.firebase.analytics.FirebaseAnalytics
import live.hms.video.media.tracks.*
import live.hms.video.sdk.models.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.recordings
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveSessionTest {
    private val tutor = HMSPeer("Tutor", HMSRole("tutor"))

    // Stream items that hold no media: the player fails on each.
    private fun start(room: String) = Robolectric.buildActivity(LiveSessionActivity::class.java, Intent().putExtra("room", room)
        .putExtra("session_id", "s1").putExtra("streams", Array(4) { File.createTempFile("live", ".mp4").apply { writeText("x") }.toURI().toString() })).setup()

    @Test
    fun harmfulAppsWarnElseTheSessionBegins() {
        loginAs()
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // With this package installed, the screen shows a warning sheet whose message ends with
        // the package name and stays off stage, and the name is logged to analytics as app_name.
        packages.installPackage(PackageInfo().apply { packageName = "com.duapps.recorder" })
        val warned = start("check").get()
        assertTrue(warned.sheetDialog!!.findViewById<TextView>(android.R.id.message)!!.text.endsWith(":\ncom.duapps.recorder"))
        assertTrue(warned.sheetDialog!!.isShowing && !warned.isOnStage)
        assertEquals("com.duapps.recorder", FirebaseAnalytics.events.last().second!!.getString("app_name"))
        packages.deletePackage("com.duapps.recorder")
        // Once the package is gone, a fresh screen shows no sheet, goes on stage and starts
        // playing.
        val clean = start("check").get()
        assertTrue(clean.sheetDialog == null && clean.isOnStage && clean.simpleExoplayer.playWhenReady)
    }

    @Test
    fun recordingOnThenOffReachesTheServer() {
        loginAs()
        val switch = start("rec").get().binding!!.recordingSwitch
        switch.performClick()
        // The switch's request answers on another thread, so the test idles until the server holds
        // true for session s1.
        waitFor { recordings["s1"] == true }
        switch.performClick()
        waitFor { recordings["s1"] == false }
    }

    @Test
    fun qualityChoiceErrorsAndRestartMoveThePlayerOn() {
        val dataManager = loginAs()
        val controller = start("player")
        val activity = controller.get()
        val player = activity.simpleExoplayer
        val item = player.currentMediaItemIndex
        activity.binding!!.qualityButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 0)
        // Calling the handler with false and 720p leaves the saved quality at 480p, the choice
        // made in the dialog.
        VideoQualityChangeHandler(activity)(false, "720p")
        assertEquals("480p", dataManager.prefs.getString(DataManager.PREF_QUALITY, null))
        assertEquals(item + 1, player.currentMediaItemIndex)
        // Every stream item fails to load, so the player keeps advancing until it reaches the last
        // of the four, index 3.
        waitFor { player.currentMediaItemIndex == 3 }
        // Stopping the screen leaves the player idle; restarting makes it prepare and buffer
        // again.
        controller.pause().stop()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        controller.restart()
        assertEquals(Player.STATE_BUFFERING, player.playbackState)
    }

    @Test
    fun tutorScreenShareAndMutedVideo() {
        loginAs()
        val room = HMSRoom.get("tracks")
        val camera = HMSVideoTrack("cam", "regular")
        room.addTrack(tutor, camera)
        val binding = start("tracks").get().binding!!
        // A camera track already in the room at the join draws on localGLSurfaceView only.
        assertEquals(setOf(binding.localGLSurfaceView), camera.sinks)
        val screen = HMSVideoTrack("scr", "screen")
        room.addTrack(tutor, screen)
        // A screen share gets its own renderer, and removing it leaves the camera on
        // localGLSurfaceView.
        assertEquals(setOf(binding.screenShareRenderer), screen.sinks)
        room.removeTrack(tutor, screen)
        assertEquals(setOf(binding.localGLSurfaceView), camera.sinks)
        room.mute(tutor, camera, true)
        // A mute does not hide the video at once; after 800 ms of looper time the label shows and
        // the camera view turns invisible.
        assertEquals(View.GONE, binding.mutedVideoLabel.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(View.VISIBLE, binding.mutedVideoLabel.visibility)
        assertEquals(View.INVISIBLE, binding.localGLSurfaceView.visibility)
    }

    @Test
    fun mutedMicPollsAndTheStage() {
        loginAs()
        val room = HMSRoom.get("stage")
        val activity = start("stage").get()
        val mic = HMSTrack("mic", "regular")
        room.addTrack(tutor, mic)
        activity.pollQuestion = activity.getString(R.string.tutor_muted_mic)
        room.mute(tutor, mic, true)
        // While pollQuestion holds the muted-mic text, a mute shows no snackbar.
        assertNull(activity.snackbar!!.bar)
        room.mute(tutor, mic, false)
        activity.pollQuestion = null
        room.mute(tutor, mic, true)
        // Without that poll a mute shows a snackbar, and a second mute reuses the same bar rather
        // than adding another.
        val bar = activity.snackbar!!.bar!!
        room.mute(tutor, mic, true)
        assertSame(bar, activity.snackbar!!.bar)

        room.send(HMSMessage("""{"question":"Q?","options":[{"index":"10","text":"c"},{"index":"2","text":"b"},{"text":"n"},{"index":"1","text":"a"}]}""", "poll"))
        val poll = ShadowDialog.getLatestDialog() as AlertDialog
        // Options go by index compared as numbers, with a missing index first: n, then 1, 2 and
        // 10; compared as text, 10 would come before 2.
        assertEquals(listOf("n", "a", "b", "c"), (0 until 4).map { poll.listView.adapter.getItem(it) })

        room.requestRole("handraise")
        // Handraise takes the student off stage and pauses the player; the student role alone does
        // not bring them back, and only the tutor's mic coming on does.
        assertFalse(activity.isOnStage || activity.simpleExoplayer.playWhenReady)
        room.requestRole("student")
        assertFalse(activity.isOnStage)
        room.mute(tutor, mic, false)
        assertTrue(activity.isOnStage && activity.simpleExoplayer.playWhenReady)
    }
}
