package unnamed

/** Hears that something started, and the signals it sends afterwards. */
interface SignalListener {
    fun onStart()

    fun onSignal(code: Int, payload: Any?)
}
