package unnamed

data class MatchResult2(
    val matchedPhoto: LocalPhoto?,
    val fingerprintSha1: String?,
    val matchMethod: String,
) {
    /**
     * Printed under the name MatchResult, not MatchResult2.
     */
    override fun toString(): String =
        "MatchResult(matchedPhoto=$matchedPhoto, fingerprintSha1=$fingerprintSha1, matchMethod=$matchMethod)"
}
