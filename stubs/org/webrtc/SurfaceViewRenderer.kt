// Stand-in for WebRTC's video renderer (not served): a plain View that video tracks name as their sink.
package org.webrtc

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A plain View that draws nothing, unlike WebRTC's renderer, a SurfaceView that shows video
 * frames.
 */
class SurfaceViewRenderer(context: Context, attrs: AttributeSet?) : View(context, attrs)
