/*
 * Recording state sits in a public map that is cleared on each reset, and asking for the state
 * already held is refused.
 */
package server

/** Whether each live session is being recorded. */
val recordings = HashMap<String, Boolean>()

/** The live session's recording, turned on and off by the app. */
internal fun recordingRoutes(routes: MutableMap<String, (StubServer.Call) -> Any?>) {
    recordings.clear()
    routes["POST live/session/recording"] = { call ->
        val id = call.query["sessionId"].takeUnless { it.isNullOrEmpty() } ?: throw StubServer.Refused("Session missing")
        val on = call.body["record"].asBoolean
        if ((recordings[id] ?: false) == on) throw StubServer.Refused(if (on) "Recording is already on" else "Recording is already off")
        recordings[id] = on
        mapOf("sessionId" to id, "recording" to on)
    }
}
