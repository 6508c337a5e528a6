// Stand-in for the 100ms video SDK (a video-room service, not served): rooms in memory.
package live.hms.video.sdk.models

import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.enums.HMSTrackUpdate

data class HMSRole(val name: String)

class HMSRoleChangeRequest(val suggestedRole: HMSRole)

class HMSMessage(val message: String, val type: String)

class HMSPeer(val name: String, var hmsRole: HMSRole, val isLocal: Boolean = false) {
    val tracks = mutableListOf<HMSTrack>()
    val videoTrack get() = tracks.firstOrNull { it is HMSVideoTrack && it.source != "screen" }
    val audioTrack get() = tracks.firstOrNull { it !is HMSVideoTrack }
}

/** A room, filled by a run or a test: it keeps peers' tracks and messages and tells joined listeners of each change. */
class HMSRoom(val name: String) {
    val peers = mutableListOf<HMSPeer>()
    val messages = mutableListOf<HMSMessage>()
    val listeners = mutableListOf<HMSUpdateListener>()

    private fun tell(type: HMSTrackUpdate, track: HMSTrack, peer: HMSPeer) = listeners.toList().forEach { it.onTrackUpdate(type, track, peer) }

    fun addTrack(peer: HMSPeer, track: HMSTrack) {
        if (peer !in peers) peers += peer
        peer.tracks += track
        tell(HMSTrackUpdate.TRACK_ADDED, track, peer)
    }

    fun removeTrack(peer: HMSPeer, track: HMSTrack) {
        peer.tracks -= track
        tell(HMSTrackUpdate.TRACK_REMOVED, track, peer)
    }

    fun mute(peer: HMSPeer, track: HMSTrack, mute: Boolean) {
        track.isMute = mute
        tell(if (mute) HMSTrackUpdate.TRACK_MUTED else HMSTrackUpdate.TRACK_UNMUTED, track, peer)
    }

    fun send(message: HMSMessage, from: HMSUpdateListener? = null) {
        messages += message
        listeners.filter { it != from }.forEach { it.onMessageReceived(message) }
    }

    fun requestRole(role: String) = listeners.toList().forEach { it.onRoleChangeRequest(HMSRoleChangeRequest(HMSRole(role))) }

    companion object {
        private val rooms = HashMap<String, HMSRoom>()
        /**
         * Looking up a name creates its room on first use, and every later caller in this process
         * gets that same room, whereas the 100ms SDK joins a room through its service with an auth
         * token.
         */
        fun get(name: String) = rooms.getOrPut(name) { HMSRoom(name) }
    }
}
