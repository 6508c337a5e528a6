/*
 * Turns recording off through the shared AntMediaManager instance and returns that call's result.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import core.app.common.ui.antmedia.live.session.manager.AntMediaManager

internal suspend fun RecordingStopCoroutine() = AntMediaManager.getInstance().updateRecording(false, 106, "")
