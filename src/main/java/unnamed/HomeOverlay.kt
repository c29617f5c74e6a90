package unnamed

/**
 * What the home screen shows over its list, by ordinal: 0 the cover that starts the launch video
 * on a tap, 1 the launch video, 2 nothing.
 */
enum class HomeOverlay { Cover, LaunchVideo, None }
