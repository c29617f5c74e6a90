package unnamed

/** Gives the activity back the orientation it had before the effect took it over: the first commit's [OrientationLock]. */
typealias OrientationRestorer = OrientationLock
