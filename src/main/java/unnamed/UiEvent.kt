package unnamed

/** One step reported while an update APK is fetched and installed. */
abstract class UiEvent
