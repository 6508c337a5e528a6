// Stand-in for the 100ms video SDK (a video-room service, not served): rooms in memory.
package live.hms.video.error

class HMSException(val description: String) : Exception(description)
