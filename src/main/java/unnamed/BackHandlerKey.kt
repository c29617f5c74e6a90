package unnamed

/** Identifies the source of a back handler: a callback, a composable or a predictive back. */
abstract class BackHandlerKey
