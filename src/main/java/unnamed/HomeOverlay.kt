package unnamed

/** What the home screen shows over its list: nothing, or the launch video. */
enum class HomeOverlay { None, LaunchVideo }
