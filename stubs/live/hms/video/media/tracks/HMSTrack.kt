// Stand-in for the 100ms video SDK (a video-room service, not served): rooms in memory.
package live.hms.video.media.tracks

import org.webrtc.SurfaceViewRenderer

open class HMSTrack(val trackId: String, val source: String) {
    var isMute = false
}

/** A video track draws on the renderers added as its sinks. */
class HMSVideoTrack(trackId: String, source: String) : HMSTrack(trackId, source) {
    val sinks = mutableSetOf<SurfaceViewRenderer>()
    /**
     * Only records the renderer; the real SDK draws frames on it.
     */
    fun addSink(sink: SurfaceViewRenderer) = sinks.add(sink)
    fun removeSink(sink: SurfaceViewRenderer) = sinks.remove(sink)
}
