/*
 * Live-stream credit details from live/details; each field may be null.
 */
package co.valmera.app.data.model.liveClasses

class LiveStreamResponseModel(val data: Data?) {
    /** [perLiveCost] is per hour in whole currency units; [tax] in percent. */
    class Data(val durationLeft: String?, val minimumLive: Long?, val negativeCredits: Int?, val perLiveCost: Float?, val tax: Float?, val text: String?)
}
