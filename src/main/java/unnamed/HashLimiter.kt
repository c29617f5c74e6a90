package unnamed

/** Counts the full-file hashes a migration computes, so it can stop before reading too many files. */
class HashLimiter {
    var computationCount = 0

    fun start() {
        computationCount = 0
    }

    fun stats(): String = "computations=$computationCount"
}
