package unnamed

/** The device's MediaStore photos that backup photos are matched against. */
class CandidateIndex(val entries: List<LocalPhoto>) {
    val candidates: List<LocalPhoto> get() = entries
}
