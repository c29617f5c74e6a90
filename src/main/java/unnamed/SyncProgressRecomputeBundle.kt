/*
 * Groups tasks, rolls, user id, film models, quota and the index-sync flag so they travel as one
 * value.
 */
package unnamed

import com.selrotec.data.remote.sync.QuotaInfo

data class SyncProgressRecomputeBundle(
    val tasks: List<Any?>,
    val allRolls: List<Any?>,
    val userId: String?,
    val filmModels: List<Any?>,
    val quota: QuotaInfo?,
    val canIndexSync: Boolean
)
