package unnamed

/** One row of the camera list: a header, a model, an error and so on. */
abstract class ErrorDisplayState
