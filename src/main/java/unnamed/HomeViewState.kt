package unnamed

/** The home overlay mode the home composable switches on (see [HomeOverlay]). */
typealias HomeViewState = HomeOverlay
