package unnamed

/** A holder whose current value a transform reads. */
fun interface StateSource {
    fun current(): Any?
}
