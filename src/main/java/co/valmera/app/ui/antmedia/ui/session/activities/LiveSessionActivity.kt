/*
 * Runs a live class once the harmful-app check calls back. onSessionBegin starts ExoPlayer over
 * the "streams" extra, starts AntMediaManager with "session_id" and joins the HMS room named by
 * "room". HMS callbacks are moved to the UI thread with runOnUiThread before they touch views or
 * the player. A role change away from "student" pauses the stream, tutor mute updates toggle the
 * video label and the mic snackbar, and "poll" messages open a dialog.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import co.valmera.app.R
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.antmedia.OptionData
import co.valmera.app.databinding.ActivityLiveSessionBinding
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonParser
import core.app.common.ui.antmedia.live.session.manager.AntMediaManager
import core.app.common.utils.HarmfulPackageChecker
import kotlinx.coroutines.launch
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.*
import live.hms.video.sdk.models.enums.HMSTrackUpdate

/** A live class: after the harmful-app check, the stream items (extra "streams") play and the video room (extra "room") joins. */
class LiveSessionActivity : BaseActivity(), HMSUpdateListener, Player.Listener {
    /**
     * Null until onCreate sets it, so view code reaches it through safe calls.
     */
    var binding: ActivityLiveSessionBinding? = null
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    var sheetDialog: AlertDialog? = null
    var snackbar: SessionSnackbar? = null
    /**
     * Built only in onSessionBegin. startSession and onRoleChangeRequest need that to have run
     * first, while onStop and onDestroy check isInitialized.
     */
    lateinit var simpleExoplayer: SimpleExoPlayer
    var remoteVideoTrack: HMSVideoTrack? = null
    var pollQuestion: String? = null
    val isTutorMuted get() = mLiveSessionViewModel.isMicMuted
    var isSpeakingAllowed = false
    var isOnStage = false
    private val hmsSDK = HMSSDK()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityLiveSessionBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)
        mLiveSessionViewModel = ViewModelProvider(this, vmFactory)[LiveSessionViewModel::class.java]
        snackbar = SessionSnackbar(b.root)
        // Each toggle starts or stops recording in a coroutine. A failure goes to showError, which
        // shows error_occured when the message is null.
        b.recordingSwitch.setOnCheckedChangeListener { _, on ->
            lifecycleScope.launch { runCatching { if (on) RecordingStartCoroutine() else RecordingStopCoroutine() }.onFailure { showError(it.message) } }
        }
        b.qualityButton.setOnClickListener {
            val qualities = resources.getStringArray(R.array.video_qualities)
            // A quality picked here goes to VideoQualityChangeHandler with true; player size
            // changes pass false.
            AlertDialog.Builder(this).setItems(qualities) { _, i -> VideoQualityChangeHandler(this)(true, qualities[i]) }.show()
        }
        // Sends the typed text as a "chat" broadcast and clears the field. Returning true marks
        // the editor action as handled.
        b.chatInput.setOnEditorActionListener { v, _, _ ->
            hmsSDK.sendBroadcastMessage(v.text.toString(), "chat", MessageSendResultListener())
            v.text = ""
            true
        }
        // Nothing plays or joins here; the check's callback gets the activity and its
        // lifecycleScope.
        HarmfulPackageChecker(this).check(HarmfulPackagesCallback(lifecycleScope, this))
    }

    /** Makes the warning sheet, which keeps the session shut: its OK closes the screen. */
    fun startSessionFlow() {
        if (sheetDialog == null) sheetDialog = AlertDialog.Builder(this).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }.create()
    }

    fun onSessionBegin() {
        // The loading dialog stays up until the player reaches STATE_READY, which calls
        // handlePlayerReady.
        showLoading()
        simpleExoplayer = SimpleExoPlayer.Builder(this).build().apply {
            addListener(this@LiveSessionActivity)
            // A missing "streams" extra gives an empty playlist. A missing "session_id" or "room",
            // and a user without a name, become empty strings.
            setMediaItems(intent.getStringArrayExtra("streams").orEmpty().map { MediaItem.fromUri(it) })
            prepare()
        }
        AntMediaManager.getInstance().start(dataManager, intent.getStringExtra("session_id").orEmpty())
        hmsSDK.join(intent.getStringExtra("room").orEmpty(), dataManager.getLoggedInUser().name.orEmpty(), this)
    }

    fun handlePlayerReady() = hideLoading()

    /** On stage the student watches the stream. */
    fun startSession() = simpleExoplayer.play()

    fun handleTrackUpdate(peer: HMSPeer, track: HMSTrack) {
        // Only remote video tracks are drawn. A later one replaces remoteVideoTrack and is added
        // to the same surface.
        if (!peer.isLocal && track is HMSVideoTrack) {
            remoteVideoTrack = track
            binding?.localGLSurfaceView?.let(track::addSink)
        }
    }

    fun onTutorVideoMuted() {
        binding?.localGLSurfaceView?.visibility = View.INVISIBLE
    }

    private fun onTutorMuted(track: HMSTrack, muted: Boolean) {
        // Video and audio mutes are handled apart. A video mute shows the muted label, while an
        // audio mute stores the mic state and shows or dismisses the snackbar. Unmuting the mic
        // then runs StartSessionIfIdle.
        if (track is HMSVideoTrack) {
            if (muted) lifecycleScope.launch { MutedVideoLabelCoroutine(this@LiveSessionActivity) }
            else binding?.run {
                mutedVideoLabel.visibility = View.GONE
                localGLSurfaceView.visibility = View.VISIBLE
            }
        } else {
            mLiveSessionViewModel.isMicMuted = muted
            if (muted) lifecycleScope.launch { MutedMicSnackbarCoroutine(this@LiveSessionActivity) }
            else {
                snackbar?.dismiss()
                StartSessionIfIdle(this)()
            }
        }
    }

    private fun showPoll(json: String) {
        val poll = JsonParser.parseString(json).asJsonObject
        pollQuestion = poll["question"].asString
        // Expects a body like {"question":"Q","options":[{"index":"1","text":"A"}]}. The options
        // are ordered by OptionDataIndexComparator and listed with a null click listener, so the
        // dialog only displays them.
        val options = Gson().fromJson(poll["options"], Array<OptionData>::class.java).sortedWith(OptionDataIndexComparator())
        AlertDialog.Builder(this).setTitle(pollQuestion).setItems(options.map { it.text }.toTypedArray(), null).show()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) handlePlayerReady()
    }

    override fun onPlayerError(error: PlaybackException) {
        lifecycleScope.launch { PlayNextAfterErrorCoroutine(this@LiveSessionActivity) }
    }

    /**
     * Example: a frame 720 pixels high reports "720p".
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) = VideoQualityChangeHandler(this)(false, "${videoSize.height}p")

    override fun onJoin(room: HMSRoom) = runOnUiThread(StartSessionIfIdle(this))

    override fun onTrackUpdate(type: HMSTrackUpdate, track: HMSTrack, peer: HMSPeer) {
        // Every update goes to TrackUpdateAction. A remote mute or unmute also goes to
        // onTutorMuted, queued after it, so that handler runs second.
        runOnUiThread(TrackUpdateAction(type, peer, track, this))
        if (!peer.isLocal && (type == HMSTrackUpdate.TRACK_MUTED || type == HMSTrackUpdate.TRACK_UNMUTED))
            runOnUiThread { onTutorMuted(track, type == HMSTrackUpdate.TRACK_MUTED) }
    }

    override fun onMessageReceived(message: HMSMessage) {
        // Only messages of type "poll" are acted on; others are ignored here.
        if (message.type == "poll") runOnUiThread { showPoll(message.message) }
    }

    /** The tutor lets the student speak (off the stage) or sends them back to the student role. */
    override fun onRoleChangeRequest(request: HMSRoleChangeRequest) = runOnUiThread {
        // Any suggested role other than "student" counts as permission to speak, and the student
        // then leaves the stage and the stream pauses. A return to "student" passes
        // ChangeRoleToStudentListener and runs StartSessionIfIdle.
        isSpeakingAllowed = request.suggestedRole.name != "student"
        hmsSDK.acceptChangeRole(request, if (isSpeakingAllowed) null else ChangeRoleToStudentListener())
        if (isSpeakingAllowed) {
            isOnStage = false
            simpleExoplayer.pause()
        } else StartSessionIfIdle(this)()
    }

    override fun onStop() {
        super.onStop()
        // Stops playback while the screen is hidden; onRestart hands the activity to
        // ReprepareIfPlayerExists.
        if (::simpleExoplayer.isInitialized) simpleExoplayer.stop()
    }

    override fun onRestart() {
        super.onRestart()
        ReprepareIfPlayerExists(this)()
    }

    override fun onDestroy() {
        // Leaves the room and releases the player before the activity is torn down.
        hmsSDK.leave()
        if (::simpleExoplayer.isInitialized) simpleExoplayer.release()
        super.onDestroy()
    }
}

class LiveSessionViewModel(dataManager: DataManager) : ViewModel() {
    var isMicMuted = false
}

/** The session's message bar over Material's Snackbar. */
class SessionSnackbar(private val view: View) {
    var bar: Snackbar? = null
        private set

    fun isShowing() = bar?.isShown == true

    fun showMessage(text: String, duration: Int, id: Int) {
        // The id is set on the snackbar's own view, so the snackbar can be found by that id.
        bar = Snackbar.make(view, text, duration).apply { this.view.id = id; show() }
    }

    fun dismiss() = bar?.dismiss()
}
