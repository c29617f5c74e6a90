package unnamed

/**
 * Boxes a state value so that it can be told apart from the plain values it wraps.
 */
class OllamaChatResponse(@JvmField val state: Any?)
