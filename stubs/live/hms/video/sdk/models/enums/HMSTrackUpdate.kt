// Stand-in for the 100ms video SDK (a video-room service, not served): rooms in memory.
package live.hms.video.sdk.models.enums

/**
 * Lists only four track changes, fewer than the 100ms SDK's enum, which also has
 * TRACK_DESCRIPTION_CHANGED, TRACK_DEGRADED and TRACK_RESTORED.
 */
enum class HMSTrackUpdate { TRACK_ADDED, TRACK_REMOVED, TRACK_MUTED, TRACK_UNMUTED }
