/*
 * Pairs a film roll ID with the success and failure counts from its sync.
 */
package unnamed

data class RollSyncResult(
  public val filmRollId: String,
  public val successCount: Int,
  public val failCount: Int,
)
