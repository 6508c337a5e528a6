// Stand-in for the 100ms video SDK (a video-room service, not served): rooms in memory.
package live.hms.video.sdk

import live.hms.video.error.HMSException
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.sdk.models.*
import live.hms.video.sdk.models.enums.HMSTrackUpdate

interface HMSActionResultListener {
    fun onError(error: HMSException)
    fun onSuccess()
}

interface HMSMessageResultListener {
    fun onError(error: HMSException)
    fun onSuccess(hmsMessage: HMSMessage)
}

interface HMSUpdateListener {
    fun onJoin(room: HMSRoom)
    fun onTrackUpdate(type: HMSTrackUpdate, track: HMSTrack, peer: HMSPeer)
    fun onMessageReceived(message: HMSMessage)
    fun onRoleChangeRequest(request: HMSRoleChangeRequest)
}

class HMSSDK {
    private var room: HMSRoom? = null
    private var listener: HMSUpdateListener? = null
    private var localPeer: HMSPeer? = null

    /** Joins the named room as a student: the listener hears the join, then the room's tracks, mutes and messages. */
    fun join(roomName: String, userName: String, listener: HMSUpdateListener) {
        val room = HMSRoom.get(roomName)
        this.room = room
        this.listener = listener
        localPeer = HMSPeer(userName, HMSRole("student"), true)
        room.listeners += listener
        // Reports the join and replays tracks at once on the caller's thread; the real SDK
        // connects first and calls back later.
        listener.onJoin(room)
        for (peer in room.peers.toList()) for (track in peer.tracks.toList()) {
            listener.onTrackUpdate(HMSTrackUpdate.TRACK_ADDED, track, peer)
            if (track.isMute) listener.onTrackUpdate(HMSTrackUpdate.TRACK_MUTED, track, peer)
        }
        room.messages.toList().forEach(listener::onMessageReceived)
    }

    fun leave() {
        room?.listeners?.remove(listener)
        room = null
    }

    fun sendBroadcastMessage(message: String, type: String, listener: HMSMessageResultListener) {
        val room = room ?: return listener.onError(HMSException("Not in a room"))
        val sent = HMSMessage(message, type)
        room.send(sent, this.listener)
        listener.onSuccess(sent)
    }

    fun acceptChangeRole(request: HMSRoleChangeRequest, listener: HMSActionResultListener?) {
        // Only sets the local role; the real SDK asks its service for the change.
        localPeer!!.hmsRole = request.suggestedRole
        listener?.onSuccess()
    }
}
