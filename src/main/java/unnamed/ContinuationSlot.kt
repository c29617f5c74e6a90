package unnamed

/** A continuation that dispatches its resumption; none of this app's continuations is one. */
abstract class ContinuationSlot
