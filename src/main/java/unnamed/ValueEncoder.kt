package unnamed

/** A writer of serialized values. */
abstract class ValueEncoder
