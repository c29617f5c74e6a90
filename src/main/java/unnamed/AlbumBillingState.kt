package unnamed

/** The state of an album purchase: verifying an order and the states beside it. */
abstract class AlbumBillingState
