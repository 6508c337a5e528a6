/*
 * Keeps one process-wide instance that remembers the data manager and session id given to start,
 * then sends recording changes for that session to the server.
 */
package core.app.common.ui.antmedia.live.session.manager

import co.valmera.app.data.DataManager

/** The live session's state on the server (its recording), for the session started last. */
class AntMediaManager private constructor() {
    private var dataManager: DataManager? = null
    private var sessionId = ""

    fun start(dataManager: DataManager, sessionId: String) {
        this.dataManager = dataManager
        this.sessionId = sessionId
    }

    /**
     * start must have run first, or the !! throws.
     */
    suspend fun updateRecording(record: Boolean, type: Int, name: String) =
        dataManager!!.call { updateRecording(sessionId, mapOf("record" to record, "type" to type, "name" to name)) }

    companion object {
        private val instance = AntMediaManager()
        fun getInstance() = instance
    }
}
