/*
 * A push action that carries a favorites sync payload and compares by value. Two instances are
 * equal exactly when their payloads are equal, and the hash and string form come from the payload
 * alone.
 */
package unnamed

import com.selrotec.data.remote.sync.FilmModelFavoritesSyncPayload

class MergeThenPushAction(val payload: FilmModelFavoritesSyncPayload) : PushAction() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MergeThenPushAction) return false
        val co: MergeThenPushAction = other
        if (this.payload != co.payload) return false
        return true
    }
    override fun hashCode(): Int = this.payload.hashCode()
    override fun toString(): String = "MergeThenPush(payload=" + this.payload + ")"
}
