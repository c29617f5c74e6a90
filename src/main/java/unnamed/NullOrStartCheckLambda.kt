package unnamed

internal class NullOrStartCheckLambda(private val kind: Byte) {
    suspend operator fun invoke(value: Any?): Boolean {
        // Kind 0 tests for a list and any other kind tests a Stage. A value of the wrong type
        // throws ClassCastException.
        return when (kind.toInt()) {
            // True once the list is present
            0 -> (value as List<*>?) != null
            // True once the stage has left START
            else -> (value as Stage?) != Stage.START
        }
    }
}
