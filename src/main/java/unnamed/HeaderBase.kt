package unnamed

/** A row of the camera picker list. */
abstract class HeaderBase
