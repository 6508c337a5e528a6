/*
 * Applies one track update to the live session screen. For an added track, a screen-share video
 * track goes onto the screen-share renderer, and any other track is passed to handleTrackUpdate.
 * For a removed screen-share video track, the remote video track gets the local surface view back
 * as a sink. Updates of any other kind do nothing.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.util.Log
import co.valmera.app.R
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.enums.HMSTrackUpdate
import org.webrtc.SurfaceViewRenderer

internal class TrackUpdateAction(
	private val update: HMSTrackUpdate,
	private val peer: HMSPeer,
	private val track: HMSTrack,
	private val activity: LiveSessionActivity
) : () -> Unit {
	override fun invoke() {
		if (update == HMSTrackUpdate.TRACK_ADDED) {
			Log.i(
				"LiveSessionActivity",
				"onTrackUpdate: peer name: ${
					peer.name
				}; role: ${peer.hmsRole.name}; isLocal: ${
					peer.isLocal
				}; video : ${peer.videoTrack}; audio : ${peer.audioTrack}"
			)
			Log.i("LiveSessionActivity", "onTrackUpdate: 1. Setting audio mode")
			if (track.source == "screen") {
				Log.i("LiveSessionActivity", "onTrackUpdate: track source: SCREEN; trackId: ${track.trackId}")
				activity.binding?.screenShareRenderer?.run {
					if (track is HMSVideoTrack) {
						// Takes the remote video track off this renderer first, so the screen
						// share is the only track drawing to it.
						activity.remoteVideoTrack?.removeSink(this)
						Log.i("LiveSessionActivity", "onTrackUpdate: SCREEN: track is video")
						track.addSink(this)
					}
				}
			} else {
				Log.i("LiveSessionActivity", "onTrackUpdate: student role is handraise; switching to webrtc")
				activity.handleTrackUpdate(peer, track)
			}
		} else if (update == HMSTrackUpdate.TRACK_REMOVED) {
			if (track.source == "screen" && track is HMSVideoTrack) {
				activity.remoteVideoTrack?.run {
					addSink(activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView))
				}
			}
		}
	}
}
