// Hand-written in place of the view-binding class generated for layout activity_live_session.
package co.valmera.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import co.valmera.app.R
import org.webrtc.SurfaceViewRenderer

/**
 * Looks up each view once, at construction, so root must be the inflated activity_live_session
 * hierarchy.
 */
class ActivityLiveSessionBinding(val root: View) {
    /**
     * LiveSessionActivity draws the remote peer's video into localGLSurfaceView.
     */
    val localGLSurfaceView: SurfaceViewRenderer = root.findViewById(R.id.localGLSurfaceView)
    val screenShareRenderer: SurfaceViewRenderer = root.findViewById(R.id.screenShareRenderer)
    val mutedVideoLabel: TextView = root.findViewById(R.id.mutedVideoLabel)
    val recordingSwitch: CompoundButton = root.findViewById(R.id.recordingSwitch)
    val qualityButton: Button = root.findViewById(R.id.qualityButton)
    val chatInput: EditText = root.findViewById(R.id.chatInput)

    companion object {
        // Inflates without a parent, so the layout root's own layout_ attributes are ignored.
        fun inflate(inflater: LayoutInflater) = ActivityLiveSessionBinding(inflater.inflate(R.layout.activity_live_session, null))
    }
}
